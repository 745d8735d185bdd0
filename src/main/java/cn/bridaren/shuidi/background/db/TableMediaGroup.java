/*
 * Stores media groups in the "media_group" table. Each row has a local id (the integer primary
 * key), a server id, a child id, a family id and JSON info text. Rows are inserted or replaced for
 * a ChildInfo and read back per child by matching both child id and family id. Reading parses each
 * row's JSON into a MediaGroupInfo and builds a MediaGroupImp from it. A row whose text fails to
 * parse is deleted during that read rather than returned. Only replace checks for a null database;
 * insert and both remove methods use it directly.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.data.media.group.MediaGroupImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupInfo;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TableMediaGroup {
    public static final String kTableName = "media_group";
    public static final String kColLocalId = "lid";
    public static final String kColServerId = "sid";
    public static final String kColChildId = "cid";
    public static final String kColFamilyId = "fid";
    public static final String kColInfo = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + kTableName
                + "(" + kColLocalId + " integer primary key, "
                + kColFamilyId + " integer, "
                + kColServerId + " integer, "
                + kColChildId + " integer, "
                + kColInfo + " text not null);");
    }

    /**
     * lid is left out, so SQLite picks the integer primary key itself; the returned value is that
     * new row id, or -1 when the insert fails.
     */
    public static long insert(SQLiteDatabase writableDb, long serverId, ChildInfo childInfo, JSONObject info) {
        ContentValues values = new ContentValues();
        values.put(kColServerId, serverId);
        values.put(kColChildId, childInfo.childId());
        values.put(kColFamilyId, childInfo.familyId());
        values.put(kColInfo, info.toString());
        return writableDb.insert(kTableName, null, values);
    }

    /**
     * The selection is raw SQL with no bound arguments. The given child is attached to every group
     * built from the matching rows.
     */
    private static ArrayList<MediaGroupImp> getMediaGroupBySelection(SQLiteDatabase db, String selection, ChildInfo child) {
        ArrayList<MediaGroupImp> rt = new ArrayList<MediaGroupImp>();
        final String[] cols = {kColLocalId, kColServerId, kColInfo};
        String table = kTableName;
        Cursor cursor = db.query(table, cols, selection, null, null, null, null);
        if (cursor.moveToFirst()) {
            // Column indexes are looked up by name once, before the loop, because the order of the
            // cols array is not relied on.
            int indexLocalId = cursor.getColumnIndex(kColLocalId);
            int indexServerId = cursor.getColumnIndex(kColServerId);
            int indexInfo = cursor.getColumnIndex(kColInfo);
            do {
                long localId = cursor.getLong(indexLocalId);
                long serverId = cursor.getLong(indexServerId);
                String info = cursor.getString(indexInfo);

                try {
                    JSONObject jsonInfo = new JSONObject(info);
                    MediaGroupInfo groupInfo = new MediaGroupInfo(serverId, localId, jsonInfo, child);
                    MediaGroupImp m = MediaGroupImp.createMediaGroupByInfo(groupInfo);
                    rt.add(m);
                } catch (JSONException e) {
                    // delete from db
                    e.printStackTrace();
                    // A row with malformed info is removed from the table on the spot, and the
                    // loop goes on to the next row, so callers get only the rows that parsed.
                    removeByLocalId(db, localId);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rt;
    }

    public static ArrayList<MediaGroupImp> getMediaGroupByChild(SQLiteDatabase db, ChildInfo child) {

        // Both ids must match; for child id 7 in family 3 the selection reads "cid=7 and fid=3".
        String selection = kColChildId + "=" + child.childId() + " and " + kColFamilyId + "=" + child.familyId();
        ArrayList<MediaGroupImp> rt = getMediaGroupBySelection(db, selection, child);
        return rt;
    }

    /**
     * lid is included here, so the row with this local id is overwritten with all five columns, or
     * inserted with that id if none exists.
     */
    public static void replace(SQLiteDatabase db, long localId, long serverId, JSONObject info, ChildInfo child) {

        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(kColLocalId, localId);
            values.put(kColServerId, serverId);
            values.put(kColInfo, info.toString());
            values.put(kColChildId, child.childId());
            values.put(kColFamilyId, child.familyId());
            db.replace(kTableName, null, values);
        }
    }

    public static void removeByLocalId(SQLiteDatabase db, long localId) {
        String where = kColLocalId + "=" + localId;
        db.delete(kTableName, where, null);
    }

    /**
     * sid is not a unique column, so every row carrying this server id is deleted.
     */
    public static void removeByServerId(SQLiteDatabase db, long serverId) {
        String where = kColServerId + "=" + serverId;
        db.delete(kTableName, where, null);
    }
}
