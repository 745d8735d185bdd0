/*
 * Pairs a text field with a button inside one inflated layout. A button press passes the field's
 * text, untrimmed, to the OnSubmitListener set through setEditToolBarListener. Every constructor
 * runs init, so the child views exist before any getter or setter is used.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.views.CustomizedEditText;

public class EditToolBar extends LinearLayout implements View.OnClickListener {

    public interface OnSubmitListener {
        void onSubmit(String rst);
    }

    private CustomizedEditText editText;
    private Button button;

    private OnSubmitListener listener;

    public EditToolBar(Context context) {
        super(context);
        init(context);
    }

    public EditToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_edit_tool_bar, this, true);

        editText = (CustomizedEditText)findViewById(R.id.editText);
        button = (Button)findViewById(R.id.button);
        button.setOnClickListener(this);
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * Strips leading and trailing whitespace, so "  hi " gives "hi"; onClick passes the text as
     * typed.
     */
    public String getEditTextStr() {
        return editText.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        // setEditToolBarListener must be called before the first press.
        listener.onSubmit(editText.getText().toString());
    }

    public void setEditToolBarListener(OnSubmitListener l) {
        listener = l;
    }

    public void setHint(String h) {
        editText.setHint(h);
    }

}
