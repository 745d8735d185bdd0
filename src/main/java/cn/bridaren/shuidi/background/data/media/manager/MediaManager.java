/*
 * Gathers per-family media managers into one lookup surface and keeps a shared counter for local
 * media IDs. The constructor creates one FamilyMediaManager per family known to the child manager,
 * restores the ID counter and the grouping flag from preferences, and reads the media table. It
 * then hands each family its medias and refreshes group membership. Queries go through the family
 * list in order and return the first hit. update runs each family's update, then starts a single
 * in-flight favor sync that posts pending favor adds and deletes and applies the returned favor
 * set to every family.
 */
package cn.bridaren.shuidi.background.data.media.manager;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildManagerImp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaManager implements MediaAll {
    /**
     * One manager per family ID; addFamily and getFamilyMediaManager check for an existing entry
     * before adding, so IDs stay unique in this list.
     */
    private ArrayList<FamilyMediaManager> mediaManagers = new ArrayList<>();
    private final SQLiteDatabase _db;
    /**
     * Highest local media ID seen or handed out so far; newMediaID pre-increments it, so new IDs
     * always start above the largest stored value.
     */
    private int _maxMediaID;
    private SyncFavorImpl syncFavorImpl;
    private static final String kMaxMediaID = "media_manager_max_id";
    private static final String kNeedGroupedLocolMedias = "need_grouped_medias";
    /**
     * Static and persisted, so a request to group ungrouped local medias survives restarts until
     * the next database load acts on it.
     */
    private static boolean needGroupedMedias = false;

    /**
     * Updates the flag and commits it to preferences synchronously, so the value is stored before
     * the call returns.
     */
    public static void setNeedGroupedLocolMedias(boolean need) {
        needGroupedMedias = need;
        UserPerferences.perference().edit().putBoolean(kNeedGroupedLocolMedias, needGroupedMedias).commit();
    }

    /**
     * Evaluated during field initialization, before the constructor body runs, so the constructor
     * can iterate it.
     */
    private Set<Long> familys = ShuiDi.instance().getChildManagerImp().allFamily();

    /**
     * Copies each family's medias, in list order, into a new list; adding to or removing from the
     * result does not touch the family lists.
     */
    public ArrayList<Media> allMedia() {
        ArrayList<Media> medias = new ArrayList<>();
        for (FamilyMediaManager manager : mediaManagers) {
            medias.addAll(manager.medias());
        }
        return medias;
    }

    /**
     * Does nothing when a manager for fid already exists.
     */
    public void addFamily(long fid) {
        for (FamilyMediaManager mm : mediaManagers) {
            if (mm.familyId() == fid) {
                return;
            }
        }

        FamilyMediaManager m = new FamilyMediaManager(fid);
        mediaManagers.add(m);
    }

    /**
     * Returns the existing manager, or creates and registers one when the child manager lists fid
     * as a family; unknown families yield null.
     */
    public FamilyMediaManager getFamilyMediaManager(long fid) {
        for (FamilyMediaManager mm : mediaManagers) {
            if (mm.familyId() == fid) {
                return mm;
            }
        }
        Set<Long> allfamilys = ShuiDi.instance().getChildManagerImp().allFamily();
        if (allfamilys.contains(fid)) {
            FamilyMediaManager m = new FamilyMediaManager(fid);
            mediaManagers.add(m);
            return m;
        }
        return null;
    }

    private void loadUpdateInfoFromPreference() {
        SharedPreferences sp = UserPerferences.perference();
        // At construction _maxMediaID is still 0, so the counter becomes the stored value, or 1
        // when nothing is stored.
        _maxMediaID = Math.max(sp.getInt(kMaxMediaID, 1), _maxMediaID);
        needGroupedMedias = sp.getBoolean(kNeedGroupedLocolMedias, false);
    }

    /**
     * Persists only the counter; the grouping flag is written by setNeedGroupedLocolMedias.
     */
    void saveUpdateInfoToPreference() {
        UserPerferences.perference().edit().putInt(kMaxMediaID, _maxMediaID).commit();
    }

    public MediaManager() {
        for (Long fid : familys) {
            FamilyMediaManager m = new FamilyMediaManager(fid);
            mediaManagers.add(m);
        }
        _db = ShuiDi.instance().getDB();
        // Preferences must load first, because loadFromDB raises the restored counter and reads
        // needGroupedMedias while handing out medias.
        loadUpdateInfoFromPreference();
        loadFromDB();

        // Runs after every family has its medias, so each group manager sees the full set.
        for (FamilyMediaManager mm : mediaManagers) {
            mm.getMediaGroupManagerImp().updateGroupMedias();
        }
    }

    private void loadFromDB() {
        // serverID2MediaIDs records which local ID currently holds each server ID; mediaID2Medias
        // is the resulting set of medias kept.
        HashMap<Long, Integer> serverID2MediaIDs = new HashMap<>();
        HashMap<Integer, Media> mediaID2Medias = new HashMap<>();

        String[] columns = {"_id", "type", "info"};
        Cursor cursor;
        cursor = _db.query("media", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int c = 0;
            int mediaID = cursor.getInt(c++);
            int type = cursor.getInt(c++);
            String info = cursor.getString(c);
            // Every row raises the counter, including duplicates dropped below, so their IDs are
            // not reused. Example: stored counter 5 and rows 3 and 8 give 8, and the next
            // newMediaID returns 9.
            _maxMediaID = Math.max(_maxMediaID, mediaID);

            Media media = new Media(mediaID, type, info, false);

            // keep only the last row read for each server ID
            if (media.serverID() > 0) {
                // Example: rows 3 and 7 both with server ID 100, read in that order, leave only
                // media 7. Rows with server ID 0 or less are never deduplicated.
                Integer oldMediaID = serverID2MediaIDs.get(media.serverID());
                if (oldMediaID != null) {
                    mediaID2Medias.remove(oldMediaID);
                }
                serverID2MediaIDs.put(media.serverID(), mediaID);
            }

            mediaID2Medias.put(mediaID, media);
        }
        cursor.close();

        Collection<Media> medias = mediaID2Medias.values();
        for (FamilyMediaManager mm : mediaManagers) {
            loadFamilyMedias(mm, medias);
        }

        // Cleared only after every family has had the chance to group, and persisted so the
        // grouping pass runs on one load only.
        if (needGroupedMedias) {
            setNeedGroupedLocolMedias(false);
        }

        // Stores the counter raised by the rows just read.
        saveUpdateInfoToPreference();

        LogEx.i("total medias.size: " + medias.size());
    }

    /**
     * A media whose family has no manager in the list is not attached to any family.
     */
    private void loadFamilyMedias(FamilyMediaManager fm, Collection<Media> medias) {
        for (Media media : medias) {
            if (media._familyID == fm.familyId()) {
                fm.initAddMedia(media);
            }
        }

        // Ungrouped medias are grouped only for families the current user may edit.
        if (needGroupedMedias) {
            if (ShuiDi.instance().getChildManagerImp().familyEditAble(fm.familyId())) {
                fm.groupNoGroupedMedias();
            }
        }
    }

    /**
     * Allocates a fresh local ID on each call and stamps the media with the current account
     * number, the child's family ID and the current time.
     */
    public Media newMedia(int mediaType, float duration, String groupNo, ChildInfo child) {
        long userID = ShuiDi.instance().getAccount().getShuidiNum();
        long familyID = child.familyId();
        int mediaID = newMediaID();
        return new Media(mediaID, mediaType, System.currentTimeMillis(), duration, null, userID, familyID, groupNo);
    }

    /**
     * Families are searched in list order; the first non-null result wins, and null is returned
     * when none matches.
     */
    @Override
    public IMedia mediaWithID(int mediaID) {
        for (FamilyMediaManager mm : mediaManagers) {
            IMedia m = mm.mediaWithID(mediaID);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    @Override
    public IMedia mediaWithServerID(long serverID) {
        for (FamilyMediaManager mm : mediaManagers) {
            IMedia m = mm.mediaWithServerID(serverID);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /**
     * Only concrete Media instances can be routed, since the family is read from _familyID; other
     * IMedia types or a family without a manager give null.
     */
    @Override
    public MediaGroup groupForMedia(IMedia media) {
        if (media instanceof Media) {
            Media m = (Media) media;
            for (FamilyMediaManager familyMediaManager : mediaManagers) {
                if (familyMediaManager.familyId() == m._familyID) {
                    return familyMediaManager.getMediaGroupManagerImp().groupForMedia(m);
                }
            }
        }
        return null;
    }

    /**
     * Same routing as groupForMedia, delegating to the family's per-child group lookup.
     */
    @Override
    public MediaGroup groupForChildMedia(long childId, IMedia media) {
        if (media instanceof Media) {
            Media m = (Media) media;
            for (FamilyMediaManager familyMediaManager : mediaManagers) {
                if (familyMediaManager.familyId() == m._familyID) {
                    return familyMediaManager.getMediaGroupManagerImp().groupForChildMedia(childId, m);
                }
            }
        }
        return null;
    }

    /**
     * Asks each family's group manager in turn and returns the first group found.
     */
    @Override
    public MediaGroup groupWithServerId(long serverId) {
        for (FamilyMediaManager familyMediaManager : mediaManagers) {
            MediaGroup g = familyMediaManager.getMediaGroupManagerImp().groupForId(serverId);
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /**
     * getFamilyMediaManager may register a manager for the child's family as a side effect; an
     * unknown family counts as 0.
     */
    @Override
    public int mediaCountWithChild(ChildInfo childInfo) {
        FamilyMediaManager familyMediaManager = getFamilyMediaManager(childInfo.familyId());
        return familyMediaManager == null ? 0 : familyMediaManager.mediaCountWithChild(childInfo.childId());
    }

    /**
     * An unknown family yields a new empty list rather than null.
     */
    @Override
    public ArrayList<IMedia> favorMediasWithChild(ChildInfo childInfo) {
        FamilyMediaManager familyMediaManager = getFamilyMediaManager(childInfo.familyId());
        return familyMediaManager == null ? new ArrayList<IMedia>() : familyMediaManager.favorMediasWithChild(childInfo.childId());
    }

    /**
     * The counter is persisted by saveUpdateInfoToPreference, not by this call.
     */
    public int newMediaID() {
        return ++_maxMediaID;
    }

    /**
     * A null localID returns null without asking any family.
     */
    public Media mediaWithLocalID(String localID) {
        if (localID != null) {
            for (FamilyMediaManager mm : mediaManagers) {
                Media m = mm.mediaWithLocalID(localID);
                if (m != null) {
                    return m;
                }
            }
        }
        return null;
    }

    public void addMediasToUpload() {
        for (FamilyMediaManager mm : mediaManagers) {
            mm.addMediasToUpload();
        }
    }

    /**
     * Writes all medias in one transaction; each element must be a Media, because each is cast
     * before saveToDB.
     */
    public static void saveMediasToDb(SQLiteDatabase db, Collection<? extends IMedia> addMedias) {
        db.beginTransaction();
        for (IMedia media : addMedias) {
            ((Media) media).saveToDB(db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Families update before the favor sync is started.
     */
    public void update() {
        for (FamilyMediaManager mm : mediaManagers) {
            mm.update();
        }
        syncFavor();
    }

    /**
     * syncFavorImpl also marks a request in flight: while one is pending, further calls do
     * nothing, and the task listener resets it when the request finishes, whether it succeeded or
     * not.
     */
    public void syncFavor() {
        if (syncFavorImpl == null) {
            syncFavorImpl = new SyncFavorImpl();
            syncFavorImpl.execute();
        }
    }

    private class SyncFavorImpl {
        public void execute() {
            JSONObject param = new JSONObject();
            // A JSONException while filling leaves param partly filled; the request is still sent
            // with the header info added.
            try {
                fillPendingFavorMedias(param);
            } catch (JSONException ignored) {
            }
            ServerConfig.fillHeaderInfo(param);
            String url = ServerConfig.urlWithSuffix("sync_favors.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            PostTask syncFavor = new PostTask(url, engine, false, param,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            // Cleared before the result is checked, so a new sync can start even
                            // after a failed request.
                            syncFavorImpl = null;
                            if (task.m_result._succ) {
                                parseSyncFavorResult(task.m_result._obj);
                            }
                        }
                    }
            );
            ShuiDi.instance().backgroundTaskManager().addTask(syncFavor);
        }

        /**
         * For each editable family, pending favors of kind 1 go under "add" and kind 2 under
         * "del"; families with neither are left out. Example: family 42 with two pending adds and
         * no deletes yields {"add":[...],"fid":42}. The "familys" array is always set, possibly
         * empty.
         */
        private void fillPendingFavorMedias(JSONObject param) throws JSONException {
            JSONArray familys = new JSONArray();
            ChildManagerImp childMgr = ShuiDi.instance().getChildManagerImp();
            for (FamilyMediaManager mm : mediaManagers) {
                if (!childMgr.familyEditAble(mm.familyId())) {
                    continue;
                }
                JSONObject item = new JSONObject();
                JSONArray pendingArr = mm.genPendingFavorMedias((short) 1);
                if (pendingArr.length() > 0) {
                    item.put("add", pendingArr);
                }
                pendingArr = mm.genPendingFavorMedias((short) 2);
                if (pendingArr.length() > 0) {
                    item.put("del", pendingArr);
                }
                if (item.length() > 0) {
                    item.put("fid", mm.familyId());
                    familys.put(item);
                }
            }
            param.put("familys", familys);
        }

        /**
         * The response's "favor" array is taken as the set of favorite server IDs and passed to
         * every family; a missing array leaves favors unchanged. optLong turns non-numeric entries
         * into 0.
         */
        private void parseSyncFavorResult(JSONObject data) {
            JSONArray favor = data.optJSONArray("favor");
            if (favor != null) {
                HashSet<Long> favorServerIDs = new HashSet<>();
                for (int i = 0; i < favor.length(); i++) {
                    favorServerIDs.add(favor.optLong(i));
                }
                for (FamilyMediaManager mm : mediaManagers) {
                    mm.updateFavorFromServer(favorServerIDs);
                }
            }
        }
    }
}
