/*
 * Keeps the user's albums in memory, mirrors them in the SQLite album table, and syncs them with
 * the server through three kinds of POST request: fetching the list, submitting one album, and
 * deleting a batch. Each kind has its own task field that stays set while that request is in
 * flight, so at most one of each runs; onTaskFinish routes a finished task by comparing it with
 * those fields and clears the field it matches. Local changes are recorded on each Album as a zero
 * serverId, the modified flag, a nonzero babyShow or the deleted flag. submitPending and
 * submitDeletions push those changes and are called again from the response handlers until nothing
 * is left. refresh loads from the database first, then fetches the server list and merges it
 * without losing local edits.
 */
package cn.bridaren.shuidi.bg.data.album;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import cn.cydevex.net.HttpEngine;
import cn.cydevex.net.HttpTask;
import cn.cydevex.net.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.base.BaseListAdapter;
import cn.bridaren.shuidi.bg.base.file.FileManager;
import cn.bridaren.shuidi.bg.data.event.DataChangeEvent;
import cn.bridaren.shuidi.bg.db.AlbumDbHelper;
import cn.bridaren.shuidi.bg.relationship.member.FamilyMember;
import cn.bridaren.shuidi.bg.server.ShareUrlHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumManager extends BaseListAdapter
        implements HttpTask.Listener, FileManager.Listener {
    /**
     * Records which request the single in-flight submission is, so onSubmitResponse knows which
     * pending state to clear.
     */
    enum SubmitType {
        kCreate,
        kModify,
        kSetShow
    }

    /**
     * Live albums sorted newest first; mergeAlbums replaces this list outright.
     */
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * Albums deleted locally that still have a server id; their rows stay in the database with the
     * deleted flag until the server confirms.
     */
    private final ArrayList<Album> deletedAlbums = new ArrayList<Album>();
    /**
     * Highest local id seen; raised while loading rows, never lowered, and incremented by nextId.
     */
    private int lastId;
    private HttpTask albumsRequest;
    private Album lastAdded;

    public AlbumManager() {
        // Registering makes data change events reach onDataChanged, which retries pending
        // submissions.
        ShuiDi.getManager().getDataCenter().register(this);
    }

    public AlbumDraft newAlbumView(long targetAlbum) {
        return new AlbumDraftView(targetAlbum);
    }

    @Override
    public Object getItemObject(int position) {
        return getItemAt(position);
    }

    /**
     * Indexes local albums by server id, then walks the server list. Each match is taken out of
     * the index, so whatever is left afterwards is gone from the server. Unsent albums survive
     * because they are collected before the walk. Example: local server ids 4 and 5 with server
     * list [5, 6] gives album 5 updated, album 6 new, and album 4's row deleted.
     */
    private void mergeAlbums(SQLiteDatabase db, JSONArray items) {
        SparseArray<Album> dirtyAlbums = buildAlbumIndex();
        ArrayList<Album> recentAlbums = collectNewAlbums();
        for (int i = 0; i < items.length(); ++i) {
            JSONObject json = items.optJSONObject(i);
            if (json == null) {
                continue;
            }
            int id = json.optInt("id");
            Album album = dirtyAlbums.get(id);
            dirtyAlbums.remove(id);
            if (album != null) {
                // A pending local deletion wins: the album stays out of the list and the delete
                // request handles it.
                if (album.deleted) {
                    continue;
                }
                // An unedited copy is rebuilt from server data under the same local id, keeping a
                // nonzero babyShow so the queued show change is still submitted; an edited copy
                // keeps its local values.
                if (!album.modified) {
                    short babyShow = album.babyShow;
                    album = new Album(album.localId, id, json);
                    if (babyShow != 0) {
                        album.babyShow = babyShow;
                    }
                }
            } else {
                // An album known only to the server gets a fresh local id.
                album = new Album(nextId(), id, json);
            }

            if (!album.isSaved()) {
                album.save();
            }
            // Matched albums are appended here and the list is re-sorted below, so the result
            // holds new albums plus every server album except locally deleted ones.
            recentAlbums.add(album);
        }

        // Albums no longer on the server are removed locally
        for (int i = 0; i < dirtyAlbums.size(); ++i) {
            // The remaining entries include deleted albums, whose rows are removed here as well.
            AlbumDbHelper.deleteAlbum(db, dirtyAlbums.valueAt(i).localId);
        }

        albums = recentAlbums;
        sortAlbums();
    }

    private void onAlbumsResponse(HttpEngine.Result req) {
        if (!req.success) {
            return;
        }

        // A missing key counts as empty, which would delete every server-known album during the
        // merge.
        JSONArray items = req.data.optJSONArray("albums");
        if (items == null) {
            items = new JSONArray();
        }

        SQLiteDatabase db = ShuiDi.getInstance().getDatabase();
        // Groups all of the merge's database work into one transaction.
        db.beginTransaction();
        mergeAlbums(db, items);
        db.setTransactionSuccessful();
        db.endTransaction();

        notifyDataSetChanged();
        // Once merged, local changes and deletions that were waiting on the list are pushed.
        submitPending();
        submitDeletions();
    }

    private HttpTask submitRequest;
    private int submitAlbumId;
    private SubmitType submitType;

    private void submitAlbum(Album a) {
        String apiName;
        // Chosen in order: unsent means create, edited means modify, otherwise it is a show
        // change. Example: serverId 12, not modified, babyShow 1 calls enable_album_baby_show.php;
        // any other nonzero babyShow calls the disable endpoint.
        if (a.serverId == 0) {
            apiName = "create_album.php";
            submitType = SubmitType.kCreate;
        } else if (a.modified) {
            apiName = "modify_album.php";
            submitType = SubmitType.kModify;
        } else {
            submitType = SubmitType.kSetShow;
            apiName = 1 == a.babyShow ? "enable_album_baby_show.php" : "disable_album_baby_show.php";
        }

        apiName = ShareUrlHelper.getApiUrl(apiName);
        JSONObject params = new JSONObject();
        try {
            if (a.serverId != 0) {
                params.put("id", a.serverId);
            }
            if (SubmitType.kCreate == submitType || SubmitType.kModify == submitType) {
                if (a.familyId > 0) {
                    params.put("fid", a.familyId);
                }
                // The mid is the member id of the first entry the weight manager returns for the
                // album's family.
                params.put("mid", ((FamilyMember) ShuiDi.getManager().getWeightManager()
                        .getMembers(a.familyId).get(0)).getMemberId());
            }
            // The album body goes with create, modify and enable requests; a disable request sends
            // only the id.
            if (SubmitType.kSetShow != submitType || 1 == a.babyShow) {
                params.put("album", a.toJson(false));
            }
        } catch (JSONException exp) {
        }
        ShareUrlHelper.addCommonParams(params);
        HttpEngine httpClient = ShuiDi.getManager().getHttpClient();
        submitRequest = new PostTask(apiName, httpClient, false, params, this);
        submitRequest.execute();
        // Kept as the local id because a newly created album has no server id until the response
        // arrives.
        submitAlbumId = a.localId;
        LogEx.info("_submitAlbumID: " + submitAlbumId);
    }

    private void saveAlbums(ArrayList<Album> albums) {
        SQLiteDatabase db = ShuiDi.getInstance().getDatabase();
        db.beginTransaction();
        for (Album a : albums) {
            a.save();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * A create stores the returned server id; a zero id stops here without saving or chaining, so
     * the album stays unsent. A modify clears the edit flag and a show change resets babyShow to
     * 0. An album that was both modified and had a show change therefore gets a second request
     * through submitPending.
     */
    private void onSubmitResponse(HttpEngine.Result req) {
        if (!req.success) {
            return;
        }

        for (Album a : albums) {
            if (a.localId == submitAlbumId) {
                if (SubmitType.kCreate == submitType) {
                    a.serverId = req.data.optInt("id");
                    if (a.serverId == 0) {
                        return;
                    }
                } else if (SubmitType.kModify == submitType) {
                    a.modified = false;
                } else {
                    a.babyShow = 0;
                }
                a.save();
            }
        }
        submitPending();
    }

    private void removeAlbum(int albumId) {
        for (Album a : albums) {
            if (a.localId == albumId) {
                // Breaking right after the removal keeps the loop from advancing an iterator over
                // a list that has just changed.
                albums.remove(a);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Server ids sent in the current delete request; submitDeletions rebuilds it and
     * onDeleteResponse reads it.
     */
    private final ArrayList<Integer> deletedIds = new ArrayList<Integer>();

    private void onDeleteResponse(HttpEngine.Result req) {
        if (!req.success) {
            return;
        }

        SQLiteDatabase db = ShuiDi.getInstance().getDatabase();
        db.beginTransaction();
        for (Integer id : deletedIds) {
            for (Album a : deletedAlbums) {
                // The Integer unboxes, so ids are compared by value; the break after removal is
                // needed because the inner list has just changed.
                if (id == a.serverId) {
                    deletedAlbums.remove(a);
                    AlbumDbHelper.deleteAlbum(db, a.localId);
                    break;
                }
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Sends any deletions queued while this request was in flight; with none left, no request
        // is made.
        submitDeletions();
    }

    /**
     * Clears both lists and rereads every row, sending rows flagged deleted to deletedAlbums.
     */
    private void loadAlbumsFromDb() {
        albums.clear();
        deletedAlbums.clear();
        ArrayList<Album> recentAlbums = new ArrayList<Album>();
        String[] cols = new String[]{"_id", "info"};
        SQLiteDatabase db = ShuiDi.getInstance().getDatabase();
        Cursor c = db.query("album", cols, null, null, null, null, null);
        while (c.moveToNext()) {
            int id = c.getInt(0);
            String strInfo = c.getString(1);
            lastId = Math.max(lastId, id);
            Album album = new Album(id, strInfo);
            if (album.deleted) {
                deletedAlbums.add(album);
            } else {
                albums.add(album);
            }
        }
        c.close();
        sortAlbums();
        if (!recentAlbums.isEmpty()) {
            saveAlbums(recentAlbums);
        }
    }

    // Newest albums first
    private void sortAlbums() {
        // Orders by descending createTime; Collections.sort is stable, so equal times keep their
        // prior order.
        Collections.sort(albums, new Comparator<Album>() {
            @Override
            public int compare(Album lhs, Album rhs) {
                if (lhs.createTime == rhs.createTime) {
                    return 0;
                } else if (lhs.createTime > rhs.createTime) {
                    return -1;
                }
                return 1;
            }
        });
    }

    private void requestAlbums() {
        // Only one list fetch runs at a time; onTaskFinish clears the field.
        if (albumsRequest == null) {
            JSONObject params = new JSONObject();
            ShareUrlHelper.addCommonParams(params);
            String apiUrl = ShareUrlHelper.getApiUrl("get_albums.php");
            HttpEngine httpClient = ShuiDi.getManager().getHttpClient();
            albumsRequest = new PostTask(apiUrl, httpClient, false, params, this);
            albumsRequest.execute();
        }
    }

    /**
     * Unsent albums have server id 0 and are left out of the index.
     */
    private SparseArray<Album> buildAlbumIndex() {
        SparseArray<Album> dirtyAlbums = new SparseArray<Album>();
        for (Album a : albums) {
            if (a.serverId != 0) {
                dirtyAlbums.put(a.serverId, a);
            }
        }
        for (Album a : deletedAlbums) {
            if (a.serverId != 0) {
                dirtyAlbums.put(a.serverId, a);
            }
        }
        return dirtyAlbums;
    }

    private ArrayList<Album> collectNewAlbums() {
        ArrayList<Album> recentAlbums = new ArrayList<Album>();

        for (Album a : albums) {
            if (a.serverId == 0) {
                recentAlbums.add(a);
            }
        }
        return recentAlbums;
    }

    @Override
    public void onTaskFinish(HttpTask request) {
        // On failure only the matching field is cleared, so that operation waits for the next
        // trigger such as refresh, a data change, an add or a delete.
        HttpEngine.Result req = request.result;
        if (!req.success) {
            if (albumsRequest == request) {
                albumsRequest = null;
            } else if (submitRequest == request) {
                submitRequest = null;
            } else if (deleteRequest == request) {
                deleteRequest = null;
            }
            return;
        }

        if (albumsRequest == request) {
            albumsRequest = null;
            JSONArray items = req.data.optJSONArray("albums");
            // An empty or missing list is ignored, so an empty reply never clears local albums.
            boolean hasContent = null != items && 0 != items.length();
            if (hasContent) {
                onAlbumsResponse(request.result);
            }
        } else if (submitRequest == request) {
            submitRequest = null;
            onSubmitResponse(req);
        } else if (deleteRequest == request) {
            deleteRequest = null;
            onDeleteResponse(req);
        }
    }

    @Override
    public void onDataChanged(DataChangeEvent event) {
        submitPending();
    }

    /**
     * Unsent albums are removed from the database at once; server-known ones are saved with the
     * deleted flag and queued for the delete request.
     */
    public void deleteAlbum(IAlbum ia) {
        Album album = (Album) ia;
        album.deleted = true;
        removeAlbum(album.localId);
        if (album.serverId == 0) {
            AlbumDbHelper.deleteAlbum(ShuiDi.getInstance().getDatabase(), album.localId);
        } else {
            album.save();
            deletedAlbums.add(album);
        }
        submitDeletions();
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    public IAlbum getItemAt(int i) {
        return albums.get(i);
    }

    /**
     * Matches server ids, so an unsent album is never found; an empty list triggers a database
     * reload first.
     */
    public IAlbum findAlbumById(long id) {
        if (albums.isEmpty()) {
            reload();
        }
        for (Album a : albums) {
            if (a.serverId == id) {
                return a;
            }
        }
        return null;
    }

    public void addAlbum(IAlbum ia) {
        // An album whose local id is already listed is logged and ignored.
        for (Album a : albums) {
            if (a.localId == ((Album) ia).localId) {
                LogEx.error("add exist album: " + a.localId);
                return;
            }
        }
        lastAdded = (Album) ia;
        lastAdded.save();
        albums.add(lastAdded);
        sortAlbums();
        notifyDataSetChanged();
        submitPending();
    }

    public void refresh() {
        reload();
        requestAlbums();
    }

    /**
     * Pre-increment, so with lastId 5 the next id is 6.
     */
    public int nextId() {
        return ++lastId;
    }

    public void reload() {
        loadAlbumsFromDb();
        notifyDataSetChanged();
    }

    public BaseListAdapter<IAlbum> asDataSource() {
        return this;
    }

    private HttpTask deleteRequest;

    /**
     * Runs one batch at a time. Deleted albums without a server id are purged locally with no
     * request, and the rest go out as an ids array. Example: deleted albums with server ids 0, 7
     * and 9 delete the first album's row and send ids [7, 9].
     */
    private void submitDeletions() {
        if (deleteRequest == null) {
            deletedIds.clear();
            ArrayList<Album> newDeletions = new ArrayList<Album>();
            for (Album a : deletedAlbums) {
                if (a.serverId == 0) {
                    newDeletions.add(a);
                } else {
                    deletedIds.add(a.serverId);
                }
            }

            if (!newDeletions.isEmpty()) {
                SQLiteDatabase db = ShuiDi.getInstance().getDatabase();
                db.beginTransaction();
                for (Album a : newDeletions) {
                    AlbumDbHelper.deleteAlbum(db, a.localId);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                deletedAlbums.removeAll(newDeletions);
            }

            if (!deletedIds.isEmpty()) {
                JSONObject j = new JSONObject();
                JSONArray items = new JSONArray();
                try {
                    for (Integer id : deletedIds) {
                        items.put(id);
                    }
                    j.put("ids", items);
                } catch (JSONException e) {
                }
                ShareUrlHelper.addCommonParams(j);
                String apiUrl = ShareUrlHelper.getApiUrl("delete_albums.php");
                HttpEngine httpClient = ShuiDi.getManager().getHttpClient();
                deleteRequest = new PostTask(apiUrl, httpClient, false, j, this);
                deleteRequest.execute();
            }
        }
    }

    /**
     * Submits the first album that is unsent, edited or has a pending show change and passes
     * shouldSubmit; the next one is submitted once its response is handled.
     */
    public void submitPending() {
        // Only one submission is in flight at a time; onSubmitResponse calls this again to send
        // the next album.
        if (submitRequest == null) {
            for (Album a : albums) {
                if (a.serverId == 0 || a.modified || a.babyShow != 0) {
                    if (a.shouldSubmit()) {
                        submitAlbum(a);
                        break;
                    }
                }
            }
        }
    }
}
