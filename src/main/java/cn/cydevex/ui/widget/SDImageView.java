/*
 * An ImageView that shows the Bitmap held by an SDBitmap and owns one reference to it. setSdBitmap
 * releases the previous SDBitmap through recycle before showing the new one, and recycle and clear
 * release it and empty the image. setSdBitmap does not retain what it receives, so the caller
 * hands over its own reference.
 */
package cn.cydevex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.cydevex.common_lib.R;
import cn.cydevex.ui.bitmap.SDBitmap;
import cn.cydevex.util.LogEx;

public class SDImageView extends ImageView implements Recyclable, ViewClearable {
    private SDBitmap sdBitmap;

    public SDImageView(Context context) {
        super(context);
    }

    public SDImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttrs(context, attrs);
    }

    public SDImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttrs(context, attrs);
    }

    private void loadAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SDImageView);
            // An img attribute naming a drawable resource sets the starting image.
            if (ta.hasValue(R.styleable.SDImageView_img)) {
                int id = ta.getResourceId(R.styleable.SDImageView_img, -1);
                setImageDrawable(getResources().getDrawable(id));
            }
        }
    }


    @Override
    public void recycle() {
        if (sdBitmap != null) {
            sdBitmap.release();
            sdBitmap = null;
        }
        super.setImageBitmap(null);
    }

    @Override
    public void clear() {
        recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception thrown while drawing is passed to LogEx.e instead of propagating out of
        // the draw pass.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            LogEx.e("************************************************************");
            LogEx.e("*" + e.toString());
            LogEx.e("************************************************************");
        }
    }


    public void setSdBitmap(SDBitmap bitmap) {
        // Releasing first means the view never holds two references at once; passing null simply
        // empties the view.
        recycle();
        sdBitmap = bitmap;
        if (sdBitmap != null)
            super.setImageBitmap(sdBitmap.getBitmap());
    }
}
