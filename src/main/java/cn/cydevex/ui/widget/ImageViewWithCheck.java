package cn.cydevex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView that is checked or not, like a CompoundButton: a click toggles it, its drawables
 * see the checked state, and a listener hears each change.
 */
public class ImageViewWithCheck extends ImageView implements Checkable {

    public static interface OnCheckedChangeListener {
        void onCheckedChanged(ImageViewWithCheck button, boolean isChecked);
    }

    /**
     * The state added to the drawable state while checked, so selectors can show it.
     */
    private static final int[] kCheckedState = {android.R.attr.state_checked};
    private boolean checked;
    private OnCheckedChangeListener listener;

    public ImageViewWithCheck(Context context) {
        super(context);
    }

    public ImageViewWithCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes the drawables and notifies the listener.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, checked);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggles before super, so click listeners see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved because mergeDrawableStates needs room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, kCheckedState);
        }
        return state;
    }
}
