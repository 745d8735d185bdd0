/*
 * Adapts the selected child's medias into MediaItemView rows for the main screen. The list is
 * empty until the first notifyDataSetChanged. That call reads the medias again from the media
 * manager of the child's family, then lets the base adapter redraw; with no selected child, the
 * list stays empty. Each row goes through the base class's bindItemView before its media is set.
 */
package cn.bridaren.shuidi.ui.main;

import android.view.View;
import android.view.ViewGroup;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.ActivityMain;
import cn.bridaren.shuidi.ui.widget.listview.ItemLongPressListener;
import cn.bridaren.shuidi.ui.widget.listview.SelectableListAdapter;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the main screen: the selected child's medias, read afresh on every change; a row tells
 * the item click listener when tapped and the long-press listener when held.
 */
public class PhotoAdapter extends SelectableListAdapter implements View.OnLongClickListener {
    private final ActivityMain activity;
    private ItemLongPressListener itemLongPressListener;
    private List<IMedia> medias = Collections.emptyList();

    public PhotoAdapter(ActivityMain activity) {
        this.activity = activity;
    }

    public void setItemLongPressListener(ItemLongPressListener l) {
        itemLongPressListener = l;
    }

    @Override
    public void notifyDataSetChanged() {
        ChildInfo child = ShuiDi.controller().getChildManager().getSelectedChild();
        medias = child == null ? Collections.<IMedia>emptyList()
                : ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public Object getItem(int position) {
        return medias.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaItemView v = convertView != null ? (MediaItemView) convertView : new MediaItemView(activity);
        bindItemView(v);
        // The long-press listener is attached again on each bind, so recycled and new rows behave
        // alike.
        v.setOnLongClickListener(this);
        v.setMedia(medias.get(position), position);
        return v;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false when no long-press listener is set, so the press is not consumed and
        // normal click handling can still run.
        return itemLongPressListener != null && itemLongPressListener.onItemLongPress(v);
    }
}
