/*
 * Inflates the card footer layout into itself and keeps its footer line image. prepareForReuse
 * loads that image from BitmapCache and clear releases it. The constructor loads it once, so a new
 * footer starts ready, and after clear, prepareForReuse sets the image again.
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

public class ViewTimeLineFooter extends FrameLayout implements ViewClearable, ViewReuseAble {

    private SDImageView imgFooterLine;

    public ViewTimeLineFooter(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_card_foot, this, true);
        imgFooterLine = (SDImageView) findViewById(R.id.footerLine);
        prepareForReuse();
    }

    @Override
    public void clear() {
        imgFooterLine.clear();
    }

    @Override
    public void prepareForReuse() {
        imgFooterLine.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.card_line));
    }
}
