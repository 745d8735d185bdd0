/*
 * A one-button alert overlay. The four-argument constructor fills in the title, message and button
 * text, then attaches the dialog at full size to the activity's R.id.rootView view, so it appears
 * as soon as it is constructed. Tapping the button removes the dialog from that view and then
 * calls the ConfirmListener if one is set. All other touches on the dialog are consumed.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class SDRemindAlertDlg extends FrameLayout implements View.OnClickListener {

    private TextView titleView;
    private TextView sureButton;
    private TextView messageView;

    private ConfirmListener listener;

    /**
     * Only the four-argument constructor sets this field. dismiss relies on it to locate the root
     * view.
     */
    private Activity activity;

    public SDRemindAlertDlg(Context context) {
        super(context);
        initView(context);
    }

    public SDRemindAlertDlg(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SDRemindAlertDlg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public SDRemindAlertDlg(Activity context, String title, String message, String confirmButton) {
        super(context);
        this.activity = context;
        // initView must run before the setText calls, because the text views are only looked up
        // there.
        initView(context);
        titleView.setText(title);
        messageView.setText(message);
        sureButton.setText(confirmButton);
        FrameLayout rootLayout = findRootLayout(context);
        LayoutParams layoutParams = new LayoutParams(-1, -1);
        // -1 is MATCH_PARENT, so the dialog covers the whole root layout.
        rootLayout.addView(this, layoutParams);
    }

    /**
     * The cast requires rootView to be a FrameLayout.
     */
    private static FrameLayout findRootLayout(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sd_remind_alert_dlg, this, true);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.textMessage);
        sureButton = (TextView) findViewById(R.id.sureBn);
        sureButton.setOnClickListener(this);
    }

    public void dismiss() {
        this.setVisibility(View.GONE);
        FrameLayout rootLayout = findRootLayout(activity);
        rootLayout.removeView(this);
    }

    @Override
    public void onClick(View v) {
        // dismiss runs before the listener, so the dialog is already detached when onConfirm runs.
        if (R.id.sureBn == v.getId()) {
            dismiss();
            if (listener != null)
                listener.onConfirm();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Eat all the touch event.
        return true;
    }

    public interface ConfirmListener {
        public void onConfirm();
    }

    /**
     * Only one listener is kept. A later call replaces it, and passing null turns the callback
     * off.
     */
    public void setSDRemindAlertDlgListener(ConfirmListener listener) {
        this.listener = listener;
    }
}
