/*
 * Builds its two children in code, both centred vertically: the text takes all width left over
 * through weight 1, and the flag keeps its own size. The flag image is the only checked state
 * kept, and no boolean is stored.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * Choice row: a text with a check flag on its right that shows whether the row is checked.
 */
public class CheckedButtonFlagRight extends LinearLayout {
	public TextView textView;
	private ImageView flagView;

	public CheckedButtonFlagRight(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		textView = new TextView(context);
		flagView = new ImageView(context);
		addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(flagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Starts unchecked so the flag shows an image before any caller sets one.
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		flagView.setImageResource(checked ? R.drawable.radio_select : R.drawable.radio_not_select);
	}
}
