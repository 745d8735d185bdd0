package cn.bridaren.shuidi.ui.main;

import android.content.Context;

import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.widget.listview.ListItemView;

/**
 * A row of a list that stands for a group of medias rather than one media.
 */
public class BucketItemView extends ListItemView {
    /** Row type of a media group, as the lists' click handlers test it. */
    public static final int kTypeBucket = 27;

    public MediaGroup bucket;

    public BucketItemView(Context context) {
        super(context);
    }

    @Override
    public int getType() {
        // A fixed type, distinct from MediaItemView's 28, so click handlers can tell a group row
        // from a media row.
        return kTypeBucket;
    }
}
