/*
 * Lets the user edit their nickname through ActivityEditText, prefilled with the old value.
 * trySubmitText rejects empty text and otherwise starts Account.modifyNickname behind a progress
 * HUD, returning false in both branches. The callback sets RESULT_OK and finishes only on success.
 * On failure the screen stays open and the error is shown.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityModifyNickname extends ActivityEditText implements Account.OnModifyNicknameFinishedListener {

    /**
     * The caller receives RESULT_OK under requestCode only after the server accepts the change.
     */
    public static void open(Activity activity, String oldNickname, int requestCode) {
        Intent intent = new Intent(activity, ActivityModifyNickname.class);
        initOpenIntent(intent, "修改昵称", null, null, oldNickname, "请输入昵称", false);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean trySubmitText(String text) {
        if (TextUtils.isEmpty(text))
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
        else {
            SDProgressHUD.showProgressHUB(this);
            ShuiDi.controller().getAccount().modifyNickname(text, this);
        }
        // Returns false on both paths, so closing the screen is left to onModifyNicknameFinished.
        return false;
    }

    @Override
    public void onModifyNicknameFinished(boolean res, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
        } else
            Toast.makeText(this, "修改失败:" + errorMessage, Toast.LENGTH_SHORT).show();
    }
}
