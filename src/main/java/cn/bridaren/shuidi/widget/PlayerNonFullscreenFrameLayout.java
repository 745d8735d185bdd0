package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.ui.worksset.tempplayer.TemplatePlayer;

/**
 * Holds the player's SurfaceView in non-fullscreen mode, sized to the given width
 * and the video's width/height ratio.
 */
public class PlayerNonFullscreenFrameLayout extends FrameLayout {
    public SurfaceView surfaceView;

    public PlayerNonFullscreenFrameLayout(Context context) {
        super(context);
        commentInit(context);
    }

    public PlayerNonFullscreenFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        commentInit(context);
    }

    public PlayerNonFullscreenFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commentInit(context);
    }

    private void commentInit(Context context) {
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    /**
     * The width is taken as given and the height follows the video ratio, e.g. a width of 720 with
     * a ratio of 16/9 gives 405; the height spec from the parent is ignored.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //force width, using the measured width of the parent view
        int destWidth = MeasureSpec.getSize(widthMeasureSpec);

        //proportional height.
        int destHeight = (int) (destWidth / TemplatePlayer.kVideoWHRatio);

        //pass the computed width and height to the surface view.
        int surfaceWidthMeasureSpec = MeasureSpec.makeMeasureSpec(destWidth, MeasureSpec.EXACTLY);
        int surfaceHeightMeasureSpec = MeasureSpec.makeMeasureSpec(destHeight, MeasureSpec.EXACTLY);
        // The surface gets the same exact size so it fills this layout.
        surfaceView.measure(surfaceWidthMeasureSpec, surfaceHeightMeasureSpec);

        setMeasuredDimension(destWidth, destHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int w = right - left;
        int h = bottom - top;
        // Runs after the frame's own layout so the surface always covers the full bounds.
        surfaceView.layout(0, 0, w, h);
    }
}
