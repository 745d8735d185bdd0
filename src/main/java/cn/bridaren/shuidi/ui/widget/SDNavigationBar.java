/*
 * Builds a navigation bar in code from styled attributes: an optional left button, an optional
 * right button and a centred single-line title. Every constructor runs applyAttributes, which sets
 * the bar's padding, then creates the buttons and the title in that order. Each button sits
 * centred inside a NavItemLayout built with this bar, and that wrapper is pinned to the left or
 * right edge of this RelativeLayout. leftButton and rightButton keep the inner views for callers,
 * and setRightButton adds a custom right view only when no right view exists yet.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class SDNavigationBar extends RelativeLayout {
	/**
	 * Never null after construction, because applyAttributes always calls initTitle.
	 */
	public  TextView     titleView;
	/**
	 * Null when neither left-button attribute is given.
	 */
	private View         leftButton;
	/**
	 * Null until createRightButton or setRightButton fills it.
	 */
	private View         rightButton;
	public  LinearLayout titleContainer;
	public SDNavigationBar(Context context) {
		super(context);
		applyAttributes(context, null);
	}

	public SDNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public SDNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	/**
	 * The button's height is fixed while its width wraps the text, but never below minw; the
	 * wrapper fills the bar's height at the right edge. The return value is not used by
	 * applyAttributes.
	 */
	private NavItemLayout createRightButton(Context context) {
		NavItemLayout ll = new NavItemLayout(this, context);
		Button button = new Button(context);

		FrameLayout.LayoutParams frameLP;
		int minw = (int) getResources().getDimension(2131099662);
		int buttonHeight = (int) getResources().getDimension(2131099664);
		// Stored before any text is set, because applyAttributes sets the text through this field.
		rightButton = button;

		button.setBackgroundResource(2130837572);
		button.setId(R.id.id_right_nav_button);
		button.setTextColor(Color.WHITE);
		// Raw pixel padding, not scaled by screen density.
		button.setPadding(10, 0, 10, 0);
		
		button.setGravity(Gravity.CENTER);
		// getDimension already returns pixels, so the PX unit stops setTextSize from scaling the
		// size again as sp.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131099667));
		
		frameLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
		frameLP.gravity = Gravity.CENTER;
		
		button.setMinimumWidth(minw);
		ll.setItemView(rightButton);
		ll.addView(rightButton, frameLP);
		LayoutParams rightButtonLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightButtonLP.bottomMargin = (int) getResources().getDimension(2131099661);
		rightButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(ll, rightButtonLP);
		return ll;
	}
	/**
	 * isBack picks both the minimum-width dimension and the background. Unlike the right button,
	 * the frame width is fixed to minw instead of wrapping the text.
	 */
	private NavItemLayout createLeftButton(Context context, boolean isBack) {
		NavItemLayout ll = new NavItemLayout(this, context);
		Button button = new Button(context);
		FrameLayout.LayoutParams frameLP;
		int minw = (int) getResources().getDimension(isBack ? 2131099666 
				: 2131099662 );
		if (isBack) {
			button.setBackgroundResource(2130837567);
		} else {
			button.setBackgroundResource(2130837572);
		}
		int buttonHeight = (int) getResources().getDimension(2131099664);
		leftButton = button;
		button.setId(R.id.id_left_nav_button);
		button.setTextColor(Color.WHITE);
		button.setPadding(0, 0, 0, 0);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131099667));
		frameLP = new FrameLayout.LayoutParams(
				minw,
				buttonHeight);
		frameLP.gravity = Gravity.CENTER;
		ll.setItemView(leftButton);
		ll.addView(leftButton, frameLP);
		LayoutParams leftButtonLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftButtonLP.bottomMargin = (int) getResources().getDimension(2131099661);
		leftButtonLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.addView(ll, leftButtonLP);
		return ll;
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		// The one-argument constructor passes null attrs, so values can come only from the theme;
		// the indices read below are positions in R.styleable.navbar.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.navbar);
		String leftButtonText = a.getString(2);
		String rightButtonText = a.getString(3);
		String titleText = a.getString(0);
		
		int paddingV = (int) getResources().getDimension(2131099668);
		// The bottom padding uses the same dimension as each child's bottom margin.
		this.setPadding(paddingV, 0, paddingV, (int) getResources().getDimension(2131099661));
		
		// The boolean attribute wins over left text: when it is true, a back-style button gets a
		// string resource and leftButtonText is ignored.
		if (a.getBoolean(1, false)) {
			createLeftButton(context, true);
			((Button)leftButton).setText(2131296278);
		} else if (leftButtonText != null) {
			createLeftButton(context, false);
			((Button)leftButton).setText(leftButtonText);
		}
		if (rightButtonText != null) {
			createRightButton(context);
			((Button)rightButton).setText(rightButtonText);
		}
		initTitle(context);
		if (titleText != null) {
			titleView.setText(titleText);
		}
		// Recycled only after every read; the TypedArray must not be used after this call.
		a.recycle();
	}

	private void initTitle(Context context){
		titleContainer = new LinearLayout(context);
		titleContainer.setOrientation(LinearLayout.HORIZONTAL);
		titleContainer.setGravity(Gravity.CENTER);
		titleContainer.setId(R.id.id_navbar_title);
		titleView = new TextView(context);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(getResources().getColor(2131034120));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 
				getResources().getDimension(2131099663));
		
		// Example: a 40px dimension gives 60px margins on both sides of the title.
		int margin = (int) (getResources().getDimensionPixelSize(2131099662) * 1.5f);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// Centred in the bar itself, so the title stays centred even when the left and right
		// buttons differ in width.
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.leftMargin = margin;
		layoutParams.rightMargin = margin;
		layoutParams.bottomMargin = (int) getResources().getDimension(2131099661);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleContainer.addView(titleView, llp);
        
		addView(titleContainer, layoutParams);
	}
	
	/**
	 * Returns false and keeps the existing view if a right view already exists. Otherwise v's id
	 * is overwritten with id_right_nav_button, and v wraps its content with none of the styling
	 * createRightButton applies.
	 */
	public boolean setRightButton(View v) {
		if (rightButton != null) {
			return false;
		}
		rightButton = v;
		rightButton.setId(R.id.id_right_nav_button);
		
		NavItemLayout nl = new NavItemLayout(this, getContext());
		FrameLayout.LayoutParams frameLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		frameLP.gravity = Gravity.CENTER;
		
		nl.setItemView(rightButton);
		nl.addView(rightButton, frameLP);
		
		LayoutParams rightButtonLP = new LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.MATCH_PARENT);
		rightButtonLP.bottomMargin = (int) getResources().getDimension(2131099661);
		rightButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(nl, rightButtonLP);
		return true;
	}
	
	/**
	 * Returns the inner view, not its NavItemLayout wrapper, and may be null.
	 */
	public View getLeftBn() {
		return leftButton;
	}
	public View getRightBn() {
		return rightButton;
	}
}
