/*
 * Lays out a branch view across the top and three pictures of equal size in a row beneath it.
 * onMeasure takes the last measured child's size as the picture size, sizes the branch from
 * leftover width split into eight units, and fixes the branch height at 28 pixels. onLayout
 * centres the branch, puts the outer pictures' centres on its ends, and centres the middle
 * picture. A fifth child hands the whole layout to LinearLayout's own pass.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *  |     |   <br>
 *  |     |   <br>
 * <br>
 * <br>
 *    |     |  |     |<br>
 *    |     |  |     |<br>
 *    ||||||   ||||||
 */
public class LinearLayoutThreeBaby extends LinearLayout{
	private final int mShares = 8;
	private int mTotalWidth;
	private int mPicWidth;
	private float mUnitExtraWidth;
	private int mHeightExceptBranch;
	private int branchWidth;
	/**
	 * This is raw pixels, not scaled by density. It sets both the branch height and the pictures'
	 * top offset.
	 */
	private int mBranchHeight = 28;//a even num
	
	public LinearLayoutThreeBaby(Context context) {
		super(context);
	}

	public LinearLayoutThreeBaby(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LinearLayoutThreeBaby(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		View selfDrawChild;
		for(int index = 0; index < getChildCount(); ++index){
			selfDrawChild = getChildAt(index);
			if(index > 0){
				measureChild(selfDrawChild, widthMeasureSpec, heightMeasureSpec);
				mPicWidth = selfDrawChild.getMeasuredWidth();
				mHeightExceptBranch = selfDrawChild.getMeasuredHeight();
			}
		}
		// Integer division drops any fraction. Example: width 1080 and picture width 200 give
		// (1080 − 600) / 8 = 60.
		mUnitExtraWidth = (mTotalWidth - mPicWidth * 3) / mShares;
		
		//branch's width & height
		View branch = getChildAt(0);
		// Example: 1080 − 360 − 200 = 520. This width is the distance between the centres of the
		// two outer pictures.
		branchWidth = getintFromfloat(mTotalWidth - 6 * mUnitExtraWidth - mPicWidth);
		if(branchWidth % 2 == 1){
			++branchWidth;//the bitmap which drawn on branchView is even!
		}
		int widthMeasureSpecBranch = MeasureSpec.makeMeasureSpec(branchWidth,MeasureSpec.EXACTLY);
		int heightMeasureSpecBranch = MeasureSpec.makeMeasureSpec(mBranchHeight,MeasureSpec.EXACTLY);
		branch.measure(widthMeasureSpecBranch,heightMeasureSpecBranch);
		
		// The total height is the picture height plus the fixed branch height.
		setMeasuredDimension(mTotalWidth, mHeightExceptBranch + mBranchHeight);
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
					l = getintFromfloat(mTotalWidth * 0.5f - branchWidth * 0.5f);
					t = 0;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 1:
					// Example: (1080 − 520 − 200) / 2 = 180, which puts this picture's centre at
					// 280, the branch's left end.
					l = getintFromfloat((mTotalWidth - branchWidth - mPicWidth) * 0.5f);
					t = mBranchHeight;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 2:
					// Example: 440, which centres the middle picture at 540.
					l = getintFromfloat((mTotalWidth - mPicWidth) * 0.5f);
					t = mBranchHeight;
					selfDrawChild.layout(l, t, l + selfDrawChild.getMeasuredWidth(), t + selfDrawChild.getMeasuredHeight());
				break;
				
				case 3:
					// Example: (1080 + 520 − 200) / 2 = 700, which puts this picture's centre at
					// 800, the branch's right end.
					l = getintFromfloat((mTotalWidth + branchWidth - mPicWidth) * 0.5f);
					t = mBranchHeight;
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
