/*
 * Static helpers over the SQLite table of theme album pages. Each row points to its album twice,
 * by the album's local id (aId) and by its server id (aSid). It also has its own server id, a
 * media taken time (tt), an integer status and JSON info text. The queries turn rows into
 * ThemeAlbumPageDataImp objects through createFromDbInfo and leave out pages for which that
 * returns null. Rows whose info text does not parse are deleted during the read.
 * setAlbumServerIdByAlbumDbId copies an album's server id onto all of its pages, and the
 * modified-and-removed query only returns pages whose aSid is above 0.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.util.LogEx;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TableThemeAlbumPage {
    private static final String kTableName = "theme_album_page";
    private static final String kColDbId = "_id";
    private static final String kColAlbumDbId = "aId";
    private static final String kColAlbumServerId = "aSid";
    private static final String kColServerId = "sId";
    private static final String kColStatus = "sts";
    private static final String kColInfo = "info";
    private static final String kColMediaTakenTime = "tt";

    /**
     * Every statement uses "if not exists", so running this again leaves existing rows in place.
     * Indexes cover the album local id, the page server id, the status and the taken time, which
     * are the columns the queries below filter or sort on.
     */
    public static void create(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append(kTableName).append("(")
                .append(kColDbId).append(" integer primary key autoincrement, ")
                .append(kColServerId).append(" integer default 0, ")
                .append(kColMediaTakenTime).append(" integer, ")
                .append(kColAlbumDbId).append(" integer, ")
                .append(kColAlbumServerId).append(" integer,")
                .append(kColStatus).append(" integer default 0, ")
                .append(kColInfo).append(" text not null")
                .append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("create index if not exists idx_aid on ").append(kTableName)
                .append(" (").append(kColAlbumDbId).append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("create index if not exists idx_sid on ").append(kTableName)
                .append(" (").append(kColServerId).append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("create index if not exists idx_sts on ").append(kTableName)
                .append(" (").append(kColStatus).append(");");
        db.execSQL(sb.toString());

        sb = new StringBuilder();
        sb.append("create index if not exists idx_tt on ").append(kTableName)
                .append(" (").append(kColMediaTakenTime).append(");");
        db.execSQL(sb.toString());
    }

    /**
     * Shared reader for the list queries. The returned list is never null and is empty when no row
     * matches.
     */
    private static ArrayList<ThemeAlbumPageDataImp> quertPages(SQLiteDatabase db, String sel, String sort) {
        ArrayList<ThemeAlbumPageDataImp> pages = new ArrayList<>();
        String[] cols = {kColDbId, kColAlbumDbId, kColInfo, kColMediaTakenTime,
                kColServerId, kColStatus, kColAlbumServerId};
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, sort);
        if (cursor != null && cursor.moveToFirst()) {
            int idPos = cursor.getColumnIndex(kColDbId);
            int albumDbIdPos = cursor.getColumnIndex(kColAlbumDbId);
            int infoPos = cursor.getColumnIndex(kColInfo);
            int ttPos = cursor.getColumnIndex(kColMediaTakenTime);
            int sidPos = cursor.getColumnIndex(kColServerId);
            int stsPos = cursor.getColumnIndex(kColStatus);
            int albumSidPos = cursor.getColumnIndex(kColAlbumServerId);

            do {

                long dbId = cursor.getLong(idPos);
                long albumDbId = cursor.getLong(albumDbIdPos);
                long albumSid = cursor.getLong(albumSidPos);
                String info = cursor.getString(infoPos);
                long tt = cursor.getLong(ttPos);
                long sid = cursor.getLong(sidPos);
                int sts = cursor.getInt(stsPos);

                JSONObject infoObj = null;
                try {
                    infoObj = new JSONObject(info);
                } catch (JSONException e) {
                    removeByDbId(db, dbId);
                    e.printStackTrace();
                    // `continue` in the do-while goes to `moveToNext`, so the row is skipped after
                    // it has been deleted.
                    continue;
                }
                ThemeAlbumPageDataImp page = ThemeAlbumPageDataImp.createFromDbInfo(dbId, sid, albumDbId, albumSid, tt, sts, infoObj);
                // createFromDbInfo can return null, and such pages are left out without deleting
                // their row.
                if (page != null) {
                    pages.add(page);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pages;
    }

    /**
     * All pages of one album that are not marked removed, ordered by taken time with the earliest
     * first.
     */
    public static ArrayList<ThemeAlbumPageDataImp> queryPagesByAlbumDbId(SQLiteDatabase db, long albumDbId) {
        String sel = kColAlbumDbId + "=" + albumDbId + " and " + kColStatus + "!=" + Status.kRemoved.toInt();
        String sort = kColMediaTakenTime + " asc";
        return quertPages(db, sel, sort);
    }

    /**
     * Selects pages marked removed or modified whose album already has a server id (aSid > 0).
     * Pages with aSid 0 wait until setAlbumServerIdByAlbumDbId fills it in.
     */
    public static ArrayList<ThemeAlbumPageDataImp> queryModifiedAndRemovedPagesSortByAlbumDbId(SQLiteDatabase db) {
        String sel = "(" + kColStatus + " = " + Status.kRemoved.toInt() + " or " + kColStatus + "=" + Status.kModified.toInt()
                + ") and " + kColAlbumServerId + ">0";
        // Sorting by album local id puts the pages of each album next to each other in the list.
        String sort = kColAlbumDbId;
        return quertPages(db, sel, sort);
    }

    public static ThemeAlbumPageDataImp queryOnePageByStatusNew(SQLiteDatabase db) {
        String sel = kColStatus + " = " + Status.kNew.toInt();
        String[] cols = {kColDbId, kColAlbumDbId, kColInfo, kColMediaTakenTime,
                kColServerId, kColStatus, kColAlbumServerId};
        // The limit "1" returns at most one new page. No order is given, so which new page comes
        // back is not fixed.
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, null, "1");
        ThemeAlbumPageDataImp page = null;
        if (cursor.moveToFirst()) {
            int idPos = cursor.getColumnIndex(kColDbId);
            int albumDbIdPos = cursor.getColumnIndex(kColAlbumDbId);
            int infoPos = cursor.getColumnIndex(kColInfo);
            int ttPos = cursor.getColumnIndex(kColMediaTakenTime);
            int sidPos = cursor.getColumnIndex(kColServerId);
            int stsPos = cursor.getColumnIndex(kColStatus);
            int albumSidPos = cursor.getColumnIndex(kColAlbumServerId);

            long dbId = cursor.getLong(idPos);
            long albumDbId = cursor.getLong(albumDbIdPos);
            String info = cursor.getString(infoPos);
            long tt = cursor.getLong(ttPos);
            long sid = cursor.getLong(sidPos);
            long albumSid = cursor.getLong(albumSidPos);
            int sts = cursor.getInt(stsPos);

            JSONObject infoObj = null;
            try {
                infoObj = new JSONObject(info);
            } catch (JSONException e) {
                // The bad row is deleted and the cursor closed before the recursive call. Each
                // call deletes one row, so the recursion ends once no new row with bad info is
                // left. The result is then the next valid new page, or null.
                removeByDbId(db, dbId);
                cursor.close();
                e.printStackTrace();
                return queryOnePageByStatusNew(db);
            }
            cursor.close();
            page = ThemeAlbumPageDataImp.createFromDbInfo(dbId, sid, albumDbId, albumSid, tt, sts, infoObj);
        } else {
            cursor.close();
        }

        return page;
    }

    /**
     * Reads rows with exactly this status and no sort order. `sts` is taken from the argument,
     * which by the selection equals each row's column.
     */
    public static ArrayList<ThemeAlbumPageDataImp> queryPagesByStatus(SQLiteDatabase db, int sts) {
        String sel = kColStatus + "=" + sts;
        String[] cols = {kColDbId, kColAlbumDbId, kColInfo, kColMediaTakenTime, kColServerId, kColStatus, kColAlbumServerId};
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, null, null);
        ArrayList<ThemeAlbumPageDataImp> pageDataImps = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            int dbIdPos = cursor.getColumnIndex(kColDbId);
            int aIdPos = cursor.getColumnIndex(kColAlbumDbId);
            int infoPos = cursor.getColumnIndex(kColInfo);
            int ttPos = cursor.getColumnIndex(kColMediaTakenTime);
            int sIdPos = cursor.getColumnIndex(kColServerId);
            int albumSidPos = cursor.getColumnIndex(kColAlbumServerId);
            do {
                long dbId = cursor.getLong(dbIdPos);
                long aId = cursor.getLong(aIdPos);
                String info = cursor.getString(infoPos);
                long tt = cursor.getLong(ttPos);
                long sId = cursor.getLong(sIdPos);
                long aSid = cursor.getLong(albumSidPos);
                JSONObject infoObj = null;
                try {
                    infoObj = new JSONObject(info);
                } catch (JSONException e) {
                    removeByDbId(db, dbId);
                    e.printStackTrace();
                }
                ThemeAlbumPageDataImp page = ThemeAlbumPageDataImp.createFromDbInfo(dbId, sId, aId, aSid, tt, sts, infoObj);
                if (page != null) {
                    pageDataImps.add(page);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return pageDataImps;
    }

    /**
     * Sets aSid on every page of the album with this local id and logs how many rows changed.
     */
    public static void setAlbumServerIdByAlbumDbId(SQLiteDatabase db, long albumDbId, long albumServerId) {
        String sel = kColAlbumDbId + "=" + albumDbId;
        ContentValues vals = new ContentValues();
        vals.put(kColAlbumServerId, Long.valueOf(albumServerId));
        int count = db.update(kTableName, vals, sel, null);
        LogEx.v("update albumserver id res count:" + count);
    }

    /**
     * With `_id` set, REPLACE overwrites the row with this id, or inserts a row with that id if
     * none exists.
     */
    public static void replace(SQLiteDatabase db, long dbId, long serverId, long albumDbId, long albumServerId, long takenTime, JSONObject info, int status) {
        ContentValues vals = new ContentValues();
        vals.put(kColDbId, Long.valueOf(dbId));
        vals.put(kColAlbumDbId, Long.valueOf(albumDbId));
        vals.put(kColAlbumServerId, Long.valueOf(albumServerId));
        vals.put(kColServerId, Long.valueOf(serverId));
        vals.put(kColMediaTakenTime, Long.valueOf(takenTime));
        vals.put(kColInfo, info.toString());
        vals.put(kColStatus, Integer.valueOf(status));
        db.replace(kTableName, null, vals);
    }

    /**
     * Returns the new row's id, or -1 if SQLiteDatabase.insert fails. `info` must be non-null.
     */
    public static long insert(SQLiteDatabase db, long serverId, long albumDbId, long albumServerId, long takenTime, JSONObject info, int status) {
        ContentValues vals = new ContentValues();
        vals.put(kColAlbumDbId, Long.valueOf(albumDbId));
        vals.put(kColAlbumServerId, Long.valueOf(albumServerId));
        vals.put(kColServerId, Long.valueOf(serverId));
        vals.put(kColMediaTakenTime, Long.valueOf(takenTime));
        vals.put(kColInfo, info.toString());
        vals.put(kColStatus, Integer.valueOf(status));
        return db.insert(kTableName, null, vals);
    }

    public static class StatusInfo {
        int dbID;
        long serverID;
        int status;
    }

    /**
     * Reads the first row with this page server id. Column positions 0 and 1 follow `cols`: local
     * id, then status. Returns null when there is no match.
     */
    public static StatusInfo queryStatusInfoByServerID(SQLiteDatabase db, long serverID) {
        StatusInfo stsInfo = null;
        String sel = kColServerId + "=" + serverID;
        String[] cols = {kColDbId, kColStatus};
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, null);
        if (cursor.moveToFirst()) {
            stsInfo = new StatusInfo();
            stsInfo.dbID = cursor.getInt(0);
            stsInfo.serverID = serverID;
            stsInfo.status = cursor.getInt(1);
            cursor.close();
            return stsInfo;
        }
        cursor.close();
        return null;
    }

    /**
     * Looks up a row by its local id and reads server id and status. Returns null when no row has
     * that id.
     */
    public static StatusInfo queryStatusInfo(SQLiteDatabase db, int dbID) {
        StatusInfo ret = null;
        String sel = kColDbId + "=" + dbID;
        String[] cols = {kColServerId, kColStatus};
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, null);
        if (cursor.moveToFirst()) {
            ret = new StatusInfo();
            ret.dbID = dbID;
            ret.serverID = cursor.getLong(0);
            ret.status = cursor.getInt(1);
        }
        cursor.close();
        return ret;
    }

    /**
     * Deletes every page of the album with this local id.
     */
    public static void removeByAlbumDbId(SQLiteDatabase db, long id) {
        String sel = kColAlbumDbId + "=" + id;
        db.delete(kTableName, sel, null);
    }

    /**
     * Deletes every page whose album server id matches. A value of 0 would match all pages whose
     * album has no server id yet.
     */
    public static void removeByAlbumServerId(SQLiteDatabase db, long id) {
        String sel = kColAlbumServerId + "=" + id;
        db.delete(kTableName, sel, null);
    }

    public static void removeByDbId(SQLiteDatabase db, long dbId) {
        String sel = kColDbId + "=" + dbId;
        db.delete(kTableName, sel, null);
    }

    public static void removeByServerId(SQLiteDatabase db, long serverId) {
        String sel = kColServerId + "=" + serverId;
        db.delete(kTableName, sel, null);
    }
}
