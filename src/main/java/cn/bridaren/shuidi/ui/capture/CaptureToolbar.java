/*
 * A FrameLayout that fills itself with the capture toolbar layout, so it can be declared in XML or
 * built in code.
 */
package cn.bridaren.shuidi.ui.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;

public class CaptureToolbar extends FrameLayout {
    public CaptureToolbar(final Context context) {
        super(context);
        commonInit(context);
    }

    public CaptureToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public CaptureToolbar(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    /**
     * All three constructors call this, so the children exist whichever constructor is used;
     * attachToRoot true adds them directly under this frame.
     */
    private void commonInit(final Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.view_capture_toolbar, this, true);
    }
}
