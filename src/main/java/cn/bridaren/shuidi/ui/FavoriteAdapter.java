/*
 * Adapter that reads straight from ActivityFavorite.mediaItems, so the count and rows reflect that
 * list as it is whenever the list view asks. After the list changes, the adapter has to be
 * notified.
 */
package cn.bridaren.shuidi.ui;

import android.view.View;
import android.view.ViewGroup;

import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.main.MediaItemView;
import cn.bridaren.shuidi.ui.widget.listview.SelectableListAdapter;

/**
 * Rows of the favourites screen: one media each, from the screen's current list.
 */
class FavoriteAdapter extends SelectableListAdapter {
    private final ActivityFavorite activity;

    FavoriteAdapter(ActivityFavorite activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.mediaItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.mediaItems.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is cast to MediaItemView and reused; otherwise a new one is created.
        // bindItemView from SelectableListAdapter is applied before the media and position are
        // set.
        MediaItemView v = convertView != null ? (MediaItemView) convertView : new MediaItemView(activity);
        bindItemView(v);
        v.setMedia((IMedia) activity.mediaItems.get(position), position);
        return v;
    }
}
