package cn.bridaren.shuidi.ui.comment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * The picture above the comments; a tap goes to the given listener.
 */
class ImageItemView extends ImageView {
    ImageItemView(Context context, View.OnClickListener listener) {
        super(context);
        // The listener is set once here; every tap on the picture goes straight to it.
        setOnClickListener(listener);
    }
}
