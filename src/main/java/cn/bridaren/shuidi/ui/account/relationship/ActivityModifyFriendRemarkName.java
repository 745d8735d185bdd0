/*
 * Edits a friend's remark name using the generic text editor screen, which start configures
 * through intent extras. onSubmit shows the HUD and hands the text to the friend's info object,
 * with this activity as the callback. onRemarkResult dismisses the HUD, then finishes on success
 * or shows the error. Back is ignored while the HUD is visible.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.logic.friend.FriendInfo;
import cn.bridaren.shuidi.logic.friend.FriendManager;
import cn.bridaren.shuidi.logic.friend.RemarkCallback;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityModifyFriendRemarkName extends ActivityEditText implements RemarkCallback {
    private FriendManager friend;

    public static void start(Activity activity, FriendInfo friend) {
        Intent intent = new Intent(activity, ActivityModifyFriendRemarkName.class);
        intent.putExtra("friend id", friend.getId());
        // The current remark name is passed as the initial text, so the editor opens prefilled.
        intent.putExtra("init", friend.getRemarkName());
        intent.putExtra("hint", "请输入备注姓名");
        intent.putExtra("title", "修改备注名");
        activity.startActivity(intent);
    }

    @Override
    public void onRemarkResult(boolean succ, String error) {
        SDProgressHUD.dismiss(this);
        if (succ) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "修改失败，" + error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean onSubmit(String text) {
        SDProgressHUD.showProgressHUB(this);
        friend.getInfo().setRemarkName(text, this);
        // Returns false; the screen is closed from onRemarkResult only after the change succeeds.
        return false;
    }


    @Override
    public void onBackPressed() {
        // Back is blocked while the HUD shows, so the screen stays open until onRemarkResult runs.
        if (SDProgressHUD.isShowing(this)) {
            //do nothing
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra gives -1; when no friend matches the id, the screen finishes at once.
        long firendID = getIntent().getLongExtra("friend id", -1L);
        friend = ShuiDi.getInstance().getFriendList().findFriend(firendID);
        if (friend == null) {
            finish();
        }
    }
}
