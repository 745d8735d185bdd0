/*
 * Arranges three children as a branch above two pictures: child 0 is a connector of fixed height
 * centred across the top, and children 1 and 2 sit side by side beneath it. onMeasure works out
 * the connector width from the picture width and stores the sizes in fields. onLayout then reads
 * those fields, so it relies on a measure pass having run first.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutTwoBaby extends LinearLayout {
	private int mHeightExceptBranch;
	private int mTotalWidth;
	private int branchWidth;
	private float mUnitExtraWidth;
	/**
	 * Number of equal units that the spare width (total minus two picture widths) is split into;
	 * twelve of them are subtracted from the branch width below.
	 */
	private final int mShares = 13;
	private int mPicWidth;
	/**
	 * Height of child 0 and the top offset of both pictures, passed to MeasureSpec as raw pixels.
	 */
	private int mBranchHeight = 28;

	public LinearLayoutTwoBaby(Context context) {
		super(context);
	}

	public LinearLayoutTwoBaby(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutTwoBaby(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Children from index 1 on are measured with the parent's own specs, and each overwrites
		// the picture width and height, so the last child's size wins.
		for (int i = 0; i < getChildCount(); i++) {
			View vChild = getChildAt(i);
			if (i > 0) {
				measureChild(vChild, widthMeasureSpec, heightMeasureSpec);
				mPicWidth = vChild.getMeasuredWidth();
				mHeightExceptBranch = vChild.getMeasuredHeight();
			}
		}
		// The division is done on ints before it is stored in the float, so the fraction is
		// dropped: total 1080 and picture 400 give 280 / 13 = 21.
		mUnitExtraWidth = (mTotalWidth - mPicWidth * 2) / mShares;
		View vFirst = getChildAt(0);
		// With the numbers above: 1080 - 21 * 12 - 400 = 428.
		float branchWidthFloat = mTotalWidth - mUnitExtraWidth * 12 - mPicWidth;
		branchWidth = getintFromfloat(branchWidthFloat);
		// An odd width is bumped up by one so that half of it is a whole number.
		int mod = branchWidth % 2;
		if (mod == 1) {
			branchWidth++;
		}
		final int widthSpec = MeasureSpec.makeMeasureSpec(branchWidth,
				MeasureSpec.EXACTLY);
		final int heightSpec = MeasureSpec.makeMeasureSpec(mBranchHeight,
				MeasureSpec.EXACTLY);
		vFirst.measure(widthSpec, heightSpec);
		setMeasuredDimension(mTotalWidth, mHeightExceptBranch + mBranchHeight);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = this.getChildCount();
		if (childCount == 0) {
			super.onLayout(changed, l, t, r, b);
		} else {
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				switch (i) {
				case 0:
					// Centres the branch: (1080 - 428) / 2 = 326, so it spans 326 to 754.
					l = getintFromfloat(0.5f * mTotalWidth - 0.5f * branchWidth);
					t = 0;
					child.layout(l, t, l + child.getMeasuredWidth(), t
							+ child.getMeasuredHeight());
					break;
				case 1:
					// Left picture at (1080 - 428 - 400) / 2 = 126, so its centre is 326, the
					// branch's left end.
					l = getintFromfloat((mTotalWidth - branchWidth - mPicWidth) * 0.5f);
					t = mBranchHeight;
					child.layout(l, t, l + child.getMeasuredWidth(), t
							+ child.getMeasuredHeight());
					break;
				case 2:
					// Right picture at (1080 + 428 - 400) / 2 = 554, so its centre is 754, the
					// branch's right end.
					l = getintFromfloat((mTotalWidth + branchWidth - mPicWidth) * 0.5f);
					t = mBranchHeight;
					child.layout(l, t, l + child.getMeasuredWidth(), t
							+ child.getMeasuredHeight());
					break;
				default:
					super.onLayout(changed, l, t, r, b);
					return;
				}
			}
		}
	}

	/**
	 * Float.intValue truncates toward zero, the same as an (int) cast.
	 */
	private int getintFromfloat(float temp) {
		Float i = temp;
		return i.intValue();
	}
}
