/*
 * Provides the editable timeline of a child, backed by the family-level record, media, sound,
 * height and weight managers obtained from ShuiDi. Each of these managers holds a single listener.
 * listenerOwners remembers which timeline last claimed them for each family, so that releasing an
 * older timeline of the same family leaves a newer one's listeners in place. refresh runs the
 * managers' refreshes as a chain in which each success callback starts the next step. The first
 * failure ends the chain and reports the error, and the final record step rebuilds the list and
 * notifies. The class also acts as its own Editor.
 */
package cn.bridaren.shuidi.background.data.time_line;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.height.FamilyHeightManager;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupsForChildImp;
import cn.bridaren.shuidi.background.data.media.manager.FamilyMediaManager;
import cn.bridaren.shuidi.background.data.media.manager.IMediaManager;
import cn.bridaren.shuidi.background.data.media.other.IMediaImporter;
import cn.bridaren.shuidi.background.data.media.other.MediaCaptuerHelper;
import cn.bridaren.shuidi.background.data.media.other.MediaImporter;
import cn.bridaren.shuidi.background.data.record.FamilyRecordMgr;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.sound_record.FamilySoundRecordManager;
import cn.bridaren.shuidi.background.data.weight.FamilyWeightManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.HashMap;
import java.util.Map;

public class TimeLineOfMine extends TimeLine implements TimeLine.Editor {

    TimeLineOfMine(ChildInfo child) {
        // The super call takes the child's records and media groups and builds the first list. The
        // four setters below then replace whatever listener those family managers held before.
        super(ShuiDi.controller().getRecordManager().familyRecordMgr(child.familyId()).childRecords(child),
                ShuiDi.instance().getMediaManager().getFamilyMediaManager(child.familyId()).getMediaGroupManager()
                        .getChildMediaGroups(child), child);
        IMediaManager mgr = ShuiDi.controller().getIMediaManager(child.familyId());
        FamilySoundRecordManager soundRecordManager = ShuiDi.instance().getSoundRecordManager().familySoundRecordManager(child.familyId());
        FamilyHeightManager heightManager = ShuiDi.instance().getHeightManager().familyHeightManager(child.familyId());
        FamilyWeightManager weightManager = ShuiDi.instance().getWeightManager().familyWeightManager(child.familyId());
        soundRecordManager.setSoundRecordUpdateListener(this);
        weightManager.setWeightUpdateListener(this);
        heightManager.setHeightUpdateListener(this);
        mgr.setOnMediaUpdateListener(this);
        // Keyed by family id, so a second child's timeline in the same family takes ownership, and
        // the first one's release then does nothing.
        listenerOwners.put(child.familyId(), this);
    }

    /**
     * Clears the media, sound, height and weight listeners if this timeline still holds them; the
     * record listener set in TimeLine is left in place.
     */
    @Override
    public void release() {
        // An identity check: only the current owner of the family's listeners may clear them.
        if (listenerOwners.get(childInfo.familyId()) != this) {
            return;
        }
        listenerOwners.remove(childInfo.familyId());
        IMediaManager mgr = ShuiDi.controller().getIMediaManager(childInfo.familyId());
        mgr.setOnMediaUpdateListener(null);
        FamilySoundRecordManager soundRecordManager = ShuiDi.instance().getSoundRecordManager().familySoundRecordManager(childInfo.familyId());
        soundRecordManager.setSoundRecordUpdateListener(null);
        FamilyHeightManager heightManager = ShuiDi.instance().getHeightManager().familyHeightManager(childInfo.familyId());
        heightManager.setHeightUpdateListener(null);
        FamilyWeightManager weightManager = ShuiDi.instance().getWeightManager().familyWeightManager(childInfo.familyId());
        weightManager.setWeightUpdateListener(null);
    }

    @Override
    public MediaGroup groupForMedia(IMedia media) {
        // Looks the group up through the global media store by child id, not through this
        // timeline's mediaGroups.
        return ShuiDi.controller().getMediaAll().groupForChildMedia(childInfo.childId(), media);
    }

    @Override
    public Editor getEditor() {
        return this;
    }

    @Override
    public void refresh(OnRefreshFinishedListener l) {
        // One helper is reused while it exists. A second refresh during a run only swaps in the
        // new listener, because execute ignores the call while running.
        if (refreshImp == null) {
            refreshImp = new TimeLineRefreshImp();
        }

        // Passing null keeps the listener from an earlier call.
        if (l != null) {
            refreshImp.l = l;
        }
        refreshImp.execute();
    }

