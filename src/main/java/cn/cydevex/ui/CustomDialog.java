/*
 * Builds a popup dialog in steps. setView and the two button setters record the parts, createDlg
 * assembles them once into a vertical layout separated by dividers, and show displays it centered
 * over a root view. After createDlg the setters return false and change nothing, and show returns
 * false until createDlg has run. Either button dismisses the popup before calling its listener.
 * The back key dismisses it unless setCancelAble(false) was called.
 */
package cn.cydevex.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.cydevex.common_lib.R;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.Util;

public class CustomDialog extends PopupWindow{
	private Context mContext;
	private RootLayout mLayout;
	private View mCustomView = null;
	private Button mBtnPositive = null;
	private Button mBtnNegative = null;
	
	private boolean cancelAble = true;
	
	/**
	 * Set only by createDlg. The setters and createDlg work only before it is set, and show works
	 * only after.
	 */
	private boolean isCreated = false;
	
	public CustomDialog (Context context) {
		super (context);
		mContext = context;
		mLayout = new RootLayout(context);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayout.setLayoutParams(llp);
		this.setBackgroundDrawable(null);
		this.setAnimationStyle(R.style.custom_menu_animation);
		this.setContentView(mLayout);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public boolean setView(View view) {
		boolean ret = false;
		if(!isCreated) {
			mCustomView = view;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Calling this again before createDlg replaces the earlier button. Zero width with weight 1
	 * gives each button an equal share of the button row.
	 */
	public boolean setPositiveButton(CharSequence text, final View.OnClickListener listener) {
		boolean ret = false;
		if(!isCreated) {
			mBtnPositive = new Button(mContext);
			mBtnPositive.setLayoutParams(new LinearLayout.LayoutParams(
	                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mBtnPositive.setBackgroundResource(R.drawable.btn_70_selector);
			mBtnPositive.setText(text);
			mBtnPositive.setTextSize(Util.spToPx(10, mContext));
			mBtnPositive.setTextColor(0xffffffff);
			mBtnPositive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is already dismissed when the caller's listener runs.
					CustomDialog.this.dismiss();
					listener.onClick(v);
				}
			});
			ret = true;
		}
		return ret;
	}
	
	public boolean setNegativeButton(CharSequence text, final View.OnClickListener listener) {
		boolean ret = false;
		if(!isCreated) {
			mBtnNegative = new Button(mContext);
			mBtnNegative.setLayoutParams(new LinearLayout.LayoutParams(
	                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mBtnNegative.setBackgroundResource(R.drawable.btn_70_selector);
			mBtnNegative.setText(text);
			mBtnNegative.setTextSize(Util.spToPx(10, mContext));
			mBtnNegative.setTextColor(0xffffffff);
			mBtnNegative.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CustomDialog.this.dismiss();			
					listener.onClick(v);
				}
			});
			ret = true;
		}
		return ret;
	}
	
	protected View createHorizontalDivider() {
		View divider = new View(mContext);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				Util.dpToPx(1, mContext));
		divider.setLayoutParams(llp);
		divider.setBackgroundResource(R.color.white_50);
		return divider;
	}
	
	/**
	 * A 1 dp wide line, used only between the two buttons.
	 */
	protected View createVerticalDivider() {
		View divider = new View(mContext);
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(Util.dpToPx(1, mContext),
				ViewGroup.LayoutParams.MATCH_PARENT);
		divider.setLayoutParams(llp);
		divider.setBackgroundResource(R.color.white_50);
		return divider;
	}
	
	
	public boolean createDlg() {
		boolean ret = false;
		if(!isCreated) {
			// From top to bottom: divider, optional custom view, divider, then the button row and
			// a closing divider if any button exists.
			mLayout.addView(createHorizontalDivider());
			if(null != mCustomView) {
				mLayout.addView(mCustomView);
			}
			mLayout.addView(createHorizontalDivider());
			LinearLayout btnLayout = new LinearLayout(mContext);
			btnLayout.setOrientation(LinearLayout.HORIZONTAL);
			btnLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					Util.dpToPx(45, mContext)));
			if(null != mBtnPositive) {
				btnLayout.addView(mBtnPositive);
			}
			if(null != mBtnNegative) {
				// The vertical divider is added only when the positive button is already in the
				// row, so a lone negative button gets none.
				if(btnLayout.getChildCount() > 0) {
					btnLayout.addView(createVerticalDivider());
				}
				btnLayout.addView(mBtnNegative);
			}
			// With no buttons, the row and its trailing divider are left out entirely.
			if(btnLayout.getChildCount() > 0) {
				mLayout.addView(btnLayout);
				mLayout.addView(createHorizontalDivider());
			}
			isCreated = true;
			ret = true;
		}
		return ret;
	}
	
	public boolean show(View rootView) {
		boolean ret = false;
		if(isCreated) {
			// Made focusable before showing so the popup receives key events, which RootLayout
			// needs for back-key dismissal.
			this.setFocusable(true);		
			this.showAtLocation(rootView, Gravity.CENTER, 0, 0);
			ret = true;
		}
		return ret;
	}
	
	public void setCancelAble(boolean b) {
		// Read on every key event by RootLayout, so it can be changed while the dialog is showing.
		cancelAble = b;
	}
	
	private class RootLayout extends LinearLayout {

		public RootLayout(Context context) {
			super(context);
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean ret = true;
			// With cancelAble false this returns false for every key, not only back, so no key
			// reaches the child views either.
			if(!cancelAble) return false;
	        try {
	            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
	                KeyEvent.DispatcherState state = this.getKeyDispatcherState();
	                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
	                    state.startTracking(event, this);
	                    return ret;
	                } else if (event.getAction() == KeyEvent.ACTION_UP && (state == null || state.isTracking(event))
	                        && !event.isCanceled()) {
	                	CustomDialog.this.dismiss();
	                	return ret;
	                }
	            }
	        } catch(Exception ex) {
	            LogEx.e(ex.toString());
	        }
	        ret = super.dispatchKeyEvent(event);
			return ret;
		}
	}
	
	

}
