/*
 * Keeps one family's media list in memory and in SQLite, and syncs it with the server. update()
 * runs UpdateImp, which first syncs media groups through groupManager and, only if that succeeds,
 * starts UpdateMediaImp. UpdateMediaImp posts the saved update timestamp, merges each page of new,
 * changed and deleted records into _items and the database, and asks again while the reply says
 * has_more. After the last page it pushes local deletions and local changes and triggers other
 * managers' sync work. The fields updateImp, _deleteFromServerImp and _submitMediasModifyImp each
 * guard against a second request of their kind, and each is cleared in its completion path.
 */
package cn.bridaren.shuidi.background.data.media.manager;

import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupManager;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupManagerOfMine;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupsForChildImp;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMediaManager implements IMediaManager {
    /**
     * 从服务器拉取媒体更新
     */
    private class UpdateMediaImp implements HttpTask.Listener {
        /**
         * Non-null while an update_medias.php request is pending; execute() does nothing while it
         * is set.
         */
        private HttpTask _updateTask;

        /**
         * The body carries the saved timestamp for this family under the key "media_mgr", so the
         * server answers with changes after it; a JSONException leaves the body partly filled and
         * is ignored.
         */
        private void execute() {
            if (_updateTask == null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("update_t", UpdateTPerference.getUpdateT(familyId(), "media_mgr"));
                    object.put("fid", familyId);
                } catch (JSONException e) {
                }
                ServerConfig.fillHeaderInfo(object);
                String urlStr = ServerConfig.urlWithSuffix("update_medias.php");
                HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
                // Posts the body and reports the result to onTaskFinish on this object.
                _updateTask = new PostTask(urlStr, httpEngine, false, object, this);
                _updateTask.execute();
            }
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Cleared first so that execute() further down can start the request for the next
            // page.
            _updateTask = null;
            if (task.m_result._succ) {
                LogEx.e(" got res");
                JSONObject reply = task.m_result._obj;
                long now = reply.optLong("update_t");
                // The new timestamp is saved before the next page is requested, because execute()
                // reads it back; on three pages the request goes out three times, each with the
                // timestamp from the reply before it.
                UpdateTPerference.saveUpdateT(familyId(), "media_mgr", now);
                // Every database write made while parsing this page runs in one transaction, which
                // is committed at endTransaction because it was marked successful.
                _db.beginTransaction();
                parseFamilyMedias(reply);
                _db.setTransactionSuccessful();
                _db.endTransaction();
                ShuiDi.instance().getMediaManager().saveUpdateInfoToPreference();
                // Another page is pulled while has_more is 1; the follow-up work in the else
                // branch runs once, after the last page only.
                boolean hasMore = reply.optInt("has_more", 0) == 1;
                if (hasMore) {
                    execute();
                } else {
                    // Order after the last page: send local deletions, then local edits, then
                    // start the message, album, theme album and upload syncs.
                    tryDeleteFromServer();
                    trySubmitMediasModify();
                    ShuiDi.instance().getMessageCenter().update();
                    //提交日志-相册 到服务器
                    ShuiDi.instance().getAlbumManager().trySubmitAlbumToServer();
                    //从服务器拉取主题专辑
                    ShuiDi.controller().getThemeAlbumManager().getSync().tryPull();
                    //对未上传的图片和视频上传服务器
                    ShuiDi.instance().getUploadManager().tryUpload();


                    // Clears updateImp so a later update() can run, and reports the outcome to the
                    // refresh listener.
                    handleUpdateFinish(task.m_result._succ, task.m_result.errMsg());
                }
            } else {
                // On failure paging stops and the saved timestamp is left as it was, so the next
                // update asks for the same range again.
                handleUpdateFinish(task.m_result._succ, task.m_result.errMsg());
            }
        }

        /**
         * Sorts each record by its "d" flag and by whether its "i" server id is known: d == 1 goes
         * to the removal set, a known id is updated in place, an unknown id becomes a new Media;
         * e.g. local ids {5, 7} and records [{i:5}, {i:7, d:1}, {i:9}] give 5 modified, 7 removed,
         * 9 new.
         */
        private void parseFamilyMedias(JSONObject res) {
            LogEx.i("progress 0");

            // Snapshot of ids taken before this page is merged; ids from this page are not added
            // to it, so the same unknown id twice in one reply yields two new Media objects.
            final HashSet<Long> serverIDs = genServerIDs();
            final ArrayList<Media> newArrivalMedias = new ArrayList<Media>();
            ArrayList<Media> allUpdateMedias = new ArrayList<Media>();

            // Without a "medias" array nothing below runs, notifyUpdate included, and the caller's
            // transaction commits with no writes.
            JSONArray jsonMedias = res.optJSONArray("medias");
            if (jsonMedias != null) {
                HashSet<Long> removeMediaServerIDS = new HashSet<Long>();
                for (int i = 0; i < jsonMedias.length(); ++i) {
                    JSONObject subObject = jsonMedias.optJSONObject(i);
                    if (subObject != null) {
                        long serverID = subObject.optLong("i");
                        if (subObject.optInt("d") == 1) {
                            removeMediaServerIDS.add(serverID);
                        } else if (serverIDs.contains(serverID)) {
                            Media media = (Media) mediaWithServerID(serverID);
                            // An item already marked deleted locally ignores the server's changes,
                            // so its pending deletion still goes out in tryDeleteFromServer.
                            if (!media._isDeleted) {
                                LogEx.i("media modified, serverID: " + serverID);
                                media._familyID = familyId;
                                media.parseServerInfo(subObject);
                                allUpdateMedias.add(media);
                            }
                        } else {
                            Media media = new Media(serverID, familyId, subObject);
                            newArrivalMedias.add(media);
                        }
                    }
                }
                LogEx.i("progress 1");

                // New items join _items before group fixing and saving, and favor state is synced
                // once they are in the list.
                if (!newArrivalMedias.isEmpty()) {
                    LogEx.i("new medias count: " + newArrivalMedias.size());
                    _items.addAll(newArrivalMedias);
                    ShuiDi.instance().getMediaManager().syncFavor();
                }
                LogEx.i("progress 2");

                if (!allUpdateMedias.isEmpty()) {
                    LogEx.i("modified medias count: " + allUpdateMedias.size());
                    // The new-items list is reused as the combined list of new and modified items
                    // for the group and database steps below.
                    newArrivalMedias.addAll(allUpdateMedias);
                }
                LogEx.i("progress 3");

                // Removal runs after the merge; a record flagged d == 1 was never added above, so
                // only items already in _items are removed.
                updateServerDeleteMedias(removeMediaServerIDS);
                LogEx.i("progress 4");

                fixMediasGroupInfo(newArrivalMedias);
                LogEx.i("progress 5");

                // Saved inside the transaction opened in onTaskFinish.
                MediaManager.saveMediasToDb(_db, newArrivalMedias);
                LogEx.i("progress 6");

                // Groups rebuild their contents only after the list, group info and database are
                // all up to date.
                getMediaGroupManagerImp().updateGroupMedias();
                LogEx.i("progress 7");

                notifyUpdate();
            }
        }

        /**
         * Items whose serverID() is 0 or below never match; ids in the set with no local item are
         * ignored. depthRemoveMedias opens its own transaction inside the one already open.
         */
        private void updateServerDeleteMedias(HashSet<Long> removeServerIDs) {
            ArrayList<Media> removeMedias = new ArrayList<Media>();
            for (IMedia item : _items) {
                Media media = (Media) item;
                if (0 < media.serverID() && removeServerIDs.contains(media.serverID())) {
                    removeMedias.add(media);
                }
            }
            LogEx.i("removeMedias.size: " + removeMedias.size());
            depthRemoveMedias(removeMedias);
        }
    }

    /**
     *同步MediaGroup 从服务器
     */
    private class UpdateImp implements MediaGroupManagerOfMine.MediaGroupSyncListener {
        /**
         * Created only after group sync succeeds; it then pulls media pages until has_more is no
         * longer 1.
         */
        UpdateMediaImp updateMediaImp;

        private void execute() {
            // groupManager calls back onMediaGroupSyncFinished when the group sync ends.
            groupManager.sync(this);
        }

        @Override
        public void onMediaGroupSyncFinished(boolean res, String tips) {
            if (res) {
                updateMediaImp = new UpdateMediaImp();
                updateMediaImp.execute();
            } else {
                // When group sync fails the media pull is skipped and the refresh listener
                // receives the failure tips.
                handleUpdateFinish(false, tips);
            }
        }
    }

    /**
     * Posts the server ids of locally deleted items to delete_medias.php; on success removes them
     * locally and checks again for more.
     */
    private class DeleteFromServerImp implements HttpTask.Listener {
        private HttpTask _deleteTask;

        /**
         * Builds {"familys":[{"fid":familyId,"del":[ids]}]} with this family only; e.g. deleted
         * items with ids 4 and 8 give "del":[4,8].
         */
        private void fillDeleteMedias(ArrayList<Media> deleteMedias, JSONObject root) {
            try {
                JSONArray familys = new JSONArray();
                JSONObject oneFamily = new JSONObject();
                oneFamily.put("fid", familyId);
                JSONArray medias = new JSONArray();
                for (Media media : deleteMedias) {
                    medias.put(media.serverID());
                }
                oneFamily.put("del", medias);
                familys.put(oneFamily);
                root.put("familys", familys);
            } catch (JSONException e) {
            }
            LogEx.i("object: " + root.toString());
        }

        /**
         * Reads _deleteMedias, which tryDeleteFromServer fills before creating this object.
         */
        private void execute() {
            JSONObject object = new JSONObject();
            fillDeleteMedias(_deleteMedias, object);
            ServerConfig.fillHeaderInfo(object);
            String urlStr = ServerConfig.urlWithSuffix("delete_medias.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            _deleteTask = new PostTask(urlStr, httpEngine, false, object, this);
            _deleteTask.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            // Clears the outer guard field so tryDeleteFromServer can start a new batch.
            _deleteFromServerImp = null;
            if (!task.m_result._succ) {
                // On failure the batch is dropped but the items keep their deleted flag, so the
                // next tryDeleteFromServer sends them again.
                _deleteMedias = null;
            } else {
                LogEx.i("_deleteMedias.size: " + _deleteMedias.size());
                // Removes files, list entries, upload entries and database rows; the following
                // tryDeleteFromServer finds only items marked deleted since, and stops when there
                // are none.
                depthRemoveMedias(_deleteMedias);
                tryDeleteFromServer();
            }
        }
    }
    //提交媒体修改到服务端
    private class SubmitMediasModifyImp {
        /**
         * Items sent in this request, kept so the callback clears the flag on exactly these.
         */
        ArrayList<Media> _submitMedias;
        HttpTask task;

        public void start() {
            _submitMedias = new ArrayList<Media>();
            JSONObject object = new JSONObject();
            try {
                // Groups items by their own _familyID; the order of families in the JSON follows
                // the HashMap's iteration order.
                HashMap<Long, ArrayList<Media>> familys = new HashMap<Long, ArrayList<Media>>();
                for (Media media : _items) {
                    // An item qualifies only if it is not deleted, has a non-zero server id for
                    // the server to match, and has _needUploadModify set.
                    if (!media.isDeleted() && 0 != media.serverID() && media._needUploadModify) {
                        long familyID = media._familyID;
                        ArrayList<Media> list = familys.get(familyID);
                        if (list == null) {
                            list = new ArrayList<Media>();
                            familys.put(familyID, list);
                        }
                        list.add(media);
                        _submitMedias.add(media);
                    }
                }
                JSONArray fs = new JSONArray();
                Iterator<Map.Entry<Long, ArrayList<Media>>> it = familys.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<Long, ArrayList<Media>> data = it.next();
                    long familyID = data.getKey();
                    ArrayList<Media> medias = data.getValue();
                    JSONObject oneFamily = new JSONObject();
                    oneFamily.put("fid", familyID);
                    JSONArray ms = new JSONArray();
                    for (Media media : medias) {
                        JSONObject m = new JSONObject();
                        m.put("i", media.serverID());
                        // Taken time is sent in whole seconds: 1500999 ms becomes 1500.
                        m.put("ct", media.takenTimeMillis() / 1000L);
                        ms.put(m);
                    }
                    oneFamily.put("medias", ms);
                    fs.put(oneFamily);
                }
                object.put("familys", fs);
            } catch (JSONException e) {
            }
            // With nothing to send the guard is cleared at once and no request is made.
            if (_submitMedias.isEmpty()) {
                _submitMediasModifyImp = null;
            } else {
                ServerConfig.fillHeaderInfo(object);
                HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
                String urlStr = ServerConfig.urlWithSuffix("modify_medias.php");
                task = new PostTask(urlStr, httpEngine, false, object, new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        // The guard is cleared on both outcomes; on failure the flags stay set, so
                        // the next trigger resends the same items.
                        _submitMediasModifyImp = null;
                        if (task.m_result._succ) {
                            for (Media media : _submitMedias) {
                                media._needUploadModify = false;
                            }
                            MediaManager.saveMediasToDb(_db, _submitMedias);
                            // Starts again to send edits flagged while this request was pending;
                            // it stops when the scan finds nothing, at the empty branch above.
                            trySubmitMediasModify();
                        }
                    }
                });
                task.execute();
            }
        }
    }

    private long familyId;
    /**
     * Every media item of the family, including those marked deleted; the queries below skip
     * deleted ones where they check _isDeleted.
     */
    private ArrayList<Media> _items = new ArrayList<Media>();
    /**
     * Non-null while a sync is running, so update() does not start a second one.
     */
    private UpdateImp updateImp;
    private MediaUpdateListener updateListener;
    private MediaManagerRefreshListener refreshListener;
    private MediaGroupManagerOfMine groupManager;

    /**
     * Gets the shared database from ShuiDi and gives the group manager a reference back to this
     * object.
     */
    FamilyMediaManager(long familyID) {
        this.familyId = familyID;
        _db = ShuiDi.instance().getDB();
        groupManager = new MediaGroupManagerOfMine(this);
    }

    @Override
    public void setOnMediaUpdateListener(MediaUpdateListener l) {
        updateListener = l;
    }

    public long familyId() {
        return familyId;
    }

    /**
     * Returns the backing list itself, so callers see later changes to it.
     */
    public Collection<Media> medias() {
        return _items;
    }

    @Override
    public MediaGroupManager getMediaGroupManager() {
        return groupManager;
    }

    @Override
    public int mediaCountWithChild(long childID) {
        int ret = 0;
        int size = _items.size();
        for (int i = 0; i < size; ++i) {
            Media media = _items.get(i);
            if (!media._isDeleted && media.belongToChild(childID)) {
                ret++;
            }
        }
        return ret;
    }

    @Override
    public ArrayList<IMedia> mediasWithChild(long childID) {
        ArrayList<IMedia> ret = new ArrayList<IMedia>();
        int size = _items.size();
        for (int i = 0; i < size; ++i) {
            Media media = _items.get(i);
            if (!media._isDeleted && media.belongToChild(childID)) {
                ret.add(media);
            }
        }
        // Ordered by Media.comparator() before returning.
        Collections.sort(ret, Media.comparator());
        return ret;
    }

    @Override
    public ArrayList<MediaGroup> mediaGroupsWithChild(long childID) {
        ArrayList<MediaGroup> ret = new ArrayList<MediaGroup>();
        List<MediaGroup> groups = groupManager.allGroups();
        for (MediaGroup group : groups) {
            ChildInfo childInfo = group.info().childInfo;
            if (childInfo.childId() == childID) {
                ret.add(group);
            }
        }
        return ret;
    }

    //被标记为精选的图片
    public ArrayList<IMedia> favorMediasWithChild(long childID) {
        ArrayList<IMedia> ret = new ArrayList<IMedia>();
        int size = _items.size();
        for (int i = 0; i < size; ++i) {
            Media media = _items.get(i);
            if (!media._isDeleted && media.isFavor() && media.belongToChild(childID)) {
                ret.add(media);
            }
        }
        Collections.sort(ret, Media.comparator());
        return ret;
    }

    public MediaGroupManagerOfMine getMediaGroupManagerImp() {
        return groupManager;
    }

    @Override
    public void refresh(MediaManagerRefreshListener l) {
        if (l != null) {
            refreshListener = l;
        }
        update();
    }

    @Override
    public void cancelRefresh() {
        // The running sync carries on; only its final report is dropped.
        refreshListener = null;
    }

    /**
     * 执行更新
     */
    public void update() {
        if (updateImp == null) {
            updateImp = new UpdateImp();
            updateImp.execute();
        }
    }

    @Override
    public IMedia mediaWithID(int mediaID) {
        int size = _items.size();
        for (int i = 0; i < size; ++i) {
            Media media = _items.get(i);
            if (media.mediaID() == mediaID) {
                return media;
            }
        }
        return null;
    }

    @Override
    public IMedia mediaWithServerID(long serverID) {
        int size = _items.size();
        for (int i = 0; i < size; ++i) {
            Media media = _items.get(i);
            if (media.serverID() == serverID) {
                return media;
            }
        }
        return null;
    }

    /**
     * Skips deleted items; a null localID returns null without scanning.
     */
    public Media mediaWithLocalID(String localID) {
        if (localID != null) {
            int size = _items.size();
            for (int i = 0; i < size; ++i) {
                Media media = _items.get(i);
                if (!media._isDeleted && localID.equals(media._localID)) {
                    return media;
                }
            }
        }
        return null;
    }

    public void addMediasToUpload() {
        // Hands the whole list, deleted items included, to the upload manager.
        ShuiDi.instance().getUploadManager().addMedias(_items);
    }
    private SQLiteDatabase _db;
    /**
     * The batch currently being deleted on the server; null when no batch is pending.
     */
    private ArrayList<Media> _deleteMedias;
    private DeleteFromServerImp _deleteFromServerImp;
    private SubmitMediasModifyImp _submitMediasModifyImp;

    /**
     * For each item deletes its files, drops it from _items and the upload queue, then deletes its
     * row; all row deletions share one transaction, but file deletion is not rolled back with it.
     */
    private void depthRemoveMedias(ArrayList<Media> medias) {
        _db.beginTransaction();
        for (Media media : medias) {
            doRemoveMedia(media);
            media.removeFromDB(_db);
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
    }

    /**
     * Same steps for one item, without a transaction.
     */
    public void depthRemoveMedia(Media media) {
        doRemoveMedia(media);
        media.removeFromDB(_db);
    }

    /**
     *复制媒体到目标组所在的家庭
     * @param medias
     * @param mediaGroupImp
     * @return
     */
    public List<? extends IMedia> copyMedias(List<IMedia> medias, MediaGroupImp mediaGroupImp) {
        List<? extends IMedia> newMedias;
        long toFamilyID = mediaGroupImp.info().childInfo.familyId();
        LogEx.i("size: " + medias.size() + ", toFamilyID: " + toFamilyID);
        if (familyId != toFamilyID) {
            newMedias = new ArrayList<Media>();
            // The cast holds because newMedias was just created as an ArrayList<Media>.
            ArrayList<Media> newMedia = (ArrayList<Media>) newMedias;
            for (IMedia value : medias) {
                Media media = Media.copyMediaToOtherFamily((Media) value, mediaGroupImp.info());
                newMedia.add(media);
            }
            FamilyMediaManager mediaManager = ShuiDi.instance().getMediaManager().getFamilyMediaManager(toFamilyID);
            mediaManager.addMedias(newMedia);
        } else {
            _db.beginTransaction();
            for (IMedia value : medias) {
                Media media = (Media) value;
                media.copyToMember(mediaGroupImp.info());
            }
            _db.setTransactionSuccessful();
            _db.endTransaction();
            newMedias = medias;
        }
        return newMedias;
    }

    /**
     * 添加多个图片
     * @param medias
     */
    public void addMedias(List<Media> medias) {
        // Saved to the database before joining the list, then the update info is saved and the
        // items are queued for upload.
        MediaManager.saveMediasToDb(_db, medias);
        _items.addAll(medias);
        ShuiDi.instance().getMediaManager().saveUpdateInfoToPreference();
        ShuiDi.instance().getUploadManager().addMedias(medias);
    }

    /**
     * 添加一个图片
     * @param media
     */
    public void addMedia(Media media) {
        media.saveToDB(_db);
        _items.add(media);
        ShuiDi.instance().getMediaManager().saveUpdateInfoToPreference();
        ShuiDi.instance().getUploadManager().addMedia(media);
    }

    /**
     * 初始化添加媒体资源
     * @param media
     */
    void initAddMedia(Media media) {
        // Only adds to the list: no database write, preference save or upload.
        _items.add(media);
    }

    /**
     * Leaves the database row alone; both callers delete it afterwards with removeFromDB.
     */
    private void doRemoveMedia(Media media) {
        media.deleteFiles();
        _items.remove(media);
        ShuiDi.instance().getUploadManager().removeMedia(media);
    }

    /**
     * For each child of the family, collects items whose entry for that child has groupServerId 0
     * and passes them to the child's groups, then resorts; entries for children outside the family
     * are ignored.
     */
    void groupNoGroupedMedias() {
        ArrayList<Media> medias = this._items;
        List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(familyId);
        class ChildMeidas {
            ArrayList<IMedia> groupedMedias = new ArrayList<IMedia>();
            ArrayList<IMedia> noGroupedMedias = new ArrayList<IMedia>();
        }

        TreeMap<Long, ChildMeidas> mapChildMedias = new TreeMap<Long, ChildMeidas>();
        for (ChildInfo child : childs) {
            mapChildMedias.put(child.childId(), new ChildMeidas());
        }
        for (Media media : medias) {
            List<Media.ChildAndGroupInfo> childInfos = media.getChildGroupInfos();
            for (Media.ChildAndGroupInfo childAndGroupInfo : childInfos) {
                ChildMeidas childMeidas = mapChildMedias.get(childAndGroupInfo.childId);
                if (childMeidas != null) {
                    if (childAndGroupInfo.groupServerId == 0) {
                        childMeidas.noGroupedMedias.add(media);
                    }
                }
            }
        }
        // Every child has a map entry from the loop above, so the lookup here never yields null.
        for (ChildInfo child : childs) {
            MediaGroupsForChildImp imp = getMediaGroupManagerImp().getChildMediaGroupsImp(child);
            ChildMeidas childMeidas = mapChildMedias.get(child.childId());
            imp.addNoGroupServerMedias(childMeidas.noGroupedMedias);
            imp.resortGroup();
        }
    }
    //返回已导入媒体的本地ID
    public HashSet<String> getImportedMediaLocalIDs(long childId) {
        HashSet<String> localIDs = new HashSet<String>();
        for (IMedia media : _items) {
            Media m = (Media) media;
            // Items without a local id or marked deleted are left out, so the set holds only local
            // ids of live items for this child.
            if (!m._isDeleted && m._localID != null && m.belongToChild(childId)) {
                localIDs.add(m._localID);
            }
        }
        LogEx.i("localIDs.size(): " + localIDs.size());
        return localIDs;
    }

    /**
     * 统计serverID大于0的媒体数
     *
     * @return
     */
    public int serverIDsCount() {
        int count = 0;
        for (Media media : _items) {
            if (media.serverID() > 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 返回serverID的集合
     *
     * @return
     */
    public HashSet<Long> genServerIDs() {
        // Only ids above 0; duplicates collapse into one set entry.
        HashSet<Long> serverIDs = new HashSet<Long>();
        for (Media media : _items) {
            if (media.serverID() > 0) {
                serverIDs.add(media.serverID());
            }
        }
        return serverIDs;
    }

    private ArrayList<Media> getDeleteMedias() {
        ArrayList<Media> deleteMedias = new ArrayList<Media>();
        for (Media m : _items) {
            if (m._isDeleted) {
                deleteMedias.add(m);
            }
        }
        // Returns null instead of an empty list so tryDeleteFromServer can test for it.
        if (deleteMedias.isEmpty()) {
            deleteMedias = null;
        }
        return deleteMedias;
    }

    /**
     * 删除服务器端的Media
     */
    private void tryDeleteFromServer() {
        // Only one delete batch is in flight; a call during one is ignored, and its callback
        // checks again.
        if (_deleteFromServerImp == null) {
            _deleteMedias = this.getDeleteMedias();
            if (_deleteMedias != null) {
                _deleteFromServerImp = new DeleteFromServerImp();
                _deleteFromServerImp.execute();
            }
        }
    }

    private void trySubmitMediasModify() {
        // The guard is set before start(), which clears it at once when there is nothing to send.
        if (_submitMediasModifyImp == null) {
            _submitMediasModifyImp = new SubmitMediasModifyImp();
            _submitMediasModifyImp.start();
        }
    }

    /**
     * 处理媒体更新完毕
     *
     * @param res
     * @param tips
     */
    private void handleUpdateFinish(boolean res, String tips) {
        // The refresh listener is not cleared after the call, so later syncs report to it too.
        updateImp = null;
        if (refreshListener != null) {
            refreshListener.onMediaManagerRefreshFinished(res, tips);
        }
    }

    /**
     * 通知媒体更新，
     */
    private void notifyUpdate() {
        // Called only after a page that had a "medias" array has been merged.
        if (updateListener != null) {
            updateListener.onMediaUpdate();
        }
    }

    /**
     * 给媒体添加组信息
     * @param medias
     */
    private void fixMediasGroupInfo(ArrayList<Media> medias) {
        // For each child, splits the given items by their entry for that child: groupServerId 0 is
        // ungrouped, anything else grouped; e.g. entries {A, 0} and {B, 12} put the item ungrouped
        // for A and grouped for B.
        List<ChildInfo> childs = ShuiDi.instance().getChildManagerImp().childForFamily(familyId);
        class ChildMeidas {
            ArrayList<IMedia> groupedMedias = new ArrayList<IMedia>();
            ArrayList<IMedia> noGroupedMedias = new ArrayList<IMedia>();
        }

        TreeMap<Long, ChildMeidas> mapChildMedias = new TreeMap<Long, ChildMeidas>();
        for (ChildInfo child : childs) {
            mapChildMedias.put(child.childId(), new ChildMeidas());
        }
        for (Media media : medias) {
            List<Media.ChildAndGroupInfo> childInfos = media.getChildGroupInfos();
            for (Media.ChildAndGroupInfo childAndGroupInfo : childInfos) {
                ChildMeidas childMeidas = mapChildMedias.get(childAndGroupInfo.childId);
                if (childMeidas != null) {
                    if (childAndGroupInfo.groupServerId == 0) {
                        childMeidas.noGroupedMedias.add(media);
                    } else {
                        childMeidas.groupedMedias.add(media);
                    }
                }
            }
        }
        for (ChildInfo child : childs) {
            MediaGroupsForChildImp imp = getMediaGroupManagerImp().getChildMediaGroupsImp(child);
            ChildMeidas childMeidas = mapChildMedias.get(child.childId());
            // Ungrouped items are handed to the child's groups only when the family is editable;
            // grouped items are always handed over.
            if (ShuiDi.instance().getChildManagerImp().familyEditAble(familyId)) {
                imp.addNoGroupServerMedias(childMeidas.noGroupedMedias);
            }
            imp.addGroupedServerMedias(childMeidas.groupedMedias);
            imp.resortGroup();
        }
    }

    /**
     * 修改拍摄的Millis
     * @param medias
     * @param time
     */
    public void modifyMediasTakenTimeMillis(Collection<IMedia> medias, long time) {
        // Sets the time on every item in one transaction, then trySubmitMediasModify sends
        // whichever items have _needUploadModify set.
        _db.beginTransaction();
        for (IMedia media : medias) {
            ((Media) media).setTakenTimeMillis(time);
        }
        _db.setTransactionSuccessful();
        _db.endTransaction();
        trySubmitMediasModify();
    }

    /**
     *生成需要上传的标记收藏
     * @param pendingFavorOperation
     * @return
     */
    public JSONArray genPendingFavorMedias(short pendingFavorOperation) {
        // Lists server ids of live, uploaded items whose pending favor operation equals the given
        // value; an empty array when none match.
        JSONArray jsonMedias = new JSONArray();
        for (Media media : _items) {
            if (0 < media.serverID() && !media._isDeleted &&
                    pendingFavorOperation == media._pendingFavorOperation) {
                jsonMedias.put(media.serverID());
            }
        }
        return jsonMedias;
    }

    /**
     * 从服务器更新看favor信息
     * @param favorServerIDs
     */
    public void updateFavorFromServer(HashSet<Long> favorServerIDs) {
        // Every live uploaded item gets favor true exactly when its id is in the set; only items
        // for which serverSetFavor returns true are saved, and nothing is written when none
        // change.
        ArrayList<Media> updateMedias = new ArrayList<Media>();
        for (Media media : _items) {
            if (0 < media.serverID() && !media._isDeleted) {
                boolean favor = favorServerIDs.contains(media.serverID());
                if (media.serverSetFavor((favor))) {
                    updateMedias.add(media);
                }
            }
        }
        if (!updateMedias.isEmpty()) {
            MediaManager.saveMediasToDb(ShuiDi.instance().getDB(), updateMedias);
        }
    }
}
