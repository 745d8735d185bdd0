// Stand-in for the ViewFlow library (org.taptwo.android.widget, not served): a horizontal pager
// that shows one adapter view at a time; a horizontal swipe moves to the next or previous page.
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Extends FrameLayout and holds only the shown page's view, unlike the library's AdapterView,
 * which lays out neighbouring pages and scrolls between them.
 */
public class ViewFlow extends FrameLayout {
    private Adapter adapter;
    private FlowIndicator indicator;
    private int position;
    private View current;
    private float downX;
    private int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showPosition(position);
        }
    };

    public ViewFlow(Context context) {
        super(context);
        init(context);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showPosition(initialPosition);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        this.indicator = indicator;
        indicator.setViewFlow(this);
    }

    public int getSelectedItemPosition() {
        return position;
    }

    public void setSelection(int position) {
        showPosition(position);
    }

    private void showPosition(int pos) {
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            current = null;
            return;
        }
        pos = Math.max(0, Math.min(pos, adapter.getCount() - 1));
        View recycled = current;
        removeAllViews();
        current = adapter.getView(pos, recycled, this);
        addView(current, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        position = pos;
        if (indicator != null) {
            indicator.onSwitched(current, position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            // The page swaps at once on release, with no drag or scroll animation as in the
            // library.
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (dx < -touchSlop) {
                    showPosition(position + 1);
                } else if (dx > touchSlop) {
                    showPosition(position - 1);
                }
                return true;
        }
        return true;
    }
}
