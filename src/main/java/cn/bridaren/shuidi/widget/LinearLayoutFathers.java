/*
 * Places three children. Child 0 is a branch view stretched across the middle. Children 1 and 2
 * are node views on top, centred over the branch's two ends. onMeasure stores the node size and
 * branch size in fields that onLayout reads, so layout depends on a prior measure pass. A fourth
 * child hands the whole layout to LinearLayout's own pass, which repositions every child.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Build a linearLayout that looks like this <br>
 *    d1                d3    <br>
 *   /----\    /-----------\<br>
 *   |    |    |           |<br>
 *   |    |    |           |<br>
 *   ||||||    ||||||||||||<p>
 * 
 */
public class LinearLayoutFathers extends LinearLayout{
	/**
	 * The width left over after four 56dp grandparent node widths is split into this many equal
	 * units.
	 */
	private final int mShares = 7;
	
	private float mDensity = 0;
	private int mBranchWidth;
	private int mNodeWidth;
	private int mNodeHeight;
	/**
	 * 标准padding = 6; <br>
	 * realPadding = D * padding
	 */
	private int paddingTopNode;

	/**
	 * 总宽度
	 */
	private int mTotalWidth = 0;
	/**
	 * 均分的额外宽度
	 */
	private float mUnitExtraGrandpaWidth = 0;
	/**
	 * 祖父节点宽度，单位 dp
	 */
	public static final int sGrandpaNodeWidth = 56;
	public static final int sTreeSpaceVerticalIndp = 30;
	/**
	 * 分枝的空间高度<br>
	 *    
	 *    |____    ____|  <br>
	 *    |    \  /    | <br>
	 *     <p>
	 */
	private int mBranchHeight;
	

	public LinearLayoutFathers(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
		paddingTopNode = getintFromfloat(6 * mDensity);
	}

	public LinearLayoutFathers(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		paddingTopNode = getintFromfloat(6 * mDensity);
	}
	
	public LinearLayoutFathers(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
		paddingTopNode = getintFromfloat(6 * mDensity);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		View selfDrawChild;
		// Only children from index 1 on are measured here. The node size ends up as the last
		// measured child's size, so the nodes are expected to be the same size.
		for(int index = 0; index < getChildCount(); ++index){
			selfDrawChild = getChildAt(index);
			if(index >= 1){
				measureChild(selfDrawChild, widthMeasureSpec, heightMeasureSpec);
				mNodeWidth = selfDrawChild.getMeasuredWidth();
				mNodeHeight = selfDrawChild.getMeasuredHeight();
			}
		}
		mTotalWidth = getintFromfloat(MeasureSpec.getSize(widthMeasureSpec));
		// Example: density 2 and a width of 1080 give (1080 − 448) / 7 ≈ 90.29 px per unit.
		mUnitExtraGrandpaWidth = (mTotalWidth - (4 * sGrandpaNodeWidth) * mDensity) / mShares;
		
		//branch's width & height
		selfDrawChild = getChildAt(0);
		// The branch gets the total width minus two grandparent node widths and two units.
		// Example: 1080 − 224 − 180.57 = 675.43, which becomes 675 and is then bumped to 676.
		mBranchWidth = getintFromfloat(mTotalWidth - ((2 * sGrandpaNodeWidth) * mDensity) - (2 * mUnitExtraGrandpaWidth));
		// Rounding an odd width up keeps mBranchWidth * 0.5 whole when it is used for centring in
		// onLayout.
		if(mBranchWidth % 2 == 1){
			++mBranchWidth;//the bitmap which drawn on branchView is even!
		}
		// The height is 30dp plus the top padding, minus 28 raw pixels. Example: at density 2, 60
		// + 12 − 28 = 44.
		mBranchHeight = getintFromfloat((sTreeSpaceVerticalIndp * mDensity) + paddingTopNode - 28);
		int widthMeasureSpecBranch = MeasureSpec.makeMeasureSpec(mBranchWidth,MeasureSpec.EXACTLY);
		int heightMeasureSpecBranch = MeasureSpec.makeMeasureSpec(mBranchHeight,MeasureSpec.EXACTLY);
		selfDrawChild.measure(widthMeasureSpecBranch,heightMeasureSpecBranch);
		
		int height = getintFromfloat(mNodeHeight + (sTreeSpaceVerticalIndp * mDensity));
		// The same 28 pixels are taken off the total height. Example: a node height of 100 at
		// density 2 gives 100 + 60 − 28 = 132.
		setMeasuredDimension(mTotalWidth, height - 28);
	}
	
	@Override
	protected void onLayout(final boolean changed, int l, int t, int r, int b) {
		final int sum = getChildCount();
		if(sum == 0){
			super.onLayout(changed, l, t, r, b);
			return ;
		}
		
		View selfDrawChild;
		for(int i = 0; i < sum; ++i){
			selfDrawChild = getChildAt(i);
			switch(i){
				case 0:
					// The branch is centred horizontally. It starts paddingTopNode above the
					// nodes' bottom edge, so it overlaps them slightly.
					l = getintFromfloat((mTotalWidth * 0.5f - mBranchWidth * 0.5f));
					t	= getintFromfloat(mNodeHeight - paddingTopNode);
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				case 1:
					// The left node's centre falls on the branch's left end. The right node below
					// mirrors this on the right end.
					l = getintFromfloat((mTotalWidth * 0.5f - mBranchWidth * 0.5f - mNodeWidth * 0.5f));
					t = 0;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				case 2:
					l = getintFromfloat((mTotalWidth * 0.5f + mBranchWidth * 0.5f - mNodeWidth * 0.5f));
					t = 0;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				default:
					super.onLayout(changed, l, t, r, b);
				return;
			}//switch()
		}//for i : sum
	}
	
	/**
	 * Truncates toward zero, the same as an (int) cast.
	 */
	private int getintFromfloat(final float temp){
		Float number = Float.valueOf(temp);
		return number.intValue();
	}
}
