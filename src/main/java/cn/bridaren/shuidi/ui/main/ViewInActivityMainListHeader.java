/*
 * Shows three images side by side in one row, each an equal square, inset from the left and right
 * edges and separated by fixed gaps. Every constructor calls initViews, which creates the images,
 * reads the spacing dimensions and adds the children. onMeasure gives each image the same square
 * size and derives the row's height from it. onLayout then places the children itself with the
 * same arithmetic on the actual bounds, so the LinearLayout's own positioning is overwritten.
 */
package cn.bridaren.shuidi.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;

@SuppressLint("NewApi")
public class ViewInActivityMainListHeader extends LinearLayout {

    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView centerImage;
    /**
     * Inset in pixels before the left image and after the right image.
     */
    int sideMargin;
    /**
     * Gap in pixels between neighbouring images.
     */
    int itemSpacing;
    /**
     * Space in pixels above and below the images.
     */
    int verticalPadding;

    public ViewInActivityMainListHeader(Context context) {
        super(context);
        initViews(context);
    }

    public ViewInActivityMainListHeader(Context context, AttributeSet set) {
        super(context, set);
        initViews(context);
    }

    public ViewInActivityMainListHeader(Context context, AttributeSet set, int flag) {
        super(context, set, flag);
        initViews(context);
    }

    /**
     * Each call creates and adds three more children and points the fields at the newest ones.
     */
    public void initViews(Context context) {
        leftImage = new ImageView(context);
        centerImage = new ImageView(context);
        rightImage = new ImageView(context);

        sideMargin = getResources().getDimensionPixelSize(2131099831);
        itemSpacing = getResources().getDimensionPixelSize(2131099832);
        verticalPadding = getResources().getDimensionPixelSize(2131099832);

        leftImage.setImageResource(2130837806);
        rightImage.setImageResource(2130837815);
        centerImage.setImageResource(2130837819);

        leftImage.setId(R.id.icon1);
        rightImage.setId(R.id.icon3);
        centerImage.setId(R.id.icon2);

        // Adding order fixes the child indexes: left 0, center 1, right 2.
        addView(leftImage);
        addView(centerImage);
        addView(rightImage);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass lays out first, and the three layout calls below then override its
        // placement.
        super.onLayout(changed, left, top, right, bottom);

        // three equally wide images separated by the item spacing, inset by the side margin
        int width = right - left;
        // Example: width 1080, sideMargin 30, itemSpacing 15 gives (1080 - 60 - 30) / 3 = 330, and
        // integer division drops any remainder.
        int imageWidth = (right - left - sideMargin - sideMargin - itemSpacing - itemSpacing) / 3;
        int imageHeight = (bottom - top) - verticalPadding - verticalPadding;
        leftImage.layout(sideMargin, verticalPadding, sideMargin + imageWidth, verticalPadding + imageHeight);
        // The right edge is counted back from the view's width, so any rounding remainder widens
        // the center image. Width 1081 spans 375 to 706, which is 331 pixels instead of 330.
        centerImage.layout(sideMargin + imageWidth + itemSpacing, verticalPadding, width - sideMargin - imageWidth - itemSpacing, verticalPadding + imageHeight);
        // Anchored to the right edge: with the example numbers it spans 720 to 1050.
        rightImage.layout(width - sideMargin - imageWidth, verticalPadding, width - sideMargin, verticalPadding + imageHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size is taken from the spec and its mode is ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int itemWidth = (width - sideMargin - sideMargin - itemSpacing - itemSpacing) / 3;

        leftImage.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY));
        centerImage.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY));
        rightImage.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY));

        // square images plus vertical padding above and below
        int height = itemWidth + verticalPadding + verticalPadding;
        // Example: itemWidth 330 with verticalPadding 20 gives a height of 370.
        setMeasuredDimension(width, height);
    }

}
