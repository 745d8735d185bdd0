/*
 * Static helpers over the SQLite table of theme albums. `create` builds the table and its indexes,
 * and it has to have run on a database before the other methods are used on it. Each row has an
 * autoincrement local id, a server id, a family id, a create time, an integer status and the
 * album's JSON info stored as text. The query methods read rows into ThemeAlbumDataImp objects by
 * parsing that text. When a row's info fails to parse, the row is deleted and left out of the
 * result, so these reads can also write.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TableThemeAlbum {
    private static final String kTableName = "theme_album";
    private static final String kColId = "_id";
    private static final String kColServerId = "serverId";
    private static final String kColFamilyId = "familyId";
    private static final String kColCreateTime = "ct";
    private static final String kColStatus = "status";
    private static final String kColInfo = "info";

    /**
     * Every statement uses "if not exists", so running this on a database that already has the
     * table and indexes changes nothing and keeps the data. Server id, family id and status
     * default to 0, and info must not be null.
     */
    public static void create(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ").append(kTableName).append(" (")
                .append(kColId).append(" integer primary key autoincrement, ")
                .append(kColServerId).append(" integer default 0, ")
                .append(kColFamilyId).append(" integer default 0, ")
                .append(kColCreateTime).append(" integer, ")
                .append(kColStatus).append(" integer default 0, ")
                .append(kColInfo).append(" text not null")
                .append(");");
        db.execSQL(sql.toString());

        sql = new StringBuilder();
        sql.append("create index if not exists idx_sid on ")
                .append(kTableName).append(" (").append(kColServerId).append(");");
        db.execSQL(sql.toString());

        sql = new StringBuilder();
        sql.append("create index if not exists idx_ct on ")
                .append(kTableName).append(" (").append(kColCreateTime).append(");");
        db.execSQL(sql.toString());

        sql = new StringBuilder();
        sql.append("create index if not exists idx_status on ")
                .append(kTableName).append(" (").append(kColStatus).append(");");
        db.execSQL(sql.toString());
    }

    public static ThemeAlbumDataImp queryByServerId(SQLiteDatabase db, long id) {
        ThemeAlbumDataImp ret = null;
        // The number is concatenated straight into the where clause, so no selection arguments are
        // passed.
        String sel = kColServerId + "=" + id;
        String cols[] = {kColId, kColServerId, kColCreateTime, kColStatus, kColInfo, kColFamilyId};
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, null);
        // Only the first matching row is read, and any other rows with the same server id are
        // ignored. With no match, the method returns null.
        if (cursor.moveToFirst()) {
            int idCol = cursor.getColumnIndex(kColId);
            int ctCol = cursor.getColumnIndex(kColCreateTime);
            int stsCol = cursor.getColumnIndex(kColStatus);
            int infoCol = cursor.getColumnIndex(kColInfo);
            int familyIdCol = cursor.getColumnIndex(kColFamilyId);

            int dbId = cursor.getInt(idCol);
            long ct = cursor.getLong(ctCol);
            int sts = cursor.getInt(stsCol);
            String info = cursor.getString(infoCol);
            long familyId = cursor.getLong(familyIdCol);
            JSONObject infoObj = null;
            try {
                infoObj = new JSONObject(info);
                // The argument `id` is passed as the server id; by the selection it equals the
                // row's column value.
                ret = ThemeAlbumDataImp.createFromDbInfo(dbId, id, familyId, ct, sts, infoObj);
            } catch (JSONException e) {
                // A row whose info does not parse is deleted, and `ret` stays null, so the caller
                // sees the same result as for no match.
                removeByDbId(db, dbId);
                e.printStackTrace();
            }

        }
        cursor.close();
        return ret;
    }

    public static ArrayList<ThemeAlbumDataImp> querySortByCreateTime(SQLiteDatabase db) {
        // Keeps every row whose status is not Status.kRemoved and orders them by create time,
        // oldest first.
        String sel = kColStatus + "!=" + Status.kRemoved.toInt();
        String sort = kColCreateTime + " asc";
        return queryArrayData(db, sel, sort);
    }

    /**
     * Returns null only when `db` is null. Otherwise it returns a list, which is empty when
     * nothing matches.
     */
    private static ArrayList<ThemeAlbumDataImp> queryArrayData(SQLiteDatabase db, String sel, String sort) {
        ArrayList<ThemeAlbumDataImp> outData = null;
        if (db != null) {
            outData = new ArrayList<ThemeAlbumDataImp>();

            String cols[] = {kColId, kColServerId, kColCreateTime, kColStatus, kColInfo, kColFamilyId};
            Cursor cursor = db.query(kTableName, cols, sel, null, null, null, sort);
            if (cursor != null && cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndex(kColId);
                int sidCol = cursor.getColumnIndex(kColServerId);
                int ctCol = cursor.getColumnIndex(kColCreateTime);
                int stsCol = cursor.getColumnIndex(kColStatus);
                int infoCol = cursor.getColumnIndex(kColInfo);
                int familyIdCol = cursor.getColumnIndex(kColFamilyId);
                // Each row goes through the same JSON parse as in queryByServerId. Rows that fail
                // are deleted and skipped.
                do {
                    int dbId = cursor.getInt(idCol);
                    long serverId = cursor.getLong(sidCol);
                    long ct = cursor.getLong(ctCol);
                    int sts = cursor.getInt(stsCol);
                    String info = cursor.getString(infoCol);
                    long familyId = cursor.getLong(familyIdCol);

                    JSONObject infoObj = null;
                    try {
                        infoObj = new JSONObject(info);
                    } catch (JSONException e) {
                        removeByDbId(db, dbId);
                        e.printStackTrace();
                        // In a do-while loop, `continue` jumps to the `moveToNext` condition, so
                        // the loop still moves on to the next row.
                        continue;
                    }

                    outData.add(ThemeAlbumDataImp.createFromDbInfo(dbId, serverId, familyId, ct, sts, infoObj));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return outData;
    }

    /**
     * Matches the status exactly and applies no sort order.
     */
    public static ArrayList<ThemeAlbumDataImp> queryByStatus(SQLiteDatabase db, int status) {
        String sel = kColStatus + "=" + status;
        return queryArrayData(db, sel, null);
    }

    /**
     * Returns the first row with this local id, or null. A row whose info fails to parse is
     * deleted here too, and the method then returns null.
     */
    public static ThemeAlbumDataImp queryByDbId(SQLiteDatabase db, long dbId) {
        String sel = kColId + "=" + dbId;
        ArrayList<ThemeAlbumDataImp> datas = queryArrayData(db, sel, null);
        return datas != null && !datas.isEmpty() ? datas.get(0) : null;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 on failure. `info` must be
     * non-null because its text is stored.
     */
    public static long insert(SQLiteDatabase db, long familyId, long createTime, long serverId, int status, JSONObject info) {
        ContentValues vals = new ContentValues();
        vals.put(kColFamilyId, Long.valueOf(familyId));
        vals.put(kColCreateTime, Long.valueOf(createTime));
        vals.put(kColServerId, Long.valueOf(serverId));
        vals.put(kColStatus, Integer.valueOf(status));
        vals.put(kColInfo, info.toString());
        return db.insert(kTableName, null, vals);
    }

    /**
     * A light view of a row with only its ids and status. The fields are package-private and are
     * filled by the two lookups below.
     */
    public static class StatusInfo {
        int dbID;
        long serverID;
        int status;
    }

    public static StatusInfo queryStatusInfoByServerID(SQLiteDatabase db, long serverID) {
        StatusInfo ret = null;
        String sel = kColServerId + "=" + serverID;
        String cols[] = {kColId, kColStatus};
        Cursor cursor = db.query(kTableName, cols, sel, null, null, null, null);
        if (cursor.moveToFirst()) {
            ret = new StatusInfo();
            // The positions 0 and 1 follow the order of `cols`: local id, then status.
            ret.dbID = cursor.getInt(0);
            ret.serverID = serverID;
            ret.status = cursor.getInt(1);
        }
        cursor.close();

        return ret;
    }

    /**
     * Same kind of lookup as queryStatusInfoByServerID, but keyed by the local id. It reads server
     * id and status, and returns null when no row has that id.
     */
    public static StatusInfo queryStatusInfo(SQLiteDatabase db, int dbID) {
        StatusInfo ret = null;
        String sel = kColId + "=" + dbID;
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
     * Because `_id` is included, SQLite's REPLACE deletes any existing row with this id and
     * inserts these values in its place. If no such row exists, it inserts a new row with that id.
     */
    public static void replace(SQLiteDatabase db, long dbId, long familyId, long createTime, long serverId, int status, JSONObject info) {
        ContentValues vals = new ContentValues();
        vals.put(kColFamilyId, Long.valueOf(familyId));
        vals.put(kColCreateTime, Long.valueOf(createTime));
        vals.put(kColServerId, Long.valueOf(serverId));
        vals.put(kColStatus, Integer.valueOf(status));
        vals.put(kColInfo, info.toString());
        vals.put(kColId, Long.valueOf(dbId));
        db.replace(kTableName, null, vals);
    }

    /**
     * Changes only the status column of the row with this local id. If no row matches, nothing
     * happens.
     */
    public static void udateStatusByDbId(SQLiteDatabase db, long dbId, int status) {
        ContentValues vals = new ContentValues();
        vals.put(kColStatus, Integer.valueOf(status));
        String sel = kColId + "=" + dbId;
        db.update(kTableName, vals, sel, null);
    }

    public static void removeByDbId(SQLiteDatabase db, long dbId) {
        String sel = kColId + "=" + dbId;
        db.delete(kTableName, sel, null);
    }

    /**
     * Deletes every row with this server id, not only the first one.
     */
    public static void removeByServerId(SQLiteDatabase db, long id) {
        String selection = kColServerId + "=" + id;
        db.delete(kTableName, selection, null);
    }
}
