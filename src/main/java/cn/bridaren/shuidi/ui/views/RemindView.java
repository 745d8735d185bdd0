/*
 * Badge that draws an inflated background behind a centered white label. Its width grows with the
 * label text but never drops below a minimum taken from dimens, and its height is a fixed dimen.
 * onMeasure sizes the label first and then the background at the final size, and onLayout
 * stretches the background and centers the label inside it.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

public class RemindView extends FrameLayout {

    public RemindView(Context context) {
        super(context);
        initViews(context);
    }

    public RemindView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RemindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private LinearLayout container;
    private TextView label;
    /**
     * Minimum width and fixed height in pixels, read from dimens once at construction.
     */
    private int h, w;

    private void initViews(Context context) {
        w = (int) getResources().getDimension(R.dimen.remindview_min_w);
        h = (int) getResources().getDimension(R.dimen.remindview_h);
        //绘制背景
        container = new LinearLayout(context);
        LayoutInflater.from(context).inflate(R.layout.text_view_background, container, true);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(container, lp);
        //绘制label
        label = new TextView(context);
        // Horizontal padding goes on both sides and vertical padding only at the bottom, with none
        // at the top.
        int hp = (int) getResources().getDimension(R.dimen.remindview_hpadding);
        int vp = (int) getResources().getDimension(R.dimen.remindview_vpadding);
        label.setPadding(hp, 0, hp, vp);
        label.setTextColor(0xffffffff);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(label, lp);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // These local w and h are the laid-out size and shadow the dimension fields.
        int w = right - left;
        int h = bottom - top;
        container.layout(0, 0, w, h);
        // Centering uses integer division, so an odd leftover pixel ends up on the right or bottom
        // side.
        int l = (w - label.getMeasuredWidth()) / 2;
        int t = (h - label.getMeasuredHeight()) / 2;
        label.layout(l, t, l + label.getMeasuredWidth(), t + label.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightM = MeasureSpec.getMode(heightMeasureSpec);
        final int widthM = MeasureSpec.getMode(widthMeasureSpec);
        // The label is measured first, limited to the available size, because the badge width
        // depends on it.
        label.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int w_r = label.getMeasuredWidth();
        // The width is the larger of the label width and the minimum. For example, a 20 px label
        // with a 30 px minimum gives 30.
        w_r = w_r < w ? w : w_r;
        container.measure(MeasureSpec.makeMeasureSpec(w_r, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        // resolveSize lets a parent's EXACTLY or AT_MOST spec override the computed size.
        setMeasuredDimension(resolveSize(w_r, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    public void setText(String text) {
        // Null or empty text makes the badge INVISIBLE, which keeps its space, and leaves the old
        // label text in place.
        if (text == null || text.length() == 0)
            setVisibility(View.INVISIBLE);
        else {
            label.setText(text);
            setVisibility(View.VISIBLE);
            // New text can change the width, so a layout pass is requested, not just a redraw.
            this.requestLayout();
            this.invalidate();
        }
    }
}
