/*
 * Subclasses Fresco's SimpleDraweeView and passes every constructor's arguments straight through,
 * so instances behave exactly like it under this package's own type.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class SDImageView extends SimpleDraweeView {

    /**
     * Uses the supplied hierarchy rather than one built from XML attributes.
     */
    public SDImageView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public SDImageView(Context context) {
        super(context);
    }

    public SDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SDImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SDImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
