/*
 * Holds one child's media groups, loaded from the database into a list sorted newest first and a
 * map keyed by local id. Groups arrive in three ways: ungrouped media are split into one group per
 * calendar day, server groups are merged in during a sync, and updateMedias rebuilds which media
 * sit in which group. Pushing walks the groups that need it one at a time through
 * MediaGroupPushImp and reports once to the listener passed to push. New groups must go through
 * addNewGroup so that the list and the map stay in step.
 */
package cn.bridaren.shuidi.background.data.media.group;

import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.db.TableMediaGroup;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

public class MediaGroupsForChildImp extends MediaGroupsForChild{
    /**
     * Keyed by localId and used for local-id lookups. Server-id lookups instead scan mediasGroups.
     */
    private TreeMap<Long, MediaGroupImp> groupsMap;
    ArrayList<MediaGroupImp>   mediasGroups;

    /**
     * Construction reads this child's groups from the shared database straight away.
     */
    protected MediaGroupsForChildImp(ChildInfo child) {
        super(child);
        loadFromDb();
    }
    public int itemCount() {
        return mediasGroups.size();
    }
    public MediaGroup itemAt(int index) {
        return mediasGroups.get(index);
    }

    public List<MediaGroup> mediaGroups() {
        ArrayList<MediaGroup> list = new ArrayList<>();
        // Returns a copy, so callers can change the list without touching the internal order.
        list.addAll(mediasGroups);
        return list;
    }

    private void loadFromDb() {
        mediasGroups = TableMediaGroup.getMediaGroupByChild(ShuiDi.instance().getDB(),childInfo);
        groupsMap = new TreeMap<>();
        for (MediaGroupImp group : mediasGroups) {
            groupsMap.put(group.info().localId, group);
        }
        resortGroup();
    }
    private void addNewGroup(MediaGroupImp newGroupImp) {
        mediasGroups.add(newGroupImp);
        groupsMap.put(newGroupImp.info().localId, newGroupImp);
    }
    /**
     * Adds or merges the group, then re-sorts, which also notifies the update listener.
     */
    public MediaGroupImp addNewLocalGroup(MediaGroupInfo info) {
        MediaGroupImp result = doAddLocalGroup(info);
        resortGroup();
        return result;
    }
    /**
     * The first existing group whose info canMerge the new info absorbs it and is saved. Otherwise
     * the info is saved as a new group. Nothing is re-sorted here, so a batch caller such as
     * addNoGroupServerMedias leaves the order unchanged.
     */
    private MediaGroupImp doAddLocalGroup(MediaGroupInfo info) {
        for (MediaGroupImp group : mediasGroups) {
            MediaGroupInfo groupInfo = group.info();
            if (groupInfo.canMerge(info)) {
                groupInfo.merge(info);
                groupInfo.saveToDb();
                return group;
            }
        }
        info.saveToDb();
        MediaGroupImp newGroupImp = MediaGroupImp.createMediaGroupByInfo(info);
        addNewGroup(newGroupImp);
        return newGroupImp;
    }
    public void resortGroup () {
        // Same ordering as allGroups: newest time first, with ties broken by ascending localId.
        Comparator<MediaGroupImp> comparator = new Comparator<MediaGroupImp>() {
            @Override
            public int compare(MediaGroupImp lh, MediaGroupImp rh) {
                int result = 1;
                MediaGroupInfo lhInfo = lh.info();
                MediaGroupInfo rhInfo = rh.info();
                if (lhInfo.time == rhInfo.time) {
                    if (lhInfo.localId <= rhInfo.localId) {
                        result = -1;
                    }
                }else if (lhInfo.time > rhInfo.time) {
                    result = - 1;
                }
                return result;
            }
        };
        Collections.sort(mediasGroups, comparator);
        notifyUpdate();
    }

