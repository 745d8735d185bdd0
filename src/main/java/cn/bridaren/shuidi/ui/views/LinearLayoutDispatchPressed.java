/*
 * LinearLayout that passes its own pressed state down to its children whenever that state is set.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class LinearLayoutDispatchPressed extends LinearLayout{

	public LinearLayoutDispatchPressed(Context context) {
		super(context);
	}

	public LinearLayoutDispatchPressed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutDispatchPressed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// dispatchSetPressed forwards the state to each child, so the children draw pressed
		// together with the row.
		dispatchSetPressed(pressed);
	}
}
