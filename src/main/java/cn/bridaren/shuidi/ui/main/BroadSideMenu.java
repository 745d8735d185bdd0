/*
 * Side menu view that inflates its own layout, draws a bitmap frame as its background, and keeps a
 * vertical list of icon-and-label items keyed by unique integer tags. setItemTextRes adds an item
 * once per tag. setItemText later fills that item's extra text. Every item click reports its tag
 * to the registered BroadSideMenuClickListener. While the view is disabled, touches are not passed
 * to any item.
 */
package cn.bridaren.shuidi.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.views.ButtonDrawable2;

@SuppressLint("NewApi")
public class BroadSideMenu extends LinearLayout implements View.OnClickListener {
	/**
	 * Kept as a float from getDimension and truncated to whole pixels when each item's height is
	 * set.
	 */
	private float itemHeight;
	private LinearLayout menuContainer;
	public TextView titleView;

	private BroadSideMenuClickListener listener;

	ButtonDrawable2 normalBackground;
	ButtonDrawable2 pressedBackground;
	
	/**
	 * Stretched over the whole menu with zero insets and set as this view's background in init.
	 */
	private ButtonDrawable2 frameBackground;

	public BroadSideMenu(Context context) {
		super(context);
		init(context);
	}

	public BroadSideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BroadSideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Returns null without adding anything when an item with the same tag already exists, so tags
	 * stay unique within menuContainer.
	 */
	private BroadSideMenuItem addItem(int imageResId, int tag) {
		for (int i = 0; i != menuContainer.getChildCount(); ++i) {
			// Every child of menuContainer must carry an Integer tag; addItem sets one on each
			// item it adds.
			if (tag == (Integer) menuContainer.getChildAt(i).getTag())
				return null;
		}
		
		BroadSideMenuItem ret = new BroadSideMenuItem(this, getContext());
		ret.iconView.setBackgroundResource(imageResId);
		ret.setTag(tag);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)itemHeight);
		menuContainer.addView(ret, params);

		ret.setOnClickListener(this);
		ret.setClickable(true);
		
		return ret;
	}

	/**
	 * All constructors end here, so the layout, item height and backgrounds are ready before any
	 * item is added.
	 */
	private void init(Context context) {
		LayoutInflater.from(context).inflate(2130903134, this, true);
		itemHeight = getResources().getDimension(R.dimen.broadSideMenu_item_height);
		menuContainer = (LinearLayout)findViewById(R.id.menuContainer);
		titleView = (TextView)findViewById(R.id.titleView);
		
		normalBackground = new ButtonDrawable2();
		pressedBackground = new ButtonDrawable2();
		Resources resources = getResources();
		Bitmap normalBitmap = BitmapFactory.decodeResource(resources, 2130837560);
		Bitmap pressedBitmap = BitmapFactory.decodeResource(resources, 2130837561);
		int topHeight = resources.getDimensionPixelSize(R.dimen.broadSideMenu_itme_bg_top_height);
		int leftWidth = resources.getDimensionPixelSize(R.dimen.broadSideMenu_itme_bg_left_width);
		int rightWidth = resources.getDimensionPixelSize(R.dimen.broadSideMenu_itme_bg_right_width);
		int bottomHeight = resources.getDimensionPixelSize(R.dimen.broadSideMenu_itme_bg_bottom_height);
		// Both item backgrounds use the same top, left, bottom and right inset sizes, passed in
		// that order.
		normalBackground.setBitmap(normalBitmap, topHeight, leftWidth, bottomHeight,
				rightWidth);
		pressedBackground.setBitmap(pressedBitmap, topHeight, leftWidth, bottomHeight,
				rightWidth);
		
		frameBackground = new ButtonDrawable2();
		Bitmap frameBitmap = BitmapFactory.decodeResource(resources, 2130837559);
		frameBackground.setBitmap(frameBitmap, 0, 0, 0, 0);
		setBackgroundDrawable(frameBackground);
	}

	/**
	 * Returns false when the tag is already used, and the existing item's label is left unchanged.
	 */
	public boolean setItemTextRes(int imageResId, int stringResId, int tag) {
		BroadSideMenuItem item = addItem(imageResId, tag);
		if (null == item)
			return false;
		
		item.labelView.setText(stringResId);
		requestLayout();
		return true;
	}
	
	/**
	 * Sets the extra text of the first item with the tag. Returns false if no item has that tag,
	 * so an item must be added with setItemTextRes first.
	 */
	public boolean setItemText(int tag, String text) {
		boolean ret = false;
		for (int i = 0; i != menuContainer.getChildCount(); ++i) {
			if (tag == (Integer) menuContainer.getChildAt(i).getTag()) {
				((BroadSideMenuItem) menuContainer.getChildAt(i)).extraView.setText(text);
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning false while disabled means no child sees the touch, so no item can be pressed
		// or clicked.
		return isEnabled() ? super.dispatchTouchEvent(event) : false;
	}
	
	@Override
	public void onClick(View v) {
		// A listener must be registered before any item is clicked. The value passed is the
		// Integer tag given when the item was added.
		listener.onMenuItemClick((Integer) v.getTag());
	}

	public void setBroadSideMenuClickListener(BroadSideMenuClickListener listener) {
		this.listener = listener;
	}
}
