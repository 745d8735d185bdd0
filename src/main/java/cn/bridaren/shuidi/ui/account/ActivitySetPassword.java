/*
 * Password screen built on ActivityEditText that sends a new password to the account layer and
 * reports success to its caller. open fills the shared edit-text intent, and trySubmitText
 * validates the text and calls Account.resetPassword. onResetPassword then ends the flow with
 * RESULT_OK or shows the error message.
 */
package cn.bridaren.shuidi.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import cn.cydevex.util.StrUtil;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.ui.ActivityEditText;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivitySetPassword extends ActivityEditText implements Account.OnResetPasswordListener {

    public static void open(Activity activity, int requestCode, String title, String desc, String header, String hint) {
        Intent intent = new Intent(activity, ActivitySetPassword.class);

        // Only null falls back to the default prompt; any other value, including an empty one, is
        // used as given.
        if (hint == null) hint = "请输入你的新密码";

        initOpenIntent(intent, title, header, desc, null, hint, true);
        // A request code of 0 means the caller wants no result, so the screen is started plainly.
        if (0 == requestCode) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected boolean trySubmitText(String text) {
        if (!StrUtil.checkPassword(text)) {
            Toast.makeText(this, "密码格式错误", Toast.LENGTH_SHORT).show();
        } else {
            SDProgressHUD.showProgressHUB(this);
            ShuiDi.controller().getAccount().resetPassword(text, this);
        }

        // Returns false in both branches; the screen finishes only from onResetPassword on
        // success.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the reset request's HUD is showing, so the screen is still there
        // when the result arrives.
        if (SDProgressHUD.isShowing(this))
            return;
        super.onBackPressed();
    }

    @Override
    public void onResetPassword(boolean res, String errorMessage) {
        SDProgressHUD.dismiss(this);
        if (res) {
            Toast.makeText(this, "密码设置成功", Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }
}
