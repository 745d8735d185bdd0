/*
 * Builds one child's timeline. It merges media groups, records, sound records, heights and weights
 * with a birthday card into one list and sorts it with TimeLineItem.compareItem. The list is
 * rebuilt from scratch whenever a data manager reports an update, and each rebuild is followed by
 * a call to the single registered update listener. Refreshing, media-group lookup, release and
 * editing are left to subclasses. The constructor registers with the record querier and builds the
 * list once, so items are readable straight after construction.
 */
package cn.bridaren.shuidi.background.data.time_line;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.height.FamilyHeightManager;
import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupsForChild;
import cn.bridaren.shuidi.background.data.media.manager.IMediaManager;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.record.RecordQuerier;
import cn.bridaren.shuidi.background.data.sound_record.FamilySoundRecordManager;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.background.data.weight.FamilyWeightManager;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class TimeLine implements IMediaManager.MediaUpdateListener, RecordQuerier.RecordUpdateListener,
        FamilyHeightManager.HeightUpdateListener, FamilyWeightManager.WeightUpdateListener, FamilySoundRecordManager.SoundRecordUpdateListener {
    /**
     * Called after every rebuild triggered through notifyUpdate, once items already hold the new
     * order.
     */
    public interface OnTimeLineUpdateListener {
        void onTimeLineUpdate();
    }

    /**
     * res tells whether the refresh succeeded; errorMsg carries the tips or error text from the
     * step that reported it.
     */
    public interface OnRefreshFinishedListener {
        void onRefreshFinished(boolean res, String errorMsg);
    }

    /**
     * Creation tools for an editable timeline, obtained through getEditor; the base getEditor
     * returns null, so callers must check before use.
     */
    public interface Editor {
        IMediaImporter getImporter();

        MediaCaptuerHelper getCaptureHelper();

        IRecord.RecordEditor createRecord();
    }

    @Override
    public void onRecordsUpdate() {
        // Rebuilding comes before notifying so the listener reads the updated items rather than
        // the old ones.
        reloadTimeLine();
        notifyUpdate();
    }

    public abstract MediaGroup groupForMedia(IMedia media);

    /**
     * False here, and the subclass shown does not override it.
     */
    public boolean needQuery() {
        return false;
    }

    public void setOnTimeLineUpdateListener(OnTimeLineUpdateListener onTimeLineUpdateListener) {
        // Only one listener is held: a new call replaces the previous one, and passing null stops
        // notifications.
        l = onTimeLineUpdateListener;
    }

    public void notifyUpdate() {
        if (l != null) {
            l.onTimeLineUpdate();
        }
    }

    public List<MediaGroup> mediaGroups() {
        // Delegates straight to the group source without filtering, so groups with no media are
        // included here even though reloadTimeLine gives them no item.
        return mediaGroups.mediaGroups();
    }

    public ChildInfo getChildInfo() {
        return childInfo;
    }

    // impl MediaListener
    @Override
    public void onMediaUpdate() {
        reloadTimeLine();
        notifyUpdate();
    }

    @Override
    public void onHeightUpdateFinished() {
        reloadTimeLine();
        notifyUpdate();
    }

    @Override
    public void onWeightUpdateFinished() {
        reloadTimeLine();
        notifyUpdate();
    }

    @Override
    public void onSoundRecordUpdateFinished() {
        reloadTimeLine();
        notifyUpdate();
    }

    /**
     * The single update listener, or null when none is set.
     */
    private OnTimeLineUpdateListener l;
    /**
     * Cleared and refilled in place by reloadTimeLine, so a list obtained from getItems reflects
     * later rebuilds.
     */
    protected ArrayList<TimeLineItem> items = new ArrayList<TimeLineItem>();
    protected ChildInfo childInfo;
    protected RecordQuerier records;
    protected
    MediaGroupsForChild mediaGroups;

    protected TimeLine(RecordQuerier r, MediaGroupsForChild g, ChildInfo child) {
        // The fields are assigned before reloadTimeLine because it reads childInfo, records and
        // mediaGroups.
        childInfo = child;
        records = r;
        mediaGroups = g;
        r.setUpdateListener(this);
        reloadTimeLine();
    }

    public abstract void refresh(OnRefreshFinishedListener l);

    public abstract void cancelRefresh();

    public abstract void release();

    /**
     * Collects media only from group items and walks them in timeline order, so media from groups
     * sorted earlier come first; it returns an empty list when there are no group items.
     */
    public ArrayList<IMedia> medias() {
        ArrayList<IMedia> medias = new ArrayList<>();
        for (TimeLineItem item : items) {
            if (item.type() == TimeLineItem.Type.kGroupMedia) {
                medias.addAll(item.getMedias().medias());
            }
        }
        return medias;
    }

    public void reloadTimeLine() {
        // After a rebuild there is always at least one item, the birthday card.
        items.clear();
        // birthday card
        TimeLineItem birth = new TimeLineItem(childInfo);
        items.add(birth);
        // media group
        for (int i = 0, size = mediaGroups.itemCount(); i != size; ++i) {
            MediaGroup group = mediaGroups.itemAt(i);
            // Groups with zero media get no timeline item.
            if (group.mediaCount() == 0) {
                continue;
            }
            TimeLineItem item = new TimeLineItem(mediaGroups.itemAt(i), childInfo);
            items.add(item);
        }
        // record
        for (int i = 0, size = records.itemCount(); i != size; ++i) {
            TimeLineItem item = new TimeLineItem(records.itemAt(i), childInfo);
            items.add(item);
        }

        // sound record if any
        List<ISoundRecord> soundRecords = ShuiDi.instance().getSoundRecordsController().soundRecordList(childInfo);
        // A null list from a controller means the child has none of that kind; it is skipped
        // rather than failing.
        if (soundRecords != null) {
            for (int i = 0, size = soundRecords.size(); i != size; ++i) {
                TimeLineItem item = new TimeLineItem(soundRecords.get(i), childInfo);
                items.add(item);
            }
        }

        // height if any
        List<IHeight> heights = ShuiDi.instance().getHeightController().heightList(childInfo);
        if (heights != null) {
            for (int i = 0, size = heights.size(); i != size; ++i) {
                TimeLineItem item = new TimeLineItem(heights.get(i), childInfo);
                items.add(item);
            }
        }

        // weight if any
        List<IWeight> weights = ShuiDi.instance().getWeightController().weightList(childInfo);
        if (weights != null) {
            for (int i = 0, size = weights.size(); i != size; ++i) {
                TimeLineItem item = new TimeLineItem(weights.get(i), childInfo);
                items.add(item);
            }
        }

        Comparator<TimeLineItem> comparator = new Comparator<TimeLineItem>() {
            @Override
            public int compare(TimeLineItem timeLineItem, TimeLineItem timeLineItem2) {
                return timeLineItem.compareItem(timeLineItem2);
            }
        };
        // Larger time() sorts first: an item at time 200 comes before one at 100. Equal times are
        // ordered by Type value, so kGroupMedia (-1) precedes kRecord (2).
        Collections.sort(items, comparator);
    }

    public int itemCount() {
        return items.size();
    }

    public TimeLineItem itemAt(int index) {
        return items.get(index);
    }

    public ArrayList<TimeLineItem> getItems() {
        return items;
    }

    public boolean editAble() {
        return childInfo.editAble();
    }

    public Editor getEditor() {
        // Null means this timeline cannot be edited; TimeLineOfMine returns itself.
        return null;
    }
}
