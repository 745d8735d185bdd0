package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row telling whether a friend may edit the family's data: a label and a check mark. The row
 * takes the clicks itself (the owner changes the permission and then sets the mark).
 */
public class EditPermView extends LinearLayout {

    private CheckBox checkBox;

    public EditPermView(Context context) {
        super(context);
        init(context);
    }

    public EditPermView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TextView label = new TextView(context);
        label.setText("允许编辑");
        // Width 0 with weight 1 lets the label take all the space the check box leaves, so the
        // mark sits at the right end.
        addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        checkBox = new CheckBox(context);
        // The box takes neither clicks nor focus, so taps reach the row and the mark changes only
        // through setChecked.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
}
