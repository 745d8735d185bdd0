/*
 * Turns touches on one view into clicks with pressed-state feedback. It registers itself as the
 * view's touch listener and marks the view pressed on down. The pressed state is cleared when the
 * finger leaves the measured bounds, the gesture is cancelled, or an outside touch arrives. The
 * click fires on up only if the finger stayed inside. Without a click listener it consumes
 * nothing, so the view's own touch handling runs.
 */
package cn.cydevex.ui;

import android.view.MotionEvent;
import android.view.View;

public class MotionEventObserver implements View.OnTouchListener {
	private boolean inView = false;
	private View.OnClickListener onClickListener = null;

	public MotionEventObserver(View v) {
		v.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		if (onClickListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inView = true;
				v.setPressed(true);
				break;
			case MotionEvent.ACTION_UP:
				if (inView) {
					v.setPressed(false);
					onClickListener.onClick(v);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(inView) {
					// Coordinates are relative to the view, so anything below 0 or past the
					// measured size is outside it.
					if(event.getX() < 0 || event.getY() < 0
							|| event.getX() > v.getMeasuredWidth() || event.getY() > v.getMeasuredHeight()) {
						inView = false;
						v.setPressed(false);
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				inView = false;
				v.setPressed(false);
				break;
			case MotionEvent.ACTION_OUTSIDE:
				inView = false;
				v.setPressed(false);
				break;
			}
			consumed = true;
		}
		return consumed;
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		onClickListener = l;
	}
}
