/*
 * Stores records in the SQLite table "record". Each row holds a JSON info string plus a server id,
 * a child id, a creation time and an upload-status code. create builds the table with indexes on
 * creation time, server id and status. queryRecords reads back every row not marked for server
 * removal, newest first, and parses info into RecordData; queryNeedRemoveServerIds returns the
 * server ids of the rows that are marked. Rows are written by insert or replaceByDbId and deleted
 * through the two remove overloads, one by local row id and one by server id; every method does
 * nothing when db is null.
 */
package cn.bridaren.shuidi.background.data.record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableRecord {
    private static final String kTableName = "record";

    private static final String kTag = "TableRecord";

    private static final String kColID = "_id";
    private static final String kColServerId = "sid";
    private static final String kColCreateTime = "ct";
    private static final String kColInfo = "info";
    private static final String kColNeedUploadStatus = "nu";
    private static final String kColChildId = "cid";


    /**
     * Sorts by creation time descending, so queryRecords returns the newest rows first.
     */
    private static final String kSortByCreateTime = TableRecord.kColCreateTime + " desc";

    public static void create(SQLiteDatabase db) {
        // "if not exists" lets create run on every open without failing on an existing table; sid,
        // cid and nu default to 0 when an insert leaves them out, while info must always be
        // supplied.
        db.execSQL("create table if not exists " + kTableName + "(" +
                TableRecord.kColID + " integer primary key autoincrement, " +
                TableRecord.kColServerId + " integer default 0, " +
                TableRecord.kColChildId + " integer default 0, " +
                TableRecord.kColCreateTime + " integer, " +
                TableRecord.kColNeedUploadStatus + " integer default 0, " +
                TableRecord.kColInfo + " text not null" +
                ");"
        );

        db.execSQL("create index if not exists idx_ct on " + kTableName + "(" +
                TableRecord.kColCreateTime + ");"
        );

        db.execSQL("create index if not exists idx_sid on " + kTableName + "(" +
                TableRecord.kColServerId + ");"
        );

        db.execSQL("create index if not exists idx_nu on " + kTableName + "(" +
                TableRecord.kColNeedUploadStatus + ");"
        );
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from version 8 touches this table, dropping it together with its rows
        // and indexes; any other old version leaves it as it is.
        if (8 == oldVersion) {
            db.execSQL("drop table " + kTableName);
        }
    }

    public static List<RecordData> queryRecords(SQLiteDatabase db) {
        ArrayList<RecordData> res = new ArrayList<RecordData>();
        if (db != null) {
            // Rows whose status equals the kNeedUploadRemove code are left out;
            // queryNeedRemoveServerIds selects exactly these rows.
            String selection = kColNeedUploadStatus + "!=" + RecordData.NeedUploadStatus.kNeedUploadRemove.toInt();
            String[] cols = {
                    kColID, kColServerId, kColCreateTime, kColInfo, kColNeedUploadStatus, kColChildId
            };
            Cursor cursor = db.query(kTableName, cols, selection, null, null, null, kSortByCreateTime);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Column positions are looked up once, before the loop, and reused for every
                    // row.
                    int indexForDbId = cursor.getColumnIndex(kColID);
                    int indexForServerId = cursor.getColumnIndex(kColServerId);
                    int indexForInfo = cursor.getColumnIndex(kColInfo);
                    int indexForStatus = cursor.getColumnIndex(kColNeedUploadStatus);
                    int indexForChildId = cursor.getColumnIndex(kColChildId);

                    do {
                        int dbId = cursor.getInt(indexForDbId);
                        long serverID = cursor.getLong(indexForServerId);
                        String info = cursor.getString(indexForInfo);
                        int status = cursor.getInt(indexForStatus);
                        long childId = cursor.getLong(indexForChildId);
                        try {
                            // A row whose info is not valid JSON is deleted at once and left out
                            // of the result; dbId is an int, so this call resolves to the remove
                            // overload that matches on _id.
                            JSONObject infoObj = new JSONObject(info);
                            res.add(new RecordData(childId, serverID, dbId, infoObj, status));
                        } catch (JSONException e) {
                            remove(db, dbId);
                            e.printStackTrace();
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            Log.v(kTag, "res count: " + res.size());
        }

        return res;
    }

    public static ArrayList<Long> queryNeedRemoveServerIds(SQLiteDatabase db) {
        ArrayList<Long> array = new ArrayList<Long>();
        if (db != null) {
            String selection = kColNeedUploadStatus + "=" + RecordData.NeedUploadStatus.kNeedUploadRemove.toInt();
            String[] cols = {
                    kColServerId
            };
            // No sort order is given, so the ids come back in whatever order SQLite returns them.
            Cursor cursor = db.query(kTableName, cols, selection, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Index 0 is sid, the only column requested.
                        int serverID = cursor.getInt(0);
                        array.add(Long.valueOf(serverID));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return array;
    }

    /**
     * Because the values include _id, SQLite's replace deletes any existing row with that id and
     * inserts this full row, so every column is overwritten; if no row has that id, a new row is
     * created with it.
     */
    public static void replaceByDbId(SQLiteDatabase db, long dbId, long childId, long serverId, long time, JSONObject info, int status) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(kColID, dbId);
            values.put(kColServerId, serverId);
            values.put(kColCreateTime, time);
            // info must not be null; its JSON text goes into the not-null info column.
            values.put(kColInfo, info.toString());
            values.put(kColNeedUploadStatus, status);
            values.put(kColChildId, childId);
            db.replace(kTableName, null, values);

            Log.v(kTag, "replaceByDbId serverid:" + serverId + ", childId:" + childId + "status:" + status + ", info:" + info);
        }
    }

    public static long insert(SQLiteDatabase db, long childId, long serverId, long time, JSONObject info, int status) {
        // Stays 0 when db is null; otherwise it holds the new row id, or -1 when
        // SQLiteDatabase.insert fails.
        long id = 0;

        if (db != null) {
            ContentValues values = new ContentValues();
            // _id is left out, so SQLite assigns it through autoincrement.
            values.put(kColServerId, serverId);
            values.put(kColCreateTime, time);
            values.put(kColInfo, info.toString());
            values.put(kColNeedUploadStatus, status);
            values.put(kColChildId, childId);
            id = db.insert(kTableName, null, values);
        }

        return id;
    }

    /**
     * Deletes the row whose _id equals id; res is the number of rows deleted, 0 or 1.
     */
    public static void remove(SQLiteDatabase db, int id) {
        if (db != null) {
            String selection = kColID + "=" + id;
            int res = db.delete(kTableName, selection, null);
            Log.v(kTag, "remove dbId:" + id + ": res:" + res);
        }
    }

    /**
     * Deletes every row with this server id; passing a long selects this overload instead of the
     * _id one.
     */
    public static void remove(SQLiteDatabase db, long serverId) {
        if (db != null) {
            String selection = kColServerId + "=" + serverId;
            int res = db.delete(kTableName, selection, null);
            Log.v(kTag, "remove serverId:" + serverId + ", res:" + res);
        }
    }
}
