/*
 * Places two same-sized pictures side by side under one connector child at the top, and the
 * connector spans from one picture's centre to the other's. onMeasure fills the picture size and
 * connector width fields, and onLayout reads them to position child 0 (the connector) and children
 * 1 and 2 (the pictures), so measuring has to come first.
 */
package cn.bridaren.shuidi.ui.main.relationship;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutTwoBaby extends LinearLayout{

	private final int mShares = 13; 
	
	private int mPicWidth;//树枝以下部分头像的宽度
	private int mTotalWidth;//View的总宽度
	private float mUnitExtraWidth;//多出来的一份平均宽度
	private int branchWidth;//两个树枝的宽度
	private int mHeightExceptBranch;
	/**
	 * Raw pixels, not scaled by density; the pictures are placed this far down.
	 */
	private int mBranchHeight = 28;
	public final static String test = "TEST";
	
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

		
		//总宽度
		mTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		//测量子view
		for (int i = 0; i<getChildCount(); i++) {
			View child = getChildAt(i);
			
			if (i>0) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
				mPicWidth = child.getMeasuredWidth();
				mHeightExceptBranch = child.getMeasuredHeight();
			}
		}
		
		//算出来的额外的宽度平均分成13等份
		mUnitExtraWidth = (mTotalWidth - mPicWidth*2)/(mShares);
		
		//测量树枝view
		View vFirst = getChildAt(0);
		
		// 1080 - 12*52 - 200 = 256, which sets how far apart the two picture centres end up.
		branchWidth = (int)(mTotalWidth-12*mUnitExtraWidth-mPicWidth);
		// An even width keeps half the connector a whole number of pixels when it is centred.
		if (branchWidth%2 == 1) branchWidth++;//保证是偶数
		
		int widthLinearLayout = MeasureSpec.makeMeasureSpec(branchWidth, MeasureSpec.EXACTLY);
		int heightLinearLayout = MeasureSpec.makeMeasureSpec(mBranchHeight, MeasureSpec.EXACTLY);
		vFirst.measure(widthLinearLayout, heightLinearLayout);
		
		//整个被测View的高度
		int height = mHeightExceptBranch + mBranchHeight;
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
					// Centred: 540 - 128 = 412, spanning 412 to 668.
					l = getintFromfloat(mTotalWidth*0.5f-branchWidth*0.5f);
					t = 0;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 1:
					// (1080 - 256 - 200)/2 = 312, so this picture's centre is 412.
					l = getintFromfloat((mTotalWidth - branchWidth - mPicWidth)*0.5f);
					t = mBranchHeight;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				case 2:
					// (1080 + 256 - 200)/2 = 568, so this picture's centre is 668.
					l = getintFromfloat((mTotalWidth + branchWidth - mPicWidth)*0.5f);
					t = mBranchHeight;
					child.layout(l, t, l+child.getMeasuredWidth(), t+child.getMeasuredHeight());
					break;
				default:
					// A fourth or later child hands the layout to LinearLayout and stops.
					super.onLayout(changed, l, t, r, b);
					return;
				}
			}
		}

	}
	
	
	private int getintFromfloat(float temp) {
		Float tFloat = new Float(temp);
		return tFloat.intValue();
	}
}
