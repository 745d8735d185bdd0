package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, where its parent leaves its height open (inside a ScrollView), takes the height
 * of all its rows instead of one.
 */
public class ListViewFixed extends ListView {

    public ListViewFixed(Context context) {
        super(context);
    }

    public ListViewFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewFixed(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an open height (as inside a ScrollView) is replaced, because a ListView would
        // otherwise measure one row. The size fits in the 30 bits MeasureSpec allows, and AT_MOST
        // makes the list measure all of its rows.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
