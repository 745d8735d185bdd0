package cn.bridaren.shuidi.ui.main;

import android.content.Context;

import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.widget.ViewImediaSquareImageView;
import cn.bridaren.shuidi.ui.widget.listview.ListItemView;

/**
 * A media row of a list: its thumbnail, dimmed while it is checked.
 */
public class MediaItemView extends ListItemView {
    /** Row type of a media, as the lists' click handlers test it. */
    public static final int kTypeMedia = 28;

    public IMedia media;
    private final ViewImediaSquareImageView imageView;

    public MediaItemView(Context context) {
        super(context);
        imageView = new ViewImediaSquareImageView(context);
        addView(imageView);
    }

    /**
     * Keeps media and the thumbnail in step: handlers read media, while the image shows what
     * setItem got.
     */
    public void setMedia(IMedia media, int index) {
        this.media = media;
        imageView.setItem(media, index);
    }

    public void setChecked(boolean checked) {
        // Checked rows drop to 40% opacity, the same alpha MediaListActivity gives selected
        // medias.
        imageView.setAlpha(checked ? 0.4f : 1f);
    }

    @Override
    public int getType() {
        return kTypeMedia;
    }
}
