/*
 * Frame that takes the size of its content child and stretches both that child and a background
 * child over the whole area. The two children are looked up by id during the first measure pass,
 * which layout relies on.
 */
package cn.bridaren.shuidi.ui.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ViewRecordEditToolBar extends FrameLayout
{
  private View barContent;
  private View barBackground;

  public ViewRecordEditToolBar(Context context)
  {
    super(context);
    initViews();
  }

  public ViewRecordEditToolBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public ViewRecordEditToolBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  private void initViews() {
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);

    int w = right - left;
    int h = bottom - top;

    this.barContent.layout(0, 0, w, h);
    this.barBackground.layout(0, 0, w, h);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // Looked up here rather than in the constructors, because children inflated from layout XML
    // are not attached yet when those run.
    if (this.barContent == null) {
      this.barBackground = findViewById(2131230810);
      this.barContent = findViewById(2131230811);
    }

    // The content gets this view's specs unchanged, and its measured size becomes the bar's size,
    // e.g. content of 480 by 96 makes the bar 480 by 96.
    this.barContent.measure(widthMeasureSpec, heightMeasureSpec);
    int w = this.barContent.getMeasuredWidth();
    int h = this.barContent.getMeasuredHeight();

    View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
    setMeasuredDimension(w, h);
  }
}
