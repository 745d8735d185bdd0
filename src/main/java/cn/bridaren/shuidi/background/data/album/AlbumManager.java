/*
 * Keeps the user's albums in a list backed by the local album table and syncs them with the server
 * through three POST tasks, each with at most one request in flight: fetching server albums,
 * submitting one album (create, modify or show toggle), and deleting albums marked deleted. update
 * reloads from the database and then starts a fetch. onTaskFinish routes each finished task by
 * identity to its handler, which writes inside a transaction, notifies list listeners and starts
 * the next submit or delete. Finished media uploads and newly added albums also trigger a submit
 * attempt, because an album is held back until all its media are uploaded.
 */
package cn.bridaren.shuidi.background.data.album;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.base.file.UploadManager;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.db.TableAlbum;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumManager extends BaseList<IAlbum> implements IAlbumManager, HttpTask.Listener,
        UploadManager.MediaUploadedListener {
    /**
     * Albums shown to the user, sorted newest creation time first; the whole list is replaced when
     * server albums are merged.
     */
    private ArrayList<Album> _userAlbums = new ArrayList<Album>();

    enum SubmitType {
        kCreate,
        kModify,
        kSetShow
    }

    /**
     * Albums marked deleted that still have a table row, waiting for the server to confirm their
     * deletion.
     */
    final private ArrayList<Album> _needDeleteAlbums = new ArrayList<Album>();
    /**
     * Server IDs in the delete request now in flight; the result handler matches them against the
     * pending-delete albums.
     */
    final private ArrayList<Integer> _deleteServerIDs = new ArrayList<Integer>();

    private Album _recentlyCreatedAlbum;
    private HttpTask _updateTask;
    private HttpTask _submitAlbumTask;
    /**
     * Kind and local ID of the submission in flight, read back by handleSubmitAlbumResult to find
     * the album and the field to update.
     */
    private SubmitType _submitType;
    private int _submitAlbumID;
    private HttpTask _deleteAlbumsTask;
    /**
     * Largest local album ID seen in the table; newAlbumID increments it, so new IDs follow the
     * loaded ones.
     */
    private int _maxAlbumID;

    /**
     * Media upload callbacks let a finished upload unblock the submission of albums that were
     * waiting on it.
     */
    public AlbumManager() {
        ShuiDi.instance().getUploadManager().registerMediaUploadedListener(this);
    }

    @Override
    public int itemCount() {
        return _userAlbums.size();
    }

    @Override
    public IAlbum itemAt(int idx) {
        return _userAlbums.get(idx);
    }

    private void loadFromDB() {
        _userAlbums.clear();
        _needDeleteAlbums.clear();
        ArrayList<Album> needResaveAlbums = new ArrayList<Album>();
        SQLiteDatabase db = ShuiDi.instance().getDB();
        final String[] columns = {"_id", "info"};
        Cursor cursor = db.query("album", columns, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String jsonStr = cursor.getString(1);
            // The maximum covers every row, deleted ones included, so newAlbumID does not reuse an
            // ID still present in the table.
            _maxAlbumID = Math.max(_maxAlbumID, id);
            Album album = new Album(id, jsonStr);
            // Rows whose stored info is flagged deleted go to the pending-delete list, not the
            // visible list.
            if (album._isDeleted) {
                _needDeleteAlbums.add(album);
            } else {
                _userAlbums.add(album);
            }
        }
        cursor.close();
        sortUserAlbums();
        if (!needResaveAlbums.isEmpty())
            saveAlbums(needResaveAlbums);
    }

    private void saveAlbums(ArrayList<Album> albums) {
        SQLiteDatabase db = ShuiDi.instance().getDB();
        // All albums are written in one transaction, so the writes are committed together.
        db.beginTransaction();
        for (Album album : albums) {
            album.saveToDB();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void sortUserAlbums() {
        Collections.sort(_userAlbums, new Comparator<Album>() {
            @Override
            public int compare(Album a1, Album a2) {
                // Newer creation time sorts first; equal times compare as 0, so the stable sort
                // keeps their existing order.
                if (a1._creationTime == a2._creationTime) {
                    return 0;
                }
                return a1._creationTime > a2._creationTime ? -1 : 1;
            }
        });
    }

    @Override
    public void update() {
        updateLocalUserAlbums();
        updateServer();
    }

    public int newAlbumID() {
        return ++_maxAlbumID;
    }

    public void updateLocalUserAlbums() {
        loadFromDB();
        notifyListUpdate();
    }

    private void updateServer() {
        // A call made while a fetch is still pending does nothing.
        if (_updateTask == null) {
            JSONObject getAlbumsObj = new JSONObject();
            ServerConfig.fillHeaderInfo(getAlbumsObj);
            String url = ServerConfig.urlWithSuffix("get_albums.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            _updateTask = new PostTask(url, engine, false, getAlbumsObj, this);
            _updateTask.execute();
        }
    }

    @Override
    public BaseList<IAlbum> getAlbums() {
        return this;
    }

    @Override
    public IAlbumCreator getAlbumCreator(long familyID) {
        return new AlbumCreator(familyID);
    }

    @Override
    public IAlbum recentlyCreatedAlbum() {
        return _recentlyCreatedAlbum;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result r = task.m_result;
        if (r._succ) {
            // Tasks are told apart by identity. Each field is cleared before its handler runs, so
            // the handler can start a new task of the same kind.
            if (_updateTask == task) {
                _updateTask = null;
                JSONArray albumsObj = r._obj.optJSONArray("albums");
                // An absent or empty album array is not merged, so such a reply leaves the local
                // list as it is and does not restart pending submits or deletes.
                boolean hasData = albumsObj != null && albumsObj.length() != 0;
                if (hasData) {
                    handleUpdateResult(task.m_result);
                }
            } else if (_submitAlbumTask == task) {
                _submitAlbumTask = null;
                handleSubmitAlbumResult(r);
            } else if (_deleteAlbumsTask == task) {
                _deleteAlbumsTask = null;
                handleDeleteAlbumsResult(r);
            }
        } else if (_updateTask == task) {
            _updateTask = null;
        } else if (_submitAlbumTask == task) {
            _submitAlbumTask = null;
        } else if (_deleteAlbumsTask == task) {
            _deleteAlbumsTask = null;
        }
    }

    private long getFid(JSONArray albums) {
        JSONObject obj = albums.optJSONObject(0);
        long fid = obj.optInt("fid");
        return fid;
    }

    private void handleUpdateResult(HttpEngine.Result r) {
        if (r._succ) {
            JSONArray albums = r._obj.optJSONArray("albums");
            if (albums == null) {
                albums = new JSONArray();
            }
            SQLiteDatabase db = ShuiDi.instance().getDB();
            // The merge runs in one transaction; after it commits, listeners are notified and
            // pending submits and deletes are tried.
            db.beginTransaction();
            parseAlbums(db, albums);
            db.setTransactionSuccessful();
            db.endTransaction();
            notifyListUpdate();
            trySubmitAlbumToServer();
            tryDeleteAlbums();
        }
    }

    private void handleSubmitAlbumResult(HttpEngine.Result r) {
        if (r._succ) {
            for (Album album : _userAlbums) {
                if (album._albumID == _submitAlbumID) {
                    if (SubmitType.kCreate == _submitType) {
                        // For a create the server's new id is stored. A missing or zero id returns
                        // before the album is saved and before the next album is submitted.
                        album._serverID = r._obj.optInt("id");
                        if (album._serverID == 0) {
                            return;
                        }
                    } else if (SubmitType.kModify == _submitType) {
                        album._hasModify = false;
                    } else {
                        album._pendingShowOperation = 0;
                    }
                    album.saveToDB();
                }
            }

            // Moves on to the next album that needs submission, so submissions go out one after
            // another.
            trySubmitAlbumToServer();
        }
    }

    private void handleDeleteAlbumsResult(HttpEngine.Result r) {
        if (r._succ) {
            SQLiteDatabase db = ShuiDi.instance().getDB();
            db.beginTransaction();
            // Only albums whose server ID was in the confirmed request leave the pending list and
            // the table. Albums marked deleted after the request was sent wait for the next
            // request, which tryDeleteAlbums sends.
            for (Integer deleteID : _deleteServerIDs) {
                for (Album album : _needDeleteAlbums) {
                    if (deleteID == album._serverID) {
                        // The break right after the removal leaves the inner loop before its
                        // iterator is used again.
                        _needDeleteAlbums.remove(album);
                        TableAlbum.remove(db, album._albumID);
                        break;
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            tryDeleteAlbums();
        }
    }

    /**
     * Each server album either refreshes its local match found by server ID or gets a new local
     * ID. Local albums with no server ID are kept as they are. Matched albums that the reply no
     * longer contains lose their table rows.
     */
    private void parseAlbums(SQLiteDatabase db, JSONArray albums) {
        final SparseArray<Album> existInServerAlbums = getExistInServerAlbums();
        final ArrayList<Album> localHasNoServerIdAlbums = getLocalHasNoServerIdAlbums();
        // 新建或修改已经保存的
        for (int i = 0; i < albums.length(); ++i) {
            JSONObject obj = albums.optJSONObject(i);
            if (obj != null) {
                int serverID = obj.optInt("id");
                Album album = existInServerAlbums.get(serverID);
                // Removing each ID as it is matched leaves in the map only albums missing from the
                // reply, for the removal pass below.
                existInServerAlbums.remove(serverID);
                if (album != null) {
                    if (album._isDeleted)
                        continue;
                    // Unsubmitted local edits win over the server copy. Otherwise the server data
                    // replaces the album under the same local ID, and any pending show toggle is
                    // kept.
                    if (!album._hasModify) {
                        short operation = album._pendingShowOperation;
                        album = new Album(album._albumID, serverID, obj);
                        if (operation != 0)
                            album._pendingShowOperation = operation;
                    }
                } else {
                    // A server album unknown locally gets the next local ID, for example 8 when
                    // the largest local ID is 7.
                    album = new Album(newAlbumID(), serverID, obj);
                }
                // An empty album is neither saved nor put in the new visible list.
                if (!album.isEmpty()) {
                    album.saveToDB();
                    localHasNoServerIdAlbums.add(album);
                }
            }
        }
        // 删除没有在Server中的ID
        for (int i = 0; i < existInServerAlbums.size(); i++) {
            Album album = existInServerAlbums.valueAt(i);
            // Only the table row is removed; the rebuilt visible list below never holds these
            // albums.
            TableAlbum.remove(db, album._albumID);
        }
        _userAlbums = localHasNoServerIdAlbums;
        sortUserAlbums();
    }

    /**
     * Maps server ID to album over both visible and pending-delete albums, so a server album
     * deleted locally is recognised and skipped rather than created again. Albums with server ID 0
     * are left out.
     */
    private SparseArray<Album> getExistInServerAlbums() {
        SparseArray<Album> serverAlbums = new SparseArray<Album>();
        for (Album album : _userAlbums) {
            if (album._serverID == 0) {
                continue;
            }
            serverAlbums.put(album._serverID, album);
        }
        for (Album album : _needDeleteAlbums) {
            if (album._serverID == 0) {
                continue;
            }
            serverAlbums.put(album._serverID, album);
        }
        return serverAlbums;
    }

    private ArrayList<Album> getLocalHasNoServerIdAlbums() {
        ArrayList<Album> userLocalAlbums = new ArrayList<Album>();
        for (Album album : _userAlbums) {
            if (album._serverID == 0) {
                userLocalAlbums.add(album);
            }
        }
        return userLocalAlbums;
    }

    public void trySubmitAlbumToServer() {
        if (_submitAlbumTask == null) {
            for (Album album : _userAlbums) {
                // An album is skipped when it is already in step with the server (it has a server
                // ID, no unsubmitted edits and no pending show toggle) or when any of its media is
                // still not uploaded. && binds tighter than ||, so the upload check applies to
                // every album.
                if (album._serverID != 0 && !album._hasModify && 0 == album._pendingShowOperation
                        || !album.allMediaUploaded()) {
                    continue;
                }
                submitAlbumToServer(album);
                // one submission at a time; the next one starts when this one finishes
                break;
            }
        }
    }

    private void submitAlbumToServer(Album album) {
        String url;
        // The checks run in order: no server ID means create, otherwise unsubmitted edits mean
        // modify, otherwise the pending show operation decides, where 1 enables and any other
        // value disables.
        if (album._serverID == 0) {
            _submitType = SubmitType.kCreate;
            url = ServerConfig.urlWithSuffix("create_album.php");
        } else if (album._hasModify) {
            _submitType = SubmitType.kModify;
            url = ServerConfig.urlWithSuffix("modify_album.php");
        } else {
            _submitType = SubmitType.kSetShow;
            if (1 == album._pendingShowOperation) {
                url = ServerConfig.urlWithSuffix("enable_album_baby_show.php");
            } else {
                url = ServerConfig.urlWithSuffix("disable_album_baby_show.php");
            }
        }
        JSONObject submitObj = new JSONObject();
        try {
            if (album._serverID != 0) {
                submitObj.put("id", album._serverID);
            }
            if (SubmitType.kCreate == _submitType || SubmitType.kModify == _submitType) {
                if (album._familyID > 0) {
                    submitObj.put("fid", album._familyID);
                }
                // The first child of the album's family is sent as "mid", so the family needs at
                // least one child.
                List<ChildInfo> childList = ShuiDi.instance().getChildManagerImp().childForFamily(album._familyID);
                submitObj.put("mid", childList.get(0).childId());
            }
            // Create, modify and enable requests carry the album body; a disable request carries
            // only the id and the header.
            if (SubmitType.kSetShow != _submitType || 1 == album._pendingShowOperation) {
                submitObj.put("album", album.generateAlbumObject(false));
            }
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(submitObj);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        _submitAlbumTask = new PostTask(url, engine, false, submitObj, this);
        _submitAlbumTask.execute();
        _submitAlbumID = album._albumID;
        LogEx.i("_submitAlbumID: " + _submitAlbumID);
    }

    @Override
    public void onMediaUploaded(Media media) {
        trySubmitAlbumToServer();
    }

    private void tryDeleteAlbums() {
        if (_deleteAlbumsTask == null) {
            // Albums never given a server ID are deleted from the table right away; the rest are
            // batched into one delete request.
            _deleteServerIDs.clear();
            final ArrayList<Album> localDeleteAlbums = new ArrayList<Album>();
            for (Album album : _needDeleteAlbums) {
                if (album._serverID == 0) {
                    localDeleteAlbums.add(album);
                } else {
                    _deleteServerIDs.add(album._serverID);
                }
            }
            if (!localDeleteAlbums.isEmpty()) {
                SQLiteDatabase db = ShuiDi.instance().getDB();
                db.beginTransaction();
                for (Album album : localDeleteAlbums) {
                    TableAlbum.remove(db, album._albumID);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                _needDeleteAlbums.removeAll(localDeleteAlbums);
            }
            // A request goes out only when some album has a server ID, and _deleteServerIDs then
            // holds exactly the IDs being sent.
            if (!_deleteServerIDs.isEmpty()) {
                JSONObject deleteAlbumsObj = new JSONObject();
                JSONArray ids = new JSONArray();
                try {
                    for (Integer serverID : _deleteServerIDs) {
                        ids.put(serverID);
                    }
                    deleteAlbumsObj.put("ids", ids);
                } catch (JSONException e) {
                }
                ServerConfig.fillHeaderInfo(deleteAlbumsObj);
                String url = ServerConfig.urlWithSuffix("delete_albums.php");
                HttpEngine engine = ShuiDi.instance().getHttpEngine();
                _deleteAlbumsTask = new PostTask(url, engine, false, deleteAlbumsObj, this);
                _deleteAlbumsTask.execute();
            }
        }
    }

    private void removeUserAlbumWithID(int albumID) {
        for (Album album : _userAlbums) {
            if (album._albumID == albumID) {
                _userAlbums.remove(album);
                notifyListUpdate();
                break;
            }
        }
    }

    @Override
    public void deleteAlbum(IAlbum a) {
        // The album leaves the visible list at once. If it never reached the server, its row is
        // removed; otherwise it is saved with the deleted flag, so a reload keeps it pending, and
        // then queued for server deletion.
        Album album = (Album) a;
        album._isDeleted = true;
        removeUserAlbumWithID(album._albumID);
        if (album._serverID == 0) {
            TableAlbum.remove(ShuiDi.instance().getDB(), album._albumID);
        } else {
            album.saveToDB();
            _needDeleteAlbums.add(album);
        }
        tryDeleteAlbums();
    }

    @Override
    public void addCreatedAlbum(IAlbum a) {
        // An album whose local ID is already listed only logs an error. Otherwise it is saved,
        // inserted in creation-time order, remembered as the most recent and queued for
        // submission.
        for (Album album : _userAlbums) {
            if (album._albumID == ((Album) a)._albumID) {
                LogEx.e("add exist album: " + album._albumID);
                return;
            }
        }
        _recentlyCreatedAlbum = (Album) a;
        _recentlyCreatedAlbum.saveToDB();
        _userAlbums.add(_recentlyCreatedAlbum);
        sortUserAlbums();
        notifyListUpdate();
        trySubmitAlbumToServer();
    }

    @Override
    public IAlbum albumWithId(long albumServerId) {
        // An empty list is first reloaded from the database, which also notifies listeners. The
        // match is by server ID, so an album not yet created on the server is not found.
        if (_userAlbums.isEmpty())
            updateLocalUserAlbums();
        for (Album album : _userAlbums) {
            if (album._serverID == albumServerId)
                return album;
        }
        return null;
    }
}
