/*
 * Holds a ProgressBar centred in a frame and uses the frame's own visibility as the loading state,
 * so isLoading also follows any other setVisibility call.
 */
package cn.bridaren.shuidi.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinning indicator laid over content while it loads; shown only between startLoading and
 * stopLoading.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(new ProgressBar(context), lp);
        // Both constructors end here, so even an inflated view starts hidden whatever its XML
        // visibility says.
        setVisibility(GONE);
    }

    public void startLoading() {
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return getVisibility() == VISIBLE;
    }
}
