/*
 * List adapter for the media picker. At construction it reads the media list of the currently
 * selected child from that child's family media manager. Each row is a MediaItemView, shown
 * checked when the picker's selectedMedia contains its media.
 */
package cn.bridaren.shuidi.ui.basic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.main.MediaItemView;
import cn.bridaren.shuidi.ui.widget.listview.SelectableListAdapter;

import java.util.List;

/**
 * Rows of the selected child's medias to pick from, checked when the picker holds them.
 */
class MediaAdapter extends SelectableListAdapter {
    private final Context context;
    private final ActivitySelectMediaFromShuidi picker;
    private final List<IMedia> medias;

    MediaAdapter(Context context, ActivitySelectMediaFromShuidi picker) {
        this.context = context;
        this.picker = picker;
        // Precondition: a child is selected. The child supplies both the family that owns the
        // media manager and the id used to filter it.
        ChildInfo child = ShuiDi.controller().getChildManager().getSelectedChild();
        medias = ShuiDi.controller().getIMediaManager(child.familyId()).mediasWithChild(child.childId());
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
        // A recycled view is reused, and bindItemView runs on every view, new or reused, before
        // its media is set.
        MediaItemView v = convertView != null ? (MediaItemView) convertView : new MediaItemView(context);
        bindItemView(v);
        v.setMedia(medias.get(position), position);
        // The checked state is recomputed on every bind, because a recycled view may still carry
        // the previous row's check.
        v.setChecked(picker.selectedMedia.contains(v.media));
        return v;
    }
}
