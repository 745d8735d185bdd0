/*
 * Row button like TitledButton, but with a RemindView badge. XML attributes supply the title and
 * the badge text, the pressed state is copied to the arrow, title and badge, and click listeners
 * go through a ClickDelegate created during construction.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.ClickDelegate;
import cn.bridaren.shuidi.R;

@SuppressLint("NewApi")
public class TitledMessageButton extends LinearLayout {

	public TitledMessageButton(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public TitledMessageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TitledMessageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public TextView titleView;
	public RemindView remindView;
	public ImageView arrowView;
	public TextView subtitleView;
	
	private void initAttributes(Context context, AttributeSet attrs) {
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titled_message_button, this, true);
		getViews();
		
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.titledView);
			String title = ta.getString(2);
			// Index 0 feeds the badge, not subtitleView. RemindView.setText hides the badge when
			// the text is empty, and a missing attribute leaves the badge as the layout defines
			// it.
			String subtitle = ta.getString(0);
			if (title != null)
				titleView.setText(title);
			if (subtitle != null)
				remindView.setText(subtitle);
			ta.recycle();
		}
		// Runs after getViews, because the setPressed override touches the child views.
		setPressed(false);
		clickDelegate = new ClickDelegate(this);
	}

	private void getViews() {
		titleView = (TextView) findViewById(R.id.tvText);
		remindView = (RemindView) findViewById(R.id.acvRemind);
		arrowView = (ImageView) findViewById(R.id.ivArrow);
		subtitleView =(TextView)findViewById(R.id.tvSubText);
	}
	
	private ClickDelegate clickDelegate;
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Bypasses View's own listener and hands the listener to clickDelegate instead, so it must
		// not run before construction ends.
		clickDelegate.setClickListener(l);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		arrowView.setPressed(pressed);
		titleView.setPressed(pressed);
		remindView.setPressed(pressed);
	}
	
}
