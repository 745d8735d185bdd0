/*
 * Gives every instance of this EditText one look taken from app resources: equal left and right
 * padding, equal top and bottom padding, a pixel text size, text and hint colors, and a selector
 * background.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.TypedValue;

import cn.bridaren.shuidi.R;

public class CustomizedEditText extends AppCompatEditText {
	public CustomizedEditText(Context context) {
		super(context);
		initStyle(context, null);
	}

	public CustomizedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initStyle(context, attrs);
	}

	public CustomizedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStyle(context, attrs);
	}

	/**
	 * Runs after the superclass constructor, so any padding, text size, colors or background
	 * written in XML are overwritten here; context and attrs are not read.
	 */
	private void initStyle(Context context, AttributeSet attrs) {
		Resources resources = getResources();
		int customizedEditTextPaddingLeft = resources.getDimensionPixelSize(R.dimen.customized_edittext_padding_left);
		int customizedEditTextTopAndBottom = resources.getDimensionPixelSize(R.dimen.customized_edittext_top_bottom);
		this.setPadding(customizedEditTextPaddingLeft, customizedEditTextTopAndBottom, customizedEditTextPaddingLeft, customizedEditTextTopAndBottom);
		int customizedEditTextTextSize = resources.getDimensionPixelSize(R.dimen.edit_text_size);
		// The dimension is already converted to pixels, so COMPLEX_UNIT_PX stops it from being
		// scaled a second time.
		this.setTextSize(TypedValue.COMPLEX_UNIT_PX, customizedEditTextTextSize);
		int customizedEditTextTextColor = resources.getColor(R.color.black);
		this.setTextColor(customizedEditTextTextColor);
		int customizedEditTextHintTextColor = resources.getColor(R.color.filter_color_grey_light);
		this.setHintTextColor(customizedEditTextHintTextColor);
		this.setBackgroundResource(R.drawable.edit_frame_selector);
	}
}
