/*
 * Stacks two child layers in one box. The buttons layer decides the size, the text-input layer is
 * measured to exactly that size, and both are laid out over the full bounds. The layers are looked
 * up by id on the first measure, so both must exist in the inflated layout by then.
 */
package cn.bridaren.shuidi.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;

public class ViewCommentToobar extends FrameLayout {
	private View rightContainer;
	private View leftContainer;
	
	public ViewCommentToobar(Context context) {
		super(context);
		initChildren();
	}
	
	public ViewCommentToobar(Context c, AttributeSet attrs) {
		super(c, attrs);
		initChildren();
	}
	
	public ViewCommentToobar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initChildren();
	}
	
	private void initChildren()
	{
		
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int w = right - left;
		int h = bottom - top;
		
		// Both layers get the same bounds starting at 0,0, so they overlap completely.
		rightContainer.layout(0, 0, w, h);
		leftContainer.layout(0, 0, w, h);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The lookup is deferred to measure because children are not yet added while the
		// constructors run during inflation.
		if(rightContainer == null)
		{
			leftContainer = findViewById(R.id.media_comment_text_input_layer);
			rightContainer = findViewById(R.id.media_comment_buttons_layer);
		}
		
		// The buttons layer sets the size, so the text layer must fit within it; the text
		// layer is measured to exactly that size below.
		rightContainer.measure(widthMeasureSpec, heightMeasureSpec);
		int w = rightContainer.getMeasuredWidth();
		int h = rightContainer.getMeasuredHeight();
		
		// EXACTLY forces the text layer to the buttons layer's measured size, whatever its own
		// layout parameters ask for.
		int widthSize = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
		int heightSize = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		leftContainer.measure(widthSize, heightSize);
		
		setMeasuredDimension(w, h);
	}

}
