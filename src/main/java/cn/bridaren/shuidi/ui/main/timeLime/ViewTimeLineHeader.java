/*
 * Inflates the card header layout into itself and keeps its header line image. prepareForReuse
 * loads that image from BitmapCache and clear releases it. The constructor loads it once, so a new
 * header starts ready, and after clear, prepareForReuse sets the image again.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.ui.widget.ViewReuseAble;
import cn.bridaren.shuidi.R;

public class ViewTimeLineHeader extends FrameLayout implements ViewClearable, ViewReuseAble {

    SDImageView imgHeaderLine;

    public ViewTimeLineHeader(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_card_header, this, true);
        imgHeaderLine = (SDImageView) findViewById(R.id.imgHeaderLine);
        prepareForReuse();
    }

    @Override
    public void clear() {
        imgHeaderLine.clear();
    }

    @Override
    public void prepareForReuse() {
        imgHeaderLine.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.card_header_line));
    }
}
