/*
 * Free-text editor for a friend's identity, opened prefilled with the friend's current remark
 * name. trySubmitText rejects empty input with a toast; otherwise it shows the HUD and stores the
 * text as the remark name through modifyRemarkName. onModifyFriendInfoFinish dismisses the HUD,
 * then finishes on success or shows the error. Back is ignored while the HUD is visible.
 */
package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.friend.FriendInfo;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityModifyFriendShenfenInputShenfen extends ActivityEditText implements FriendInfo.ModifyFriendInfoListener {
    private FriendInfo friend;

    public static void start(Activity activity, FriendInfo friend) {
        Intent intent = new Intent(activity, ActivityModifyFriendShenfenInputShenfen.class);
        intent.putExtra("friend id", friend.id());
        // The identity is kept in the remark name, so the editor opens with the current remark
        // name.
        intent.putExtra("init", friend.remarkName());
        intent.putExtra("hint", "请输入身份");
        intent.putExtra("title", "修改身份");
        activity.startActivity(intent);
    }

    @Override
    public void onModifyFriendInfoFinish(boolean succ, String error) {
        SDProgressHUD.dismiss(this);
        if (succ) {
            Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(this, "修改失败，" + error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean trySubmitText(String text) {
        // Empty text gives only a toast; no request is sent and no HUD appears.
        if (text.length() == 0) {
            Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(this);
            friend.modifyRemarkName(text, this);
        }
        // Always returns false; closing is left to onModifyFriendInfoFinish after a successful
        // change.
        return false;
    }


    @Override
    public void onBackPressed() {
        if (SDProgressHUD.isShowing(this)) {
            //do nothing
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        long firendID = getIntent().getLongExtra("friend id", -1L);
        // The friend is looked up by id; when none is found, the screen finishes immediately.
        friend = ShuiDi.controller().getFriendManager().friendList().getFriendWithID(firendID);
        if (friend == null) {
            finish();
        }
    }
}
