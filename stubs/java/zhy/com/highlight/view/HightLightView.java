/*
 * Stand-in for the HighLight guide library's overlay: a mask over the screen holding the current tip.
 */
package zhy.com.highlight.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * This is a plain mask-colored background, with none of the library view's cut-out holes.
 */
public class HightLightView extends FrameLayout {
    public HightLightView(Context context, int maskColor) {
        super(context);
        setBackgroundColor(maskColor);
        setClickable(true);
    }
}
