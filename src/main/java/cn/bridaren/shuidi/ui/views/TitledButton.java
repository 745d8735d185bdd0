/*
 * Row button built from an inflated layout holding title, subtitle and arrow views. The title and
 * subtitle may come from XML attributes, a pressed state set on the row is copied to those three
 * children, and click listeners are routed through a ClickDelegate created during construction.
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
public class TitledButton extends LinearLayout {

	public TitledButton(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public TitledButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public TitledButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public TextView titleView, subtitleView;
	public ImageView arrowView;
	
	private void initAttributes(Context context, AttributeSet attrs) {
		((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.titled_button, this, true);
		getViews();
		
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.titledView);
			// Index 2 of the styleable is read as the title and index 0 as the subtitle. A missing
			// attribute leaves the text from the layout unchanged.
			String title = ta.getString(2);
			String subtitle = ta.getString(0);
			if (title != null)
				titleView.setText(title);
			if (subtitle != null)
				subtitleView.setText(subtitle);
			ta.recycle();
		}
		// Needs the child views from getViews, because the setPressed override dereferences them.
		setPressed(false);
		clickDelegate = new ClickDelegate(this);
	}

	private void getViews() {
		titleView = (TextView) findViewById(R.id.tvText);
		subtitleView = (TextView) findViewById(R.id.tvSubText);
		arrowView = (ImageView) findViewById(R.id.ivArrow);
	}
	
	private ClickDelegate clickDelegate;
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		// Does not call super. The listener goes to clickDelegate, which exists only once
		// construction has finished.
		clickDelegate.setClickListener(l);
	}
	
	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		// The pressed state is copied to each child, so they can show their pressed drawables.
		arrowView.setPressed(pressed);
		titleView.setPressed(pressed);
		subtitleView.setPressed(pressed);
	}
}