    /**
     * There are three cases, tried in order. An unmodified group with the same serverId has its
     * info refreshed. Failing that, the first uncommitted group (serverId 0) that canMerge absorbs
     * the info and updates its media. Otherwise the info is stored as a new group. A group with
     * the same serverId but local changes is not refreshed and falls through to the later cases.
     * The list is not re-sorted here.
     */
    void addServerGroup(MediaGroupInfo info) {
        // 1 has same serverId
        for (MediaGroup group : mediasGroups) {
            if (group.info.serverId == info.serverId && !group.info.hasModify) {//refresh serverInfo
                group.info.updateInfoByServerInfo(info);
                return;
            }
        }
        // 2 merge unCommitGroup info
        ArrayList<MediaGroup> unCommitGroups = new ArrayList<>();
        for (MediaGroup group : mediasGroups)
            if (group.info().serverId == 0) {
                unCommitGroups.add(group);
            }
        if (!unCommitGroups.isEmpty()) {
            for (MediaGroup group : unCommitGroups) {
                MediaGroupInfo groupInfo = group.info();
                if (groupInfo.canMerge(info)) {
                    groupInfo.merge(info);
                    groupInfo.saveToDb();
                    ((MediaGroupImp)group).updateMediasGroupInfo();
                    return;
                }
            }
        }
        // 3 create new local group
        info.saveToDb();
        MediaGroupImp newGroup = new MediaGroupImp(info);
        addNewGroup(newGroup);
    }
    /**
     * Splits the media into one bucket per day. Each bucket goes through doAddLocalGroup, so it
     * may merge into an existing group, and its media are then moved in. All database writes share
     * one transaction. analyzeMedias sorts the caller's list in place.
     */
    public void addNoGroupServerMedias(List<IMedia> medias) {
        List<GroupAndMedias> groupedMedias = analyzeMedias(medias, childInfo);
        SQLiteDatabase db = ShuiDi.instance().getDB();
        db.beginTransaction();
        for (GroupAndMedias groupAndMedias : groupedMedias) {
            MediaGroupImp group = doAddLocalGroup(groupAndMedias.groupInfo);
            group.moveInMedias(groupAndMedias.medias);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }
    /**
     * Only the first entry for this child is used. Its local id is looked up in the map, and if
     * that finds nothing, its server id is tried. For example, an entry with localId 7 that is not
     * in the map and serverId 42 resolves through groupWithServerId(42). Returns null when the
     * media has no entry for this child.
     */
    MediaGroupImp groupWithMedia(Media media) {
        MediaGroupImp imp = null;
        List<Media.ChildAndGroupInfo> mediaGInfos = media.getChildGroupInfos();
        for (Media.ChildAndGroupInfo info : mediaGInfos) {
            if (info.childId != childInfo.childId()) {
                continue;//not my child
            }
            long locolId = info.groupLocalId;
            if (locolId != 0) {
                imp = groupsMap.get(locolId);
                if (imp != null) {
                    break;
                }
            }
            long groupServerId = info.groupServerId;
            imp = groupWithServerId(groupServerId);
            break;//find the first one
        }
        return imp;
    }
    /**
     * A linear scan that returns the first match, or null.
     */
    MediaGroupImp groupWithServerId(long groupServerId) {
        MediaGroupImp imp = null;
        for (MediaGroupImp group : mediasGroups) {
            if (group.info.serverId == groupServerId) {
                imp = group;
                break;
            }
        }
        return imp;
    }
    /**
     * Every media must carry a group entry for this child, because the result of groupForChild is
     * dereferenced. Media whose server group is unknown here are skipped, and each group that is
     * touched is sorted only once, after all media are added.
     */
    public void addGroupedServerMedias(List<IMedia> medias) {
        HashSet<MediaGroupImp> groups = new HashSet<>();
        for (IMedia im : medias) {
            Media media = (Media) im;
            long groupServerId = media.groupForChild(childInfo.childId()).groupServerId;
            MediaGroupImp groupImp = groupWithServerId(groupServerId);
            if (groupImp != null) {
                media.addGroupInfo(groupImp.info(), false);
                groupImp.addMediaHasGroupInfo(media, false);
                groups.add(groupImp);
            }
        }
        for (MediaGroupImp group : groups) {
            group.sortMedias();
        }
    }

    private static class GroupAndMedias {
        MediaGroupInfo groupInfo;
        List<IMedia> medias;
        GroupAndMedias(MediaGroupInfo info) {
            groupInfo = info;
            medias = new ArrayList<>();
        }
    }
    /**
     * After sorting with Media.comparator, a new bucket starts whenever the year or day-of-year
     * differs from the previous media. Each bucket's info takes the time of its first media, and
     * updateMaxT receives the time of its last. For example, 10:00 and 18:00 on one day followed
     * by 09:00 the next day give two buckets, and the first gets a max time of 18:00.
     */
    private static List<GroupAndMedias> analyzeMedias(List<IMedia> medias, ChildInfo childInfo) {
        Collections.sort(medias, Media.comparator());
        Calendar c = Calendar.getInstance();
        // No calendar year is -1, so the first media never matches and always opens a bucket. This
        // is why frontGroup is never null in the matching branch.
        int frontYear = -1;
        int frontDay = 0;
        long frontTakenTime = 0;
        GroupAndMedias frontGroup = null;
        ArrayList<GroupAndMedias> groupedMedias = new ArrayList<>();
        for (IMedia media : medias) {
            c.setTimeInMillis(media.takenTimeMillis());
            int year = c.get(Calendar.YEAR);
            int day = c.get(Calendar.DAY_OF_YEAR);
            if (year == frontYear && frontDay == day) {
                frontGroup.medias.add(media);
            } else {
                // 1 update max time of front group
                if (frontGroup != null) {
                    frontGroup.groupInfo.updateMaxT(frontTakenTime);
                }
                // 2 create new group
                MediaGroupInfo info = new MediaGroupInfo(childInfo, media.takenTimeMillis());
                frontGroup = new GroupAndMedias(info);
                groupedMedias.add(frontGroup);
                frontGroup.medias.add(media);
                frontYear = year;
                frontDay = day;
            }
            frontTakenTime = media.takenTimeMillis();
        }
        if (frontGroup != null) {
            frontGroup.groupInfo.updateMaxT(frontTakenTime);
        }
        return groupedMedias;
    }
    /**
     * Every group is emptied first, so any media not placed again drops out. Deleted media are
     * skipped. Each entry for this child is matched by local id, with a fallback to a positive
     * server id, and entries that match no group are ignored.
     */
    public void updateMedias(Collection<Media> medias) {
        // 1 clear medias of all groups
        for (MediaGroupImp group : mediasGroups) {
            group.clear();
        }
        // 2 make a server id map
        HashMap<Long, MediaGroupImp> serverGroups = new HashMap<>();
        for (MediaGroupImp group : mediasGroups) {
            if (group.info().serverId > 0) {
                serverGroups.put(group.info().serverId, group);
            }
        }
        // 3 update media's group info
        for (Media m : medias) {
            if (m.isDeleted()) {
                continue;
            }
            List<Media.ChildAndGroupInfo> infos = m.getChildGroupInfos();
            for (Media.ChildAndGroupInfo i :infos) {
                if (i.childId == childInfo.childId()) {
                    MediaGroupImp group = null;
                    group = groupsMap.get(i.groupLocalId); //find by localId
                    if (group == null && i.groupServerId > 0){//find by serverId
                        group = serverGroups.get(i.groupServerId);
                    }
                    if (group != null) {
                        group.addMediaHasGroupInfo(m, false);
                    }
                }
            }
        }
        // 4 sort medias of all groups
        for (MediaGroupImp group : mediasGroups) {
            group.sortMedias();
        }
        notifyUpdate();
    }

    //-------------------push------------------
    MediaGroupPushImp pushImp;
    public interface ChildGroupPushListener{
        public void onPushFinished(boolean succ, String errMsg);
    }
    ChildGroupPushListener pushListener;
    /**
     * The listener is replaced on every call. If a push is already running, the call only swaps
     * the listener, and the new listener receives that push's result.
     */
    public void push(ChildGroupPushListener l) {
        pushListener = l;
        if (pushImp == null) {
            pushImp = new MediaGroupPushImp();
        }
        pushImp.push();
    }
    public boolean needPush() {
        for (MediaGroupImp g : mediasGroups) {
            if (g.info.needPush()) {
                return true;
            }
        }
        return false;
    }
    private class MediaGroupPushImp implements MediaGroupImp.MediaGroupPushListener{
        boolean run = false;
        /**
         * Pushes the first group that still needs it and then returns. The group's callback calls
         * doPush again, which scans from the start of the list, so groups go one at a time until
         * none needs pushing.
         */
        private void doPush() {
            for (MediaGroupImp g : mediasGroups) {
                if (g.info.needPush()) {
                    g.push(this);
                    return;
                }
            }
            run = false;
            if (pushListener != null) {
                pushListener.onPushFinished(true, null);
            }
        }

        private void push() {
            // Stops a second concurrent pass. A call made while running changes only which
            // listener is told of the result.
            if (!run) {
                run = true;
                doPush();
            }
        }
        @Override
        public void onMediaGroupPushFinished(boolean res, String errMsg) {
            if (res) {
                doPush();
            }else {
                // The flag is cleared even with no listener, so later push calls can start again.
                run = false;
                if (pushListener != null) {
                    pushListener.onPushFinished(false, errMsg);
                }
            }
        }
    }
}
