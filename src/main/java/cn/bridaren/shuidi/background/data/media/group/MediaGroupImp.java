/*
 * Editable media group that keeps each Media's group links, the MediaGroupInfo record and its own
 * sorted list in step. Moving media in sets group info on every item, records them in the info,
 * then adds and sorts the list; moving out reverses this and clears the title, comments and likes
 * once the group is empty. Edits such as time changes, removals and copies to another child save
 * the touched media to the database and then call update() on the family media manager. Pushing to
 * the server goes through an inner upload helper, which rewrites the media records once the group
 * first gets a server id.
 */
package cn.bridaren.shuidi.background.data.media.group;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.manager.FamilyMediaManager;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaGroupImp extends MediaGroup implements MediaGroup.Editor {

    /**
     * Replaced on every push, so only the latest upload helper is kept.
     */
    GroupInfoUploadImp pushImp;

    MediaGroupImp(MediaGroupInfo info) {
        super(info);
    }

    public static MediaGroupImp createMediaGroupByInfo(MediaGroupInfo info) {
        return new MediaGroupImp(info);
    }

    public void setTitle(String title) {
        info.setTitle(title);
        // Only the title change triggers a family manager update; setTime below changes the info
        // alone and saves nothing.
        ShuiDi.instance().getMediaManager().getFamilyMediaManager(info.childInfo.familyId()).update();
    }

    @Override
    protected boolean needCacheComment() {
        return true;
    }

    @Override
    public boolean editAble() {
        // A group with no child is never editable; otherwise editing follows the permission of the
        // child's family.
        return info.childInfo != null && ShuiDi.instance().getChildManagerImp().familyEditAble(info.childInfo.familyId());
    }

    public void setTime(long time) {
        info.setTime(time);
    }

    @Override
    public Editor getEditor() {
        return this;
    }

    @Override
    public void modifyMediasTime(List<IMedia> medias, long newTime) {
        MediaGroupInfo otherGroupInfo = new MediaGroupInfo(info().childInfo, newTime);
        // canMerge decides whether the new time still belongs in this group. If not, the media
        // move to a new local group for the same child; if so, only their times change.
        if (!info.canMerge(otherGroupInfo)) {
            ChildInfo childInfo = otherGroupInfo.childInfo;
            FamilyMediaManager familyMediaManager = ShuiDi.instance().getMediaManager().getFamilyMediaManager(otherGroupInfo.childInfo.familyId());

            MediaGroupsForChildImp mediaGroupsForChild = familyMediaManager.getMediaGroupManagerImp().getChildMediaGroupsImp(info().childInfo);

            MediaGroupImp targetGroup = mediaGroupsForChild.addNewLocalGroup(otherGroupInfo);
            targetGroup.moveInMedias(medias);

            // The target group gets the media before they leave this one, then they are saved.
            // Taken times are changed after the save.
            moveOutMedias(medias);
            MediaManager.saveMediasToDb(ShuiDi.instance().getDB(), medias);

            familyMediaManager.modifyMediasTakenTimeMillis(medias, newTime);

            familyMediaManager.update();

            // Maps child id to the media that are still linked to a group other than the new one.
            // Only media with more than one child/group link are checked; for example, a photo
            // shared with a second child keeps that child's old group link and is listed under
            // that child's id.
            HashMap<Long, ArrayList<IMedia>> wrongMedias = new HashMap<Long, ArrayList<IMedia>>();
            for (IMedia media : medias) {
                Media m = (Media) media;
                List<Media.ChildAndGroupInfo> mediaGInfos = m.getChildGroupInfos();
                if (mediaGInfos.size() != 1) {
                    for (Media.ChildAndGroupInfo gInfo : mediaGInfos)
                        if (gInfo.groupLocalId != otherGroupInfo.localId) {
                            ArrayList<IMedia> wrongMedia = wrongMedias.get(gInfo.childId);
                            if (wrongMedia == null) {
                                wrongMedia = new ArrayList<IMedia>();
                                wrongMedias.put(gInfo.childId, wrongMedia);
                            }
                            wrongMedia.add(media);
                        }
                }
            }
            if (!wrongMedias.isEmpty()) {
                Set<Map.Entry<Long, ArrayList<IMedia>>> entrys = wrongMedias.entrySet();
                for (Map.Entry<Long, ArrayList<IMedia>> e : entrys) {
                    ChildInfo c = ShuiDi.instance().getChildManagerImp().childWithId(e.getKey());
                    // A child id with no known child is skipped, and its media keep their old
                    // grouping.
                    if (c != null) {
                        MediaGroupsForChildImp m = familyMediaManager.getMediaGroupManagerImp().getChildMediaGroupsImp(c);
                        fixMediaByMediaTime(e.getValue(), newTime, m);
                    }
                }
            }

            ShuiDi.instance().getTimeLineManager().onTimelineDataUpdate(childInfo);
        } else {
            // The time fits this group, so the media stay put. Their times are changed and saved,
            // and the list is re-sorted.
            FamilyMediaManager familyMediaManager = ShuiDi.instance().getMediaManager().getFamilyMediaManager(info.childInfo.familyId());
            familyMediaManager.modifyMediasTakenTimeMillis(medias, newTime);
            MediaManager.saveMediasToDb(ShuiDi.instance().getDB(), medias);
            sortMedias();
            familyMediaManager.update();
        }
    }

    /**
     * Regroups the given media within another child's groups. It takes the group that holds the
     * first item as the group holding all of them, and moves the whole list into a new local group
     * at newTime. If no group holds that item, it returns and changes nothing.
     */
    private void fixMediaByMediaTime(List<IMedia> medias, long newTime, MediaGroupsForChildImp mediaGroupsForChild) {
        MediaGroupInfo otherGroupInfo = new MediaGroupInfo(mediaGroupsForChild.childInfo, newTime);
        MediaGroupImp targetGroup = mediaGroupsForChild.groupWithMedia((Media) medias.get(0));
        if (targetGroup == null) {
            assert false;
            return;
        }
        MediaGroupImp newGroup = mediaGroupsForChild.addNewLocalGroup(otherGroupInfo);
        newGroup.moveInMedias(medias);
        targetGroup.moveOutMedias(medias);
    }

    /**
     * Saves nothing to the database; callers such as modifyMediasTime and copyMediaToOtherChild
     * save afterwards.
     */
    public void moveInMedias(Collection<? extends IMedia> medias) {
        for (IMedia media : medias) {
            Media m = (Media) media;
            m.addGroupInfo(info(), false);
        }
        info.moveInMedias(medias);
        addMediasHasGroupInfo(medias);
    }

    /**
     * only add to memroy , dont need to save to db
     *
     * @param media
     */
    public void moveInMedia(IMedia media) {
        Media m = (Media) media;
        m.addGroupInfo(info(), false);
        info.moveInMedia(media);
        addMediaHasGroupInfo(media, true);
    }

    /**
     * Once the last media leaves, the group also drops its title, comments and likes.
     */
    private void moveOutMedias(Collection<? extends IMedia> medias) {
        for (IMedia media : medias) {
            Media m = (Media) media;
            m.removeGroupInfo(info(), false);
        }
        info.moveOutMedias(medias);
        _medias.removeAll(medias);
        if (_medias.isEmpty()) {
            clearInfoAndComment();
        }
    }

    private void clearInfoAndComment() {
        info.clearTitle();
        clearCommentAndLike();
    }

    @Override
    public void removeMediaFromChild(IMedia media) {
        // If the media is not in this group, nothing happens at all, not even the family update.
        if (_medias.remove(media)) {
            Media m = (Media)media;
            m.removeFromChild(info.childInfo.childId());
            // Once removeFromChild has marked the media deleted, the info record is not asked to
            // move it out.
            if (!m.isDeleted()) {
                info.moveOutMedia(m);
            }
            if (_medias.isEmpty()) {
                clearInfoAndComment();
                ShuiDi.controller().getTimeLineManager().onTimelineDataUpdate(info().childInfo);
            }
            ShuiDi.instance().getMediaManager().getFamilyMediaManager(info.childInfo.familyId()).update();
        }
    }

    @Override
    public void removeMediasFromChild(List<IMedia> medias) {
        long childId = info.childInfo.childId();
        for (IMedia media : medias) {
            Media m = (Media)media;
            m.removeFromChild(childId);
            if (!m.isDeleted()) {
                info.moveOutMedia(m);
            }
        }
        // Unlike the single-item version, this runs for every item whether or not it was in the
        // group, and the family update always happens.
        _medias.removeAll(medias);
        if (_medias.isEmpty()) {
            clearInfoAndComment();
            ShuiDi.controller().getTimeLineManager().onTimelineDataUpdate(info().childInfo);
        }
        ShuiDi.instance().getMediaManager().getFamilyMediaManager(info.childInfo.familyId()).update();
    }

    @Override
    public void copyMediaToOtherChild(List<IMedia> medias, ChildInfo otherChild) {
        FamilyMediaManager fmm = ShuiDi.instance().getMediaManager().getFamilyMediaManager(info.childInfo.familyId());

        // The new group info is built from the other child and this group's info.
        MediaGroupInfo mediaGroupInfo = new MediaGroupInfo(otherChild, info());
        FamilyMediaManager fmm2 = ShuiDi.instance().getMediaManager().getFamilyMediaManager(otherChild.familyId());
        MediaGroupsForChildImp mediaGroupsForChild = fmm2.getMediaGroupManagerImp().getChildMediaGroupsImp(otherChild);

        MediaGroupImp targetGroup = mediaGroupsForChild.addNewLocalGroup(mediaGroupInfo);

        // copyMedias returns new media objects. Only these copies are put in the target group and
        // saved, so the originals stay in this group.
        List<? extends IMedia> resMedias = fmm.copyMedias(medias, targetGroup);
        targetGroup.moveInMedias(resMedias);
        MediaManager.saveMediasToDb(ShuiDi.instance().getDB(), resMedias);

        mediaGroupsForChild.notifyUpdate();

        fmm2.update();
    }

    @Override
    public void moveMediaToOtherChild(List<IMedia> medias, ChildInfo otherChild) {
        // A move is a copy to the other child followed by removal from this child, so this group's
        // cleanup and timeline update happen as in removeMediasFromChild.
        copyMediaToOtherChild(medias, otherChild);
        removeMediasFromChild(medias);
        ShuiDi.instance().getMediaManager().getFamilyMediaManager(info.childInfo.familyId()).update();
    }

    public void addMediasHasGroupInfo(Collection<? extends IMedia> medias) {
        _medias.addAll(medias);
        sortMedias();
    }

    /**
     * add media that has set group info
     *
     * @param media
     * @param autuSort
     *            if you want sort medias ,set autoSort true
     */
    public void addMediaHasGroupInfo(IMedia media, boolean autuSort) {
        // With autuSort false the list may be left out of order until sortMedias is called, which
        // lets a caller add many items and sort once.
        _medias.add(media);
        if (autuSort) {
            sortMedias();
        }
    }

    void sortMedias() {
        Collections.sort(_medias, Media.comparator());
    }

    void clear() {
        _medias.clear();
    }

    void push(MediaGroupPushListener listener) {
        pushImp = new GroupInfoUploadImp(listener);
        pushImp.push();
    }

    /**
     * Sets this group's current info on every media again and saves them all, so stored records
     * pick up fields such as a new server id.
     */
    public void updateMediasGroupInfo() {
        for (IMedia media : _medias) {
            Media m = (Media) media;
            m.addGroupInfo(info, false);
        }
        MediaManager.saveMediasToDb(ShuiDi.instance().getDB(), _medias);
    }

    interface MediaGroupPushListener {
        void onMediaGroupPushFinished(boolean succ, String errMsg);
    }

    private class GroupInfoUploadImp implements MediaGroupInfo.GroupUploadListener {

        MediaGroupPushListener pushListener;
        private boolean needUpdateServerId;

        GroupInfoUploadImp(MediaGroupPushListener listener) {
            pushListener = listener;
            // Captured before the upload starts: true only if the group had no server id yet.
            needUpdateServerId = info.serverId == 0;
        }

        @Override
        public void onGroupInfoUploadFinished(boolean succ, String errMsg) {
            // The media records are rewritten only when this upload gave the group its first
            // server id. The push listener is told the result either way.
            if (needUpdateServerId && info.serverId != 0) {
                updateMediasGroupInfo();
            }
            pushListener.onMediaGroupPushFinished(succ, errMsg);
        }

        private void push() {
            info.push(this);
        }
    }
}
