package cn.bridaren.shuidi.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A spinner laid over a page while its content loads; hidden (GONE) until started.
 */
public class LoadingView extends FrameLayout {
    private boolean loading;

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        ProgressBar bar = new ProgressBar(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        addView(bar, lp);
        setVisibility(GONE);
    }

    public void startLoading() {
        loading = true;
        setVisibility(VISIBLE);
    }

    public void stopLoading() {
        loading = false;
        setVisibility(GONE);
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        startLoading();
    }

    public void hide() {
        stopLoading();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }
}
