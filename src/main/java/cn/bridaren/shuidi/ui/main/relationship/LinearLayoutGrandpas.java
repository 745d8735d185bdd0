/*
 * Lays out four same-sized avatar children in one row, with two connector children under them, and
 * each connector runs between the centres of one pair of avatars. onMeasure has to run first. It
 * stores the avatar size, the width of one spare share and the connector size in fields. onLayout
 * then reads those fields and places each child by its index: 0 and 1 are connectors, 2 to 5 are
 * avatars.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LinearLayoutGrandpas extends FrameLayout{

	/**
	 * The spare width left beside the four avatars is split into this many equal shares.
	 */
	private final int mShares = 7; 
	/**
	 * Connectors start this far above the avatars' bottom edge, which is six density-scaled
	 * pixels, so the two overlap.
	 */
	private int paddingTopNode;
	private float mDensity;
	
	private int mNodeWidth;//头像的宽度
	private int mNodeHeight;
	private int mTotalWidth;//View的总宽度
	private float mUnitExtraWidth;//多出来的一份平均宽度
	private int mBranchWidth;//两个树枝的宽度
	private int mBranchHeight;
	
	public LinearLayoutGrandpas(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
		paddingTopNode = (int) (6*mDensity);
	}

	public LinearLayoutGrandpas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		paddingTopNode = (int) (6*mDensity);
	}
	
	public LinearLayoutGrandpas(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		paddingTopNode = (int) (6*mDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		//测量子view
		for (int i = 0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			
			// The avatar size is taken from the last measured child, so all avatars are assumed to
			// be the same size.
			if (i>=2) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				mNodeWidth = child.getMeasuredWidth();
				mNodeHeight = child.getMeasuredHeight();
			}
		}
		
		//算出来的额外的宽度平均分成7等份
		mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// The subtraction and the division are both done in int, so the remainder is lost before
		// the float is stored. For example, width 1080 and avatar 180 give 360/7 = 51.
		mUnitExtraWidth = (mTotalWidth - mNodeWidth*4)/mShares;
		
		//测量两个树枝view
		View vFirst = getChildAt(0);
		View vSecond = getChildAt(1);
		
		// This equals the distance between the centres of a pair of avatars: 180 + 2*51 = 282.
		mBranchWidth = getintFromfloat(mNodeWidth + mUnitExtraWidth*2);
		mBranchHeight = (int) (paddingTopNode + 30*mDensity);
		
		int widthLinearLayout = MeasureSpec.makeMeasureSpec(mBranchWidth, MeasureSpec.EXACTLY);
		int heightLinearLayout = MeasureSpec.makeMeasureSpec(mBranchHeight, MeasureSpec.EXACTLY);
		vFirst.measure(widthLinearLayout, heightLinearLayout);
		vSecond.measure(widthLinearLayout, heightLinearLayout);
		
		//整个被测View的高度
		int height = getintFromfloat(mNodeHeight + 30*mDensity);
		setMeasuredDimension(mTotalWidth, height);	
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		if (0 == childCount) {
			super.onLayout(changed, l, t, r, b);
		} else {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				switch(i) {
				case 0:
					// Starts at the centre of the first avatar (90 in the example) and ends at
					// 372, which is the centre of the avatar at index 3.
					l = getintFromfloat(mNodeWidth/2.0f);
					t = mNodeHeight - paddingTopNode;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 1:
					// Mirrors connector 0 from the right edge: 1080 - 282 - 90 = 708, ending at
					// 990, the centre of the last avatar.
					l = getintFromfloat(mTotalWidth - mBranchWidth - 0.5f * mNodeWidth);
					t = mNodeHeight - paddingTopNode;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 2:
					l = 0;
					t = 0;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 3:
					l = mBranchWidth;
					t = 0;				
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 4:
					l = getintFromfloat(mTotalWidth - mBranchWidth - mNodeWidth);
					t = 0;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 5:
					l = mTotalWidth - mNodeWidth;
					t = 0;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				default:
					// A seventh or later child hands the layout to FrameLayout and stops; the
					// earlier children have already been placed by then.
					super.onLayout(changed, l, t, r, b);
					return;
				}
			}
		}

	}
	
	
	/**
	 * Truncates toward zero, the same as an int cast.
	 */
	private int getintFromfloat(float temp) {
		Float tFloat = new Float(temp);
		return tFloat.intValue();
	}
}
