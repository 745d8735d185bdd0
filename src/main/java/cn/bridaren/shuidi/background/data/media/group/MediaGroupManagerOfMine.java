/*
 * Keeps one MediaGroupsForChildImp per child of the family that belongs to the given
 * FamilyMediaManager, and answers group lookups across all of them. A sync first posts the saved
 * update timestamp and merges the returned server groups into each child's collection inside one
 * database transaction. It then saves the new timestamp and pushes each child's local groups in
 * list order, starting each child only after the previous one succeeds. Only one sync runs at a
 * time: later callers join the listener set, and every listener is notified once when the run
 * ends.
 */
package cn.bridaren.shuidi.background.data.media.group;

import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.manager.FamilyMediaManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaGroupManagerOfMine implements MediaGroupManager{
    private FamilyMediaManager mediaManager;
    /**
     * One entry per child. The constructor fills it from the family's children, and
     * getChildMediaGroupsImp can add more later. SyncImp walks it by position, so a child added
     * during a sync is pushed if its index has not been passed yet.
     */
    private ArrayList<MediaGroupsForChildImp>  childMediaGroups;

    public MediaGroupManagerOfMine(FamilyMediaManager mgr) {
        mediaManager = mgr;
        childMediaGroups = new ArrayList<MediaGroupsForChildImp>();
        List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(mediaManager.familyId());
        for (ChildInfo ci : childs) {
            MediaGroupsForChildImp childGroups = new MediaGroupsForChildImp(ci);
            childMediaGroups.add(childGroups);
        }
    }
    @Override
    public MediaGroupsForChild getChildMediaGroups(ChildInfo child) {
        return getChildMediaGroupsImp(child);
    }
    /**
     * Looks first for a cached collection whose child isEqual the argument. If there is none, it
     * builds and caches one only when the family's current child list contains the child.
     * Otherwise it returns null, and onTaskFinish then skips that server group.
     */
    public MediaGroupsForChildImp getChildMediaGroupsImp(ChildInfo child) {
        MediaGroupsForChildImp result = null;
        for (MediaGroupsForChildImp groups : childMediaGroups) {
            if (groups.child().isEqual(child)) {
                result = groups;
                break;
            }
        }
        if (result == null) {
            List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(mediaManager.familyId());
            if (childs.contains(child)) {
                result = new MediaGroupsForChildImp(child);
                childMediaGroups.add(result);
            }
        }
        return result;
    }
    //--------------------------------------sync & push-----------------
    public interface MediaGroupSyncListener{
        public void onMediaGroupSyncFinished(boolean succ, String errMsg);
    }
    /**
     * Listeners for the current run. Because this is a set, registering the same listener twice
     * before the run ends still gets it only one callback.
     */
    private final HashSet<MediaGroupSyncListener> syncListeners = new HashSet<>();
    private SyncImp syncImp;
    /**
     * A null listener still starts a sync. While syncImp is non-null, the call only registers the
     * listener, which is told about the result of the sync already running.
     */
    public void sync(MediaGroupSyncListener l) {
        if (l != null) {
            syncListeners.add(l);
        }
        if (syncImp == null) {
            syncImp = new SyncImp();
            syncImp.doSync();;
        }
    }
    /**
     * True only from registration until the end of that run, because handleSyncFinished empties
     * the set.
     */
    public boolean isWaitingSynResult(MediaGroupSyncListener l) {
        return syncListeners.contains(l);
    }
    /**
     * The listeners are copied and the set is cleared, and syncImp is dropped, before any callback
     * runs. A listener that calls sync from its callback therefore starts a new run and is not
     * wiped out by the clear.
     */
    private void handleSyncFinished(boolean res, String err) {
        ArrayList<MediaGroupSyncListener> listeners = new ArrayList<>(syncListeners);
        syncListeners.clear();
        syncImp = null;
        for (MediaGroupSyncListener l : listeners) {
            l.onMediaGroupSyncFinished(res, err);
        }
    }
    /**
     * One sync run. doSync posts the pull request and onTaskFinish applies its groups, then
     * pushOneChild starts the push phase. Each successful child push advances to the next child,
     * and the first failure ends the whole run with handleSyncFinished(false, ...).
     */
    private class SyncImp implements MediaGroupsForChildImp.ChildGroupPushListener, HttpTask.Listener{
        private HttpTask task;
        /**
         * Index of the next child to push. A new SyncImp is made for every run, so each run starts
         * again at the first child.
         */
        private int syncIndex = 0;
        void doSync() {
            JSONObject postData = new JSONObject();
            try {
                // The timestamp stored under key "mg_mgr" for this family is sent with the request
                // and replaced after each successful pull.
                postData.put("update_t", UpdateTPerference.getUpdateT(mediaManager.familyId(), "mg_mgr"));
                postData.put("fid",mediaManager.familyId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(postData);
            String url = ServerConfig.urlWithSuffix("request_pics_group_update.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url,engine,false,postData,this);
            task.execute();
        }

        /**
         * With three children this pushes index 0, then 1, then 2, each called from the previous
         * child's success callback. The fourth call sees syncIndex 3 >= size and reports success,
         * and with no children it reports success at once. The index is advanced before push, so a
         * callback that arrives synchronously still moves on to the next child.
         */
        void pushOneChild() {
            if (syncIndex >= childMediaGroups.size()) {
                handleSyncFinished(true, null);
            } else {
                MediaGroupsForChildImp childGroups = childMediaGroups.get(syncIndex);
                ++syncIndex;
                childGroups.push(this);
            }
        }
        @Override
        public void onPushFinished(boolean res, String errMsg) {
            if (res) {
                pushOneChild();
            } else {
                handleSyncFinished(false, errMsg);
            }
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {
                JSONObject resData = task.m_result._obj;
                // When pic_groups is missing or empty, the database work is skipped but the
                // timestamp is still saved and the push phase still runs.
                JSONArray jsonGroups = resData.optJSONArray("pic_groups");
                if (jsonGroups != null && jsonGroups.length() != 0) {
                    int size = jsonGroups.length();
                    SQLiteDatabase db = ShuiDi.instance().getDB();
                    // All server groups are written in one transaction; a child missing from the
                    // family yields null here and its group is skipped.
                    db.beginTransaction();
                    for (int i = 0; i!=size; ++i) {
                        JSONObject jsonGroup = jsonGroups.optJSONObject(i);
                        MediaGroupInfo info = new MediaGroupInfo(jsonGroup);
                        if (info.childInfo != null) {
                            MediaGroupsForChildImp childGroups = getChildMediaGroupsImp(info.childInfo);
                            if (childGroups != null) {
                                childGroups.addServerGroup(info);
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
                // optLong stores 0 when the response has no update_t.
                UpdateTPerference.saveUpdateT(mediaManager.familyId(), "mg_mgr",resData.optLong("update_t"));
                pushOneChild();
            } else {
                // A failed pull ends the run without pushing any child.
                handleSyncFinished(false, "更新分组失败:" + task.m_result.errMsg());
            }
        }
    }

    /**
     * Rebuilds every child's group membership from the family's full media collection. Each child
     * clears its groups before refilling them.
     */
    public void updateGroupMedias() {
        for (MediaGroupsForChildImp groups : childMediaGroups) {
            groups.updateMedias(mediaManager.medias());
        }
    }

    /**
     * Stops at the first child that has a group still waiting to be pushed.
     */
    public boolean needPush() {
        for (MediaGroupsForChildImp g : childMediaGroups) {
            if (g.needPush()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<MediaGroup> allGroups() {
        ArrayList<MediaGroup> groups = new ArrayList<>();
        for (MediaGroupsForChildImp groupsForChild : childMediaGroups) {
            for (MediaGroupImp group : groupsForChild.mediasGroups) {
                if (group.mediaCount() != 0) {
                    groups.add(group);
                }
            }
        }
        Comparator<MediaGroup> comparator = new Comparator<MediaGroup>() {
            @Override
            public int compare(MediaGroup lh, MediaGroup rh) {
                int result = 1;
                MediaGroupInfo lhInfo = lh.info();
                MediaGroupInfo rhInfo = rh.info();
                if (lhInfo.time == rhInfo.time) {
                    if (lhInfo.localId <= rhInfo.localId) {
                        result = -1;
                    }
                }else if (lhInfo.time > rhInfo.time){
                    result = -1;
                }
                return result;
            }
        };
        Collections.sort(groups, comparator);
        return groups;
    }

    /**
     * Reads only the first child and group entry of the media. It picks that child's collection
     * and lets groupWithMedia try the local id first, then the server id. Returns null when the
     * media has no entries or its child has no collection here.
     */
    public MediaGroup groupForMedia(Media media) {
        MediaGroupImp imp = null;
        List<Media.ChildAndGroupInfo> infos = media.getChildGroupInfos();
        if (infos != null && !infos.isEmpty()) {
            Media.ChildAndGroupInfo info = infos.get(0);//先假设只用一个group
            for (MediaGroupsForChildImp groups : childMediaGroups) {
                if (info.childId == groups.childInfo.childId()) {
                    imp = groups.groupWithMedia(media);
                    break;
                }
            }
        }
        return imp;
    }
    /**
     * The child comes from the argument rather than from the media. groupWithMedia then looks for
     * that child's entry in the media's list.
     */
    public MediaGroup groupForChildMedia(long childId, Media media) {
        MediaGroupImp imp = null;
        List<Media.ChildAndGroupInfo> infos = media.getChildGroupInfos();
        if (infos != null && !infos.isEmpty()) {
            for (MediaGroupsForChildImp groups : childMediaGroups) {
                if (childId == groups.childInfo.childId()) {
                    imp = groups.groupWithMedia(media);
                    break;
                }
            }
        }
        return imp;
    }

    /**
     * Children are searched in list order and the first group with a matching server id wins.
     * Returns null when there is no match.
     */
    public MediaGroup groupForId(long groupServerId) {
        MediaGroupImp imp = null;
        for (MediaGroupsForChildImp groups:childMediaGroups) {
            imp = groups.groupWithServerId(groupServerId);
            if (imp != null) {
                break;
            }
        }
        return imp;
    }
}
