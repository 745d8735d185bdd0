package cn.bridaren.shuidi.ui.account.relationship;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.bridaren.shuidi.logic.friend.FriendInfo;
import cn.bridaren.shuidi.logic.friend.FriendManager;
import cn.bridaren.shuidi.logic.friend.IdentityCallback;
import cn.bridaren.shuidi.model.ShuiDi;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

/**
 * Edit screen for a friend's identity text. It closes only after a successful update.
 */
public class ActivityModifyFriendShenfenInputShenfen extends ActivityEditText implements IdentityCallback {
    private FriendManager friend;

    public static void start(Activity activity, FriendInfo friend) {
        Intent intent = new Intent(activity, ActivityModifyFriendShenfenInputShenfen.class);
        intent.putExtra("friend id", friend.getId());
        intent.putExtra("init", friend.getIdentity());
        intent.putExtra("hint", "请输入身份");
        intent.putExtra("title", "修改身份");
        activity.startActivity(intent);
    }

    @Override
    public void onIdentityResult(boolean succ, String error) {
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
        // Empty input is rejected on the device, with no request sent.
        if (text.length() == 0) {
            Toast.makeText(this, "不能为空", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(this);
            friend.getInfo().setIdentity(text, this);
        }
        // Always false. onIdentityResult decides whether the screen closes.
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

        // A missing id gives -1. A null lookup result makes the screen finish immediately.
        long firendID = getIntent().getLongExtra("friend id", -1L);
        friend = ShuiDi.getInstance().getFriendList().findFriend(firendID);
        if (friend == null) {
            finish();
        }
    }
}
