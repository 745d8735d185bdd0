/*
 * Lays out a connector line and two parent nodes so the nodes sit centred over the two ends of the
 * line, which is centred horizontally in the row. onMeasure sizes the line from the available
 * width and the screen density and stores the sizes, and onLayout places the three children from
 * those stored sizes.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutFathers extends LinearLayout{

	private int mTotalWidth;
	private int mNodeWidth;
	private int mBranchWidth;
	private int mNodeHeight;
	private int mBranchHeight;
	private float mDensity;
	private int paddingTopNode;
	private float mUnitExtraGrandpaWidth;
	
	/**
	 * The width left over after 224 dp (four times the 56 in sGrandpaNodeWidth) is split into this
	 * many shares.
	 */
	private final int mShares = 7;
	public LinearLayoutFathers(Context context) {
		super(context);
		this.mDensity = getResources().getDisplayMetrics().density;
		// A 6 dp overlap between the line and the nodes, truncated to whole pixels.
		this.paddingTopNode = this.getintFromfloat(this.mDensity * 6);
	}
	public LinearLayoutFathers(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mDensity = getResources().getDisplayMetrics().density;
		this.paddingTopNode = this.getintFromfloat(this.mDensity * 6);
	}
	public LinearLayoutFathers(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.mDensity = getResources().getDisplayMetrics().density;
		this.paddingTopNode = this.getintFromfloat(this.mDensity * 6);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 子视图0为分支连线，其余为节点
		for (int index = 0; index < getChildCount(); ++index) {
			View child = this.getChildAt(index);
			if (index >= 1) {
				// Node size is taken from the last measured node, so both nodes are treated as
				// having one size.
				this.measureChild(child, widthMeasureSpec, heightMeasureSpec);
				mNodeWidth = child.getMeasuredWidth();
				mNodeHeight = child.getMeasuredHeight();
			}
		}
		mTotalWidth = this.getintFromfloat(MeasureSpec.getSize(widthMeasureSpec));
		// Example at density 2 and 1080 px: (1080 − 448) / 7 ≈ 90.29 px per share.
		mUnitExtraGrandpaWidth = (mTotalWidth - 224.0f * this.mDensity) / mShares;
		
		View vFirst = this.getChildAt(0);
		// Continuing the example: 1080 − 224 − 2 × 90.29 ≈ 675.43, truncated to 675 and raised to
		// an even 676, so the line splits into two whole-pixel halves around the centre.
		mBranchWidth = this.getintFromfloat(mTotalWidth - 112.0f * mDensity - 2 * mUnitExtraGrandpaWidth);
		if(mBranchWidth % 2 == 1){
			mBranchWidth += 1;
		}
		// The 28 is subtracted in raw pixels, not scaled by density; at density 2 with 12 px of
		// padding this gives 60 + 12 − 28 = 44.
		mBranchHeight = this.getintFromfloat(this.mDensity * 30.0f + this.paddingTopNode - 28.0f);
		int wSpec = MeasureSpec.makeMeasureSpec(mBranchWidth, MeasureSpec.EXACTLY);
		int hSpec = MeasureSpec.makeMeasureSpec(mBranchHeight, MeasureSpec.EXACTLY);
		vFirst.measure(wSpec, hSpec);
		
		int height = this.getintFromfloat(mNodeHeight + this.mDensity * 30.0f);
		// The row is the node height plus 30 dp, less the same unscaled 28 px.
		this.setMeasuredDimension(mTotalWidth,  height - 28);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = this.getChildCount();
		if (count == 0) {
			super.onLayout(changed, l, t, r, b);
		} else{
			for (int i = 0; i < count; ++i) {
				View child = this.getChildAt(i);
				switch (i) {
				case 0:
					l = getintFromfloat(0.5f * mTotalWidth - 0.5f * mBranchWidth);
					// The top of the line sits paddingTopNode above the bottom of the nodes, so
					// the two overlap.
					t = getintFromfloat(mNodeHeight - this.paddingTopNode);
					child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
					break;
				case 1:
					// Centres each node on one end of the line; with a 1080 px row, a 676 px line
					// and 112 px nodes, the nodes start at x = 146 and x = 822.
					l = getintFromfloat(0.5f * mTotalWidth - 0.5f * mBranchWidth - 0.5f * mNodeWidth);
					t = getintFromfloat(0);
					child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
					break;
				case 2:
					l = getintFromfloat(0.5f * mTotalWidth + 0.5f * mBranchWidth - 0.5f * mNodeWidth);
					t = getintFromfloat(0);
					child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
					break;
				default:
					super.onLayout(changed, l, t, r, b);
					return;
				}
			}
		}
	}
	/**
	 * Truncates toward zero like an int cast, e.g. 675.43 becomes 675 and −0.5 becomes 0.
	 */
	private int getintFromfloat(float temp){
		Float number = new Float(temp);
		return number.intValue();
	}
}
