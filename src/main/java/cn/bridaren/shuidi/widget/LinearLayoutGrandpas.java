/*
 * Places four node views in a row along the top and two branch views beneath them; each branch
 * joins one pair of nodes. onMeasure measures the children from index 2 on, keeps the last one's
 * size, and sizes both branches from the leftover width split into seven units. onLayout reads
 * those fields and places each child by its index: 0 and 1 are the branches, 2 to 5 are the nodes.
 * A seventh child hands the whole layout to FrameLayout's own pass.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * <li>
 * Build a FrameLayout that looks like this <br> 
 *      d1   d2        d3   d4   <br>
 *      |    |        |    |    <br>
 *    /----\    /----\    /----\<br>
 *    |    |    |    |    |    |<br>
 *    |    |    |no  |    |    |<br>
 *    |    |    |branch   |    |<br>
 *    ||||||    ||||||    ||||||<p>
 * 
 */
public class LinearLayoutGrandpas extends  FrameLayout{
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
	private float mUnitExtraWidth = 0;
	public static final int sTreeSpaceVerticalIndp = 30;
	/**
	 * 分枝的空间高度<br>
	 *    
	 *    |     |   <br>
	 *    |-----|  <br>
	 *     <p>
	 */
	private int mBranchHeight;
	
	
	public LinearLayoutGrandpas(Context context) {
		super(context);
		mDensity = getResources().getDisplayMetrics().density;
        paddingTopNode = getintFromfloat(mDensity * 6);
	}
	
	public LinearLayoutGrandpas(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		mDensity = getResources().getDisplayMetrics().density;
	    paddingTopNode = getintFromfloat(mDensity * 6);
	}
	
	public LinearLayoutGrandpas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
	    paddingTopNode = getintFromfloat(mDensity * 6);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		View selfDrawChild;
		for(int index = 0; index < getChildCount(); ++index){
			selfDrawChild = getChildAt(index);
			if(index >= 2){
				measureChild(selfDrawChild, widthMeasureSpec, heightMeasureSpec);
				mNodeWidth = selfDrawChild.getMeasuredWidth();
				mNodeHeight = selfDrawChild.getMeasuredHeight();
			}
		}
		mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division runs before the result is stored in the float, so the fraction is lost.
		// Example: width 1080 and node width 112 give 632 / 7 = 90.
		mUnitExtraWidth = (mTotalWidth - mNodeWidth * 4) / mShares;
		
		//branch's width & height
		View branch = getChildAt(0);
		View branch2 = getChildAt(1);
		// A branch spans one node width plus two units. Example: 112 + 180 = 292, which is exactly
		// the distance between the centres of the paired nodes.
		mBranchWidth = getintFromfloat(mNodeWidth + 2 * mUnitExtraWidth);
		// Unlike in LinearLayoutFathers, there is no 28 px reduction here. Example: at density 2,
		// 60 + 12 = 72.
		mBranchHeight = getintFromfloat((sTreeSpaceVerticalIndp * mDensity) + paddingTopNode);
		int widthMeasureSpecBranch = MeasureSpec.makeMeasureSpec(mBranchWidth,MeasureSpec.EXACTLY);
		int heightMeasureSpecBranch = MeasureSpec.makeMeasureSpec(mBranchHeight,MeasureSpec.EXACTLY);
		branch.measure(widthMeasureSpecBranch,heightMeasureSpecBranch);
		branch2.measure(widthMeasureSpecBranch,heightMeasureSpecBranch);
		
		// Example: a node height of 100 at density 2 gives 160. The branches start at 100 − 12 =
		// 88 and end at 88 + 72 = 160, flush with the bottom.
		int height = getintFromfloat(mNodeHeight + (sTreeSpaceVerticalIndp * mDensity));
		setMeasuredDimension(mTotalWidth, height);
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
					// The first branch starts at the first node's centre. In the example that is
					// 56, so it reaches to 348.
					l = getintFromfloat((mNodeWidth / 2f));
					t	= mNodeHeight - paddingTopNode;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 1:
					// The second branch ends at the last node's centre. Example: 1080 − 292 − 56 =
					// 732, reaching to 1024.
					l = getintFromfloat((mTotalWidth - mBranchWidth - 0.5f * mNodeWidth));
					t = mNodeHeight - paddingTopNode;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 2:
					l = getintFromfloat(0);
					t = getintFromfloat((0 * mBranchHeight));
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 3:
					// The second node starts at the branch width, so its centre (292 + 56 = 348)
					// meets the first branch's right end.
					l = getintFromfloat((1 * mBranchWidth));
					t = getintFromfloat(0);
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 4:
					// The third node sits at 1080 − 292 − 112 = 676, with its centre at 732 on the
					// second branch's left end. This leaves roughly three units between the middle
					// nodes.
					l = getintFromfloat((mTotalWidth - mBranchWidth - mNodeWidth));
					t = getintFromfloat(0);
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 5:
					l = mTotalWidth - mNodeWidth;
					t = getintFromfloat(0);
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				default:
					super.onLayout(changed, l, t, r, b);
				return;
			}//switch()
		}//for i : sum
	}
	
	private int getintFromfloat(final float temp){
		Float number = Float.valueOf(temp);
		return number.intValue();
	}
}
