/*
 * Lays out a side menu row as icon, label and extra text, with the label taking all the width the
 * other two leave. The row's background follows its pressed state and comes from the owning menu's
 * shared normal and pressed drawables.
 */
package cn.bridaren.shuidi.ui.main;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the BroadSideMenu: icon, label and extra text, on the menu's normal or pressed
 * background.
 */
public class BroadSideMenuItem extends LinearLayout {
	public ImageView iconView;
	public TextView labelView;
	public TextView extraView;
	private final BroadSideMenu menu;

	public BroadSideMenuItem(BroadSideMenu menu, Context context) {
		super(context);
		this.menu = menu;
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		labelView = new TextView(context);
		extraView = new TextView(context);
		addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(extraView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// setPressed is what applies the background, so this call gives the row its normal
		// background before any press.
		setPressed(false);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setBackgroundDrawable(pressed ? menu.pressedBackground : menu.normalBackground);
	}
}