    @Override
    public void cancelRefresh() {
        // Only the record manager's refresh callback is cleared. The helper is dropped, so the
        // next refresh builds a fresh one.
        if (refreshImp != null) {
            refreshImp.cancel();
            refreshImp = null;
        }
    }

    public IMediaImporter getImporter() {
        // Each call returns a new importer bound to this child.
        return new MediaImporter(childInfo);
    }

    @Override
    public MediaCaptuerHelper getCaptureHelper() {
        // The cast requires the group source to be a MediaGroupsForChildImp; any other
        // implementation throws ClassCastException.
        return new MediaCaptuerHelper((MediaGroupsForChildImp) mediaGroups);
    }

    @Override
    public IRecord.RecordEditor createRecord() {
        return IRecord.createEditor(childInfo);
    }

    /**
     * Drives one refresh run, acting as the callback for every step. Its managers are looked up
     * once, by family id, when the helper is created.
     */
    private class TimeLineRefreshImp implements IMediaManager.MediaManagerRefreshListener,
            FamilyRecordMgr.RecordRefreshListener, FamilySoundRecordManager.SoundRecordsRefreshListener,
            FamilyHeightManager.HeightsRefreshListener, FamilyWeightManager.WeightsRefreshListener {
        TimeLine.OnRefreshFinishedListener l;
        private boolean running = false;

        private FamilyMediaManager manager = ShuiDi.instance().getMediaManager().getFamilyMediaManager(childInfo.familyId());
        private FamilyRecordMgr recordManager = ShuiDi.instance().getRecordManager().familyRecordMgr(childInfo.familyId());
        private FamilySoundRecordManager soundRecordManager = ShuiDi.instance().getSoundRecordManager().familySoundRecordManager(childInfo.familyId());
        private FamilyHeightManager heightManager = ShuiDi.instance().getHeightManager().familyHeightManager(childInfo.familyId());
        private FamilyWeightManager weightManager = ShuiDi.instance().getWeightManager().familyWeightManager(childInfo.familyId());

        TimeLineRefreshImp() {
        }

        // refresh chain: weight, height, sound record, media, record
        private void execute() {
            // Stops a second chain from starting while one is already in progress.
            if (running) {
                return;
            }
            running = true;
            weightManager.refresh(this);
        }

        private void cancel() {
            recordManager.clearRefreshCallback();
            running = false;
        }

        // impl MediaManagerRefreshListener
        @Override
        public void onMediaManagerRefreshFinished(boolean res, String tips) {
            // The media step succeeded, so the record refresh, which is the last step, starts
            // next.
            if (res) {
                recordManager.refresh(this);
            } else {
                // On failure the chain stops here: the listener gets false, and the helper is
                // dropped so the next refresh starts clean.
                running = false;
                if (l != null) {
                    l.onRefreshFinished(false, tips);
                }
                refreshImp = null;
            }
        }

        // impl RecordRefreshListener
        @Override
        public void onRecordRefreshFinished(boolean res, String errorMsg) {
            // The last step rebuilds and notifies whether or not it succeeded, then forwards its
            // own result. Dropping the helper means the next refresh begins with a new one whose
            // running flag is false.
            refreshImp = null;
            reloadTimeLine();
            notifyUpdate();
            if (l != null) {
                l.onRefreshFinished(res, errorMsg);
            }
        }

        @Override
        public void onSoundRecordsRefreshFinished(boolean res, String tips) {
            if (res) {
                // Sound records are done, so the media refresh follows.
                manager.refresh(this);
            } else {
                running = false;
                if (l != null) {
                    l.onRefreshFinished(false, tips);
                }
                refreshImp = null;
            }
        }

        @Override
        public void onHeightsRefreshFinished(boolean res, String tips) {
            if (res) {
                // Heights are done, so the sound record refresh follows.
                soundRecordManager.refresh(this);
            } else {
                running = false;
                if (l != null) {
                    l.onRefreshFinished(false, tips);
                }
                refreshImp = null;
            }
        }

        @Override
        public void onWeightsRefreshFinished(boolean res, String tips) {
            // Weights, the first step, are done, so the height refresh follows.
            if (res) {
                heightManager.refresh(this);
            } else {
                running = false;
                if (l != null) {
                    l.onRefreshFinished(false, tips);
                }
                refreshImp = null;
            }
        }
    }

    /**
     * Set while a refresh is in progress; null after success, failure or cancellation.
     */
    private TimeLineRefreshImp refreshImp;

    // The timeline that last set the family managers' single listeners, per family.
    private static final Map<Object, TimeLineOfMine> listenerOwners = new HashMap<>();
}
