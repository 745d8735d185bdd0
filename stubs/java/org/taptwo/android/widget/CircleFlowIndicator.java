// Stand-in for the ViewFlow library (org.taptwo.android.widget, not served): a row of circles, one
// per page of its ViewFlow, the current page filled.
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View implements FlowIndicator {
    /**
     * Radius, spacing and the white colour are fixed here, while the library reads its circle
     * sizes and colours from XML attributes.
     */
    private static final int kRadius = 8;
    private static final int kSpace = 12;

    private ViewFlow viewFlow;
    private int current;
    private boolean autoFade = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleFlowIndicator(Context context) {
        super(context);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** When on, the indicator hides a while after each page switch; when off it stays visible. */
    public void setAutoFade(boolean autoFade) {
        this.autoFade = autoFade;
        if (!autoFade) {
            setVisibility(VISIBLE);
        }
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        viewFlow = view;
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        current = position;
        setVisibility(VISIBLE);
        if (autoFade) {
            removeCallbacks(fade);
            postDelayed(fade, 1500);
        }
        invalidate();
    }

    private final Runnable fade = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    private int count() {
        return viewFlow == null || viewFlow.getAdapter() == null ? 0 : viewFlow.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = count();
        int w = n == 0 ? 0 : n * 2 * kRadius + (n - 1) * kSpace + getPaddingLeft() + getPaddingRight();
        int h = 2 * kRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        for (int i = 0; i != n; ++i) {
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            float cx = getPaddingLeft() + kRadius + i * (2 * kRadius + kSpace);
            canvas.drawCircle(cx, getPaddingTop() + kRadius, kRadius, paint);
        }
    }
}
