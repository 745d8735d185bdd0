package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * Confirm/cancel alert overlay added to the activity's R.id.rootView, like SDRemindAlertDlg; at
 * most one is found there by its id. A button press removes the dialog, then tells the listener.
 */
public class SDAlertDlg extends FrameLayout implements View.OnClickListener {

    public interface SDAlertDlgClickListener {
        void onAlertDlgClicked(boolean isConfirm);
    }

    public interface Callback {
        void onResult(boolean confirmed);
    }

    private Activity activity;
    private SDAlertDlgClickListener clickListener;
    private Callback callback;
    private boolean cancelable;

    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private Button positiveBn;
    private Button negativeBn;

    public static SDAlertDlg showDlg(String title, String message, Activity activity, SDAlertDlgClickListener l) {
        return showDlg(title, message, activity, l, true);
    }

    public static SDAlertDlg showDlg(String title, String message, Activity activity, SDAlertDlgClickListener l,
                                     boolean cancelable) {
        SDAlertDlg dlg = new SDAlertDlg(title, message, activity, cancelable);
        dlg.clickListener = l;
        dlg.attach();
        return dlg;
    }

    public static SDAlertDlg create(String title, String message, Activity activity, Callback cb) {
        return create(title, message, activity, cb, true);
    }

    public static SDAlertDlg create(String title, String message, Activity activity, Callback cb, boolean cancelable) {
        SDAlertDlg dlg = new SDAlertDlg(title, message, activity, cb, cancelable);
        dlg.attach();
        return dlg;
    }

    public static SDAlertDlg show(String title, String message, Activity activity, Callback cb) {
        return create(title, message, activity, cb, true);
    }

    /**
     * Builds the dialog without showing it; attach() shows it.
     */
    public SDAlertDlg(String title, String message, Activity activity, Callback cb, boolean cancelable) {
        this(title, message, activity, cancelable);
        this.callback = cb;
    }

    private SDAlertDlg(String title, String message, Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        this.cancelable = cancelable;
        setId(R.id.view_alert_dlg);
        setBackgroundColor(0x80000000);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        box.setPadding(30, 30, 30, 30);
        box.setClickable(true);

        titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        if (title == null) {
            titleView.setVisibility(GONE);
        } else {
            titleView.setText(title);
        }
        box.addView(titleView);

        messageView = new TextView(activity);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setText(message);
        box.addView(messageView);

        checkBox = new CheckBox(activity);
        checkBox.setVisibility(GONE);
        box.addView(checkBox);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        negativeBn = new Button(activity);
        negativeBn.setText("取消");
        negativeBn.setOnClickListener(this);
        positiveBn = new Button(activity);
        positiveBn.setText("确定");
        positiveBn.setOnClickListener(this);
        buttons.addView(negativeBn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(positiveBn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        box.addView(buttons);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.leftMargin = lp.rightMargin = 40;
        addView(box, lp);
    }

    public void setPositiveBnText(String text) {
        positiveBn.setText(text);
    }

    public void setNegativeBnText(String text) {
        negativeBn.setText(text);
    }

    public void showCheckBox(boolean checked, String text) {
        checkBox.setChecked(checked);
        checkBox.setText(text);
        checkBox.setVisibility(VISIBLE);
    }

    public boolean isShowCheckBox() {
        return checkBox.getVisibility() == VISIBLE;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public boolean isVisible() {
        return getParent() != null;
    }

    public void attach() {
        if (getParent() == null) {
            findRootLayout(activity).addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
        }
    }

    public void detach() {
        if (getParent() != null) {
            ((FrameLayout) getParent()).removeView(this);
        }
    }

    public static boolean isShowing(Activity activity) {
        return findDlg(activity) != null;
    }

    /**
     * Removes the dialog shown in this activity, as a cancel; returns false when none is shown.
     */
    public static boolean dismissCurrent(Activity activity) {
        SDAlertDlg dlg = findDlg(activity);
        if (dlg == null) {
            return false;
        }
        dlg.finish(false);
        return true;
    }

    private static SDAlertDlg findDlg(Activity activity) {
        View root = activity.findViewById(R.id.rootView);
        return root == null ? null : (SDAlertDlg) root.findViewById(R.id.view_alert_dlg);
    }

    private static FrameLayout findRootLayout(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    private void finish(boolean confirmed) {
        detach();
        if (clickListener != null) {
            clickListener.onAlertDlgClicked(confirmed);
        }
        if (callback != null) {
            callback.onResult(confirmed);
        }
    }

    @Override
    public void onClick(View v) {
        finish(v == positiveBn);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the box cancels a cancelable dialog; all touches are eaten.
        if (cancelable && event.getAction() == MotionEvent.ACTION_UP) {
            finish(false);
        }
        return true;
    }
}
