/*
 * Shows a horizontal strip of wave images that scrolls left one step at a time. Measuring splits
 * the width into nine equal columns with a fixed height, and it holds one more image than fits, so
 * the right edge stays filled as the strip shifts. Each move slides every child left; once the
 * leftmost child is fully out of view, it is removed and a new image picked by the caller's index
 * is appended on the right. resetData puts back the flat starting images, but only if a move has
 * happened since the last reset.
 */
package cn.bridaren.shuidi.ui.data.sound_record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;

public class WaveViewGroup extends ViewGroup {
    /**
     * Used only as a flag: a nonzero value means the strip has moved since it was last reset.
     */
    private int currentMoveDis = 0;// current move distance
    /**
     * Number of visible columns; addOriginalViews creates waveCount + 1 children.
     */
    private static final int waveCount = 9;
    private int moveDistance;//every image move distance
    private int wave_view_group_height;//height of wave view group

    public WaveViewGroup(Context context) {
        super(context);

        init();
    }

    //reset data
    public void resetData() {
        // With no move since the last reset, the children are still the original flat images, so
        // rebuilding is skipped.
        if (currentMoveDis != 0) {
            currentMoveDis = 0;
            removeAllViews();
            addOriginalViews();
        }
    }

    private void addOriginalViews() {
        for (int i = 0; i < waveCount + 1; i++) {
            ImageView child = new ImageView(getContext());
            child.setImageResource(R.drawable.wave_0);
            child.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(child);
        }
    }

    public WaveViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WaveViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        wave_view_group_height = getResources().getDimensionPixelSize(R.dimen.wave_view_group_height);
        moveDistance = getResources().getDimensionPixelSize(R.dimen.wave_view_group_child_move_distance);
        addOriginalViews();
    }

    // move one image  to left
    public void move(int indexOfImage) {
        // Grows by moveDistance on every call and goes back to zero only in resetData.
        currentMoveDis += moveDistance;
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            // Shifts children directly with layout instead of requesting a new layout; a later
            // full layout pass puts each child back at index × width.
            child.layout(left - moveDistance, top, right - moveDistance, bottom);
        }
        invalidate();
        //最左边的view移动到不可见时，删除最左边的vew,并且添加新的view在右边
        View childAt0 = getChildAt(0);
        int right0 = childAt0.getRight();
        // Example with 40 px children and a 10 px step: the first child's right edge is 30, 20,
        // 10, 0 and then -10, so it is recycled on the fifth move, when no part of it is visible.
        if (right0 < 0) {
            removeViewAt(0);
            ImageView newChild = new ImageView(getContext());
            newChild.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Only 0 to 8 set an image; any other index appends a child with no image.
            switch (indexOfImage) {
                case 0:
                    newChild.setImageResource(R.drawable.wave_0);
                    break;
                case 1:
                    newChild.setImageResource(R.drawable.wave_1);
                    break;
                case 2:
                    newChild.setImageResource(R.drawable.wave_2);
                    break;
                case 3:
                    newChild.setImageResource(R.drawable.wave_3);
                    break;
                case 4:
                    newChild.setImageResource(R.drawable.wave_4);
                    break;
                case 5:
                    newChild.setImageResource(R.drawable.wave_5);
                    break;
                case 6:
                    newChild.setImageResource(R.drawable.wave_6);
                    break;
                case 7:
                    newChild.setImageResource(R.drawable.wave_7);
                    break;
                case 8:
                    newChild.setImageResource(R.drawable.wave_8);
                    break;
            }
            // addView requests a new layout, after which onLayout places the remaining children
            // back on the column grid.
            addView(newChild);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            // Children sit side by side by index, starting at x = 0; with ten children and nine
            // columns, the last one starts just past the right edge.
            int left = index * child.getMeasuredWidth();
            int top = 0;
            int right = left + child.getMeasuredWidth();
            int bottom = top + child.getMeasuredHeight();
            child.layout(left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's size, but height always comes from the dimension resource.
        // Example: 360 px wide gives childWidth 40, so the ten children span 400 px.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = wave_view_group_height;
        int childCount = getChildCount();
        int childWidth = width / waveCount;
        int childHeight = height;
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
