package cn.bridaren.shuidi.ui.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.cydevex.ui.UiUtil;

/**
 * A one-line text input laid over the activity's content, with a title and cancel/ok buttons. The
 * input starts with the default text; ok hands the text to the listener once trySubmit accepts it.
 */
public class SDTextInputDlg extends FrameLayout implements View.OnClickListener {

    public interface TextInputDlgListener {
        void dlgWillShow(SDTextInputDlg dlg);

        /**
         * @return whether the text may be submitted; the dialog stays open otherwise
         */
        boolean trySubmit(String text);

        void submit(String content);
    }

    private final Activity activity;
    private final TextInputDlgListener listener;
    private final EditText input;
    private final Button okBn;
    private final Button cancelBn;

    public static SDTextInputDlg createTextInputDlg(Activity activity, TextInputDlgListener l, String title, String defaultText) {
        return new SDTextInputDlg(activity, l, title, defaultText);
    }

    private SDTextInputDlg(Activity activity, TextInputDlgListener l, String title, String defaultText) {
        super(activity);
        this.activity = activity;
        listener = l;

        LinearLayout box = SDAlertDlg.addBox(this);
        box.setPadding(30, 30, 30, 30);

        SDAlertDlg.addTitle(box, title);

        input = new EditText(activity);
        input.setSingleLine(true);
        // The input starts with defaultText, also on every later show, unless the listener changes
        // it in dlgWillShow.
        input.setText(defaultText);
        box.addView(input);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelBn = SDAlertDlg.addButton(buttons, "取消", this);
        okBn = SDAlertDlg.addButton(buttons, "确定", this);
        box.addView(buttons);
    }

    private String getText() {
        return input.getText().toString();
    }

    private boolean isShowing() {
        return getParent() != null;
    }

    public void show() {
        // The guard makes dlgWillShow run once per showing.
        if (isShowing())
            return;
        // Runs before the view is attached, so the listener can change the dialog before it
        // appears; the listener must not be null.
        listener.dlgWillShow(this);
        SDAlertDlg.rootOf(activity).addView(this, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private void dismiss() {
        // The keyboard is hidden on every close: cancel, ok and back.
        UiUtil.hideSoftInput(activity);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
    }

    /**
     * Closes the dialog if it is shown.
     * @return whether it was (the back press is then used up)
     */
    public boolean onBackPressed() {
        if (!isShowing())
            return false;
        // Back acts like cancel: the listener hears nothing.
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == cancelBn) {
            dismiss();
        } else if (v == okBn) {
            String text = getText();
            // The text is read once, so trySubmit and submit get the same string; a rejected text
            // leaves the dialog open as it is.
            if (listener.trySubmit(text)) {
                // Closed before submit, so submit may open another dialog.
                dismiss();
                listener.submit(text);
            }
        }
    }
}
