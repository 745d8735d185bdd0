/*
 * Full-screen comment entry that collects text from an EditToolBar and passes it to a listener
 * supplied by the caller. open stores the listener and hint in static fields and then starts the
 * activity; onCreate applies the hint. onSubmit checks the text, shows a progress HUD and calls
 * the listener. The caller must then call onPublishFinished to dismiss the HUD, and the screen
 * closes only if publishing succeeded. Tapping the background view or pressing back closes the
 * screen without submitting.
 */
package cn.bridaren.shuidi.ui.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.ui.UiUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.widget.EditToolBar;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;

public class ActivityCommentInput extends Activity implements View.OnClickListener, EditToolBar.OnSubmitListener {
	public interface CommentInputListener {
        // 点击发送,由调用方发送。
        void onTryPublishText(ActivityCommentInput view, String text);
    }

    /**
     * The hint and callback are passed through static fields rather than the Intent, so the latest
     * open() call wins and the callback stays referenced after this screen closes.
     */
    private static String hint;
	private static CommentInputListener callback;
	private EditToolBar toolBar;
	
	/**
	 * Both static fields are assigned before startActivity, so they are already set when the new
	 * instance's onCreate reads the hint.
	 */
	public static void open(Context context, CommentInputListener callback, String hint) {
		Intent intent =  new Intent(context, ActivityCommentInput.class); 
		ActivityCommentInput.callback = callback;
		ActivityCommentInput.hint = hint;
		context.startActivity(intent);
	}

	@Override
	public void onSubmit(String text) {
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.comments_can_not_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// With no listener there is nowhere to send the text, so it is dropped and the screen just
		// closes.
		if (callback == null) {
			UiUtil.hideSoftInput(this);
			finish();
			return;
		}
		// The HUD stays up until the caller reports back through onPublishFinished.
		SDProgressHUD.showProgressHUB(this);
		callback.onTryPublishText(this, text);
	}

	// 当评论发表完毕，由调用方调用
	public void onPublishFinished(boolean isSucceed, String message) {
		UiUtil.hideSoftInput(this);
		SDProgressHUD.dismiss(this);
		// On failure the HUD is dismissed but the screen stays open, so the user can submit again.
		if (isSucceed) {
			this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		UiUtil.hideSoftInput(this);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_input);
		toolBar = (EditToolBar)findViewById(R.id.editToolBar);
		toolBar.setEditToolBarListener(this);
		findViewById(R.id.viewHideInput).setOnClickListener(this);
		if (hint != null) {
			toolBar.setHint(hint);
		}
	}

    /**
     * Back is handled on key up and finishes directly, returning true so the default handling is
     * skipped.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish(); // 关闭这个activity
                result = true;
                break;

            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }

        return result;
    }
}
