/*
 * The dialog is a full-size child of the activity's android.R.id.content frame: show adds it there
 * and dismiss removes it. find scans that frame's direct children for an SDAlertDlg, which lets
 * showDlg close the previous dialog before adding a new one. The static addBox, addTitle and
 * addButton helpers build the layout; they are package-visible and work on any FrameLayout or
 * LinearLayout. A button click removes the dialog and then tells the listener whether the positive
 * button was pressed. A close by backdrop or dismissCurrent reports nothing.
 */
package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A confirm dialog laid over the activity's content: title, message, an optional check box and
 * two buttons. At most one is shown per activity; either button closes it and reports which.
 */
public class SDAlertDlg extends FrameLayout implements View.OnClickListener {

    public interface SDAlertDlgClickListener {
        void onAlertDlgClicked(boolean positive);
    }

    private SDAlertDlgClickListener listener;
    /**
     * Defaults to true; only the five-argument showDlg changes it, and only before show.
     */
    private boolean cancelAble = true;
    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private Button positiveBn;
    private Button negativeBn;

    public static SDAlertDlg showDlg(String title, String message, Activity activity, SDAlertDlgClickListener l) {
        return showDlg(title, message, activity, l, true);
    }

    /**
     * @param cancelAble whether a touch on the backdrop closes the dialog (without a choice)
     */
    public static SDAlertDlg showDlg(String title, String message, Activity activity, SDAlertDlgClickListener l, boolean cancelAble) {
        // Removing the previous dialog first keeps to one dialog per activity; that dialog's
        // listener is not called.
        dismissCurrent(activity);
        SDAlertDlg dlg = new SDAlertDlg(title, message, activity, l);
        dlg.cancelAble = cancelAble;
        dlg.show();
        return dlg;
    }

    public static boolean isShowing(Activity activity) {
        return find(activity) != null;
    }

    /**
     * Closes the dialog shown over the activity, without reporting a choice.
     * @return whether there was one
     */
    public static boolean dismissCurrent(Activity activity) {
        SDAlertDlg dlg = find(activity);
        if (dlg == null) {
            return false;
        }
        dlg.dismiss();
        return true;
    }

    static ViewGroup rootOf(Activity activity) {
        // The content frame holds the layout the activity set, so a child added later draws above
        // it.
        return (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private static SDAlertDlg find(Activity activity) {
        ViewGroup root = rootOf(activity);
        // Only direct children are checked, and the first SDAlertDlg found is returned.
        for (int i = 0; i < root.getChildCount(); ++i) {
            if (root.getChildAt(i) instanceof SDAlertDlg) {
                return (SDAlertDlg) root.getChildAt(i);
            }
        }
        return null;
    }

    public SDAlertDlg(String title, String message, Activity activity, SDAlertDlgClickListener l) {
        super(activity);
        listener = l;

        LinearLayout box = addBox(this);
        // Paddings and margins in this class are raw pixels, not scaled by density.
        box.setPadding(30, 30, 30, 30);

        titleView = addTitle(box, title);
        // A null title hides the title row, leaving the message at the top of the box.
        titleView.setVisibility(title == null ? GONE : VISIBLE);

        messageView = new TextView(activity);
        messageView.setTextSize(15);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, 20, 0, 20);
        messageView.setText(message);
        box.addView(messageView);

        checkBox = new CheckBox(activity);
        checkBox.setVisibility(GONE);
        box.addView(checkBox);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Added in this order, so the negative button comes first in the row.
        negativeBn = addButton(buttons, "取消", this);
        positiveBn = addButton(buttons, "确定", this);
        box.addView(buttons);
    }

    /**
     * Dims the dialog's backdrop and lays a white box in its middle, for the dialog's views.
     */
    static LinearLayout addBox(FrameLayout dlg) {
        dlg.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        LinearLayout box = new LinearLayout(dlg.getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.WHITE);
        // A clickable box consumes its own touches, so taps inside it never reach the backdrop's
        // onTouchEvent and cannot close the dialog.
        box.setClickable(true);
        FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        blp.gravity = Gravity.CENTER;
        // The box spans the width less 60 pixels on each side and is centred vertically at its
        // content height.
        blp.leftMargin = blp.rightMargin = 60;
        dlg.addView(box, blp);
        return box;
    }

    static TextView addTitle(LinearLayout box, String title) {
        TextView titleView = new TextView(box.getContext());
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        box.addView(titleView);
        return titleView;
    }

    /**
     * One of the equal-width buttons of a dialog's button row.
     */
    static Button addButton(LinearLayout buttons, String text, View.OnClickListener l) {
        Button bn = new Button(buttons.getContext());
        bn.setText(text);
        bn.setOnClickListener(l);
        // Zero width with weight 1 splits the row evenly among all the buttons.
        buttons.addView(bn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return bn;
    }

    public void show() {
        Activity activity = (Activity) getContext();
        // The parent check makes show idempotent, and a dismissed dialog can be shown again.
        if (getParent() == null) {
            rootOf(activity).addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void setPositiveBnText(String text) {
        positiveBn.setText(text);
    }

    public void setNegativeBnText(String text) {
        negativeBn.setText(text);
    }

    public void showCheckBox(boolean checked, String text) {
        checkBox.setVisibility(VISIBLE);
        checkBox.setChecked(checked);
        checkBox.setText(text);
    }

    /**
     * Tells whether isChecked carries a user choice or only the hidden box's unchecked default.
     */
    public boolean isShowCheckBox() {
        return checkBox.getVisibility() == VISIBLE;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            // positive is decided by identity, so any view other than positiveBn counts as
            // negative.
            listener.onAlertDlgClicked(v == positiveBn);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The backdrop takes every touch, so the screen below can't be used while it shows.
        if (cancelAble && event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        return true;
    }
}
