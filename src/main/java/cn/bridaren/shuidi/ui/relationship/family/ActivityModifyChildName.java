/*
 * Edits the child's nickname on top of the shared text-editing activity: open passes the current
 * name and hint to ActivityEditText and hands the child info over through a static field.
 * trySubmitText checks the text and, for a changed name, starts an asynchronous rename whose
 * callback notifies the child manager, sets RESULT_OK and closes the screen.
 */
package cn.bridaren.shuidi.ui.relationship.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityModifyChildName extends ActivityEditText {
    private static final String kHint = "请输入宝宝小名";

    public static void open(Activity activity, int reqCode, MyChildInfo info) {
        // Static hand-off read in onCreate; unlike the member screen, this one is not cleared
        // after reading.
        sChildInfo = info;
        Intent intent = new Intent(activity, ActivityModifyChildName.class);
        ActivityEditText.initOpenIntent(intent, "宝宝小名", null, null, info.name(), kHint, false);
        activity.startActivityForResult(intent, reqCode);
    }

    private static MyChildInfo sChildInfo;
    private MyChildInfo childInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childInfo = sChildInfo;
        if (childInfo == null)
            finish();
    }

    @Override
    protected boolean trySubmitText(final String text) {
        // An empty entry shows the hint as a warning and falls through to return false.
        if (TextUtils.isEmpty(text))
            Toast.makeText(this, kHint, Toast.LENGTH_SHORT).show();
        else {
            // An unchanged name sends no request and returns true; every other path returns false
            // and leaves finishing to the rename callback.
            if (text.equals(childInfo.name()))
                return true;
            else {
                SDProgressHUD.showProgressHUB(this);
                childInfo.modifyNickname(text, new MyChildInfo.ModifyNicknameListener() {
                    @Override
                    public void onModifyNichnameFinished(boolean res, String tips) {
                        SDProgressHUD.dismiss(ActivityModifyChildName.this);
                        if (res) {
                            ShuiDi.instance().getChildManagerImp().notifyChildNameUpdate(childInfo);
                            setResult(RESULT_OK);
                            finish();
                        } else
                            Toast.makeText(ActivityModifyChildName.this, tips, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the rename request's HUD is showing.
        if (!SDProgressHUD.isShowing(this))
            super.onBackPressed();
    }
}
