/*
 * Keeps both bitmaps and the inset geometry, and on each state change hands one of them, with the
 * same insets, to the parent's nine-part drawing. release recycles both before the parent drops
 * its reference.
 */
package cn.bridaren.shuidi.ui.views;

import android.graphics.Bitmap;

/**
 * Button background: a ButtonDrawable2 that shows its pressed bitmap while the view is pressed
 * and its normal bitmap otherwise.
 */
public class ButtonDrawable extends ButtonDrawable2 {
	private Bitmap normal, pressed;
	private int top, left, bottom, right;

	public void setBitmaps(Bitmap normal, Bitmap pressed, int top, int left, int bottom, int right) {
		this.normal = normal;
		this.pressed = pressed;
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
		setBitmap(normal, top, left, bottom, right);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean isPressed = false;
		for (int s : state)
			if (s == android.R.attr.state_pressed)
				isPressed = true;
		// Returns true even when the bitmap is unchanged, so the view redraws after every state
		// change.
		setBitmap(isPressed ? pressed : normal, top, left, bottom, right);
		return true;
	}

	@Override
	public void release() {
		if (pressed != null)
			pressed.recycle();
		if (normal != null)
			normal.recycle();
		super.release();
	}
}
