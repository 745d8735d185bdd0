/*
 * Stores album templates as JSON text in the dalbums_template table; each row is tagged with a
 * server id and a shuidi number that scopes it. insert adds a row, while updateByServerId and
 * removeByServerId match rows on both tags. The two getDAlbumTemplateListFromDB overloads parse
 * the stored JSON for one shuidi number into DAlbumTemplate objects, and one of them filters by
 * the auto and is_rec flags. Every method returns 0 or null when db is null.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableDAlbumTemplate {
    private static final String kTableName = "dalbums_template";
    private static final String kColID = "col_id";
    private static final String kColServerID = "server_id";
    private static final String kColShuiDiNumber = "shuidi_number";
    private static final String kColInfo = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + kTableName +
                "(" +
                kColID + " integer primary key autoincrement, " +
                kColServerID + " integer default 0, " +
                kColShuiDiNumber + " integer default 0, " +
                kColInfo + " text not null" +
                ");");
        // The index speeds up lookups by server id; it is not unique, so rows with the same server
        // id can coexist.
        db.execSQL("create index if not exists idx_server_id on " + kTableName + '(' + kColServerID + ");");
    }

    /**
     * Returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 when db is null.
     */
    public static long insert(SQLiteDatabase db, long shuiDiNumber, long serverID, JSONObject obj) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(kColShuiDiNumber, shuiDiNumber);
        values.put(kColServerID, serverID);
        values.put(kColInfo, obj.toString());

        long id = db.insert(kTableName, null, values);
        return id;
    }

    /**
     * Only the info column changes; returns the number of rows matched, which is 0 when no row has
     * both that server id and that number.
     */
    public static int updateByServerId(SQLiteDatabase db, long shuiDiNumber, long serverID, JSONObject obj) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(kColInfo, obj.toString());
        String whereClause = kColServerID + "=? and " + kColShuiDiNumber + "=?";
        String[] whereArgs = new String[] {String.valueOf(serverID), String.valueOf(shuiDiNumber)};
        // The whereArgs follow the placeholder order: server id first, then shuidi number.
        return db.update(kTableName, values, whereClause, whereArgs);
    }

    /**
     * Takes the server id before the shuidi number, the reverse of insert and updateByServerId;
     * returns the number of deleted rows.
     */
    public static int removeByServerId(SQLiteDatabase db, long serverID, long shuiDiNumber) {
        if (db == null) {
            return 0;
        }
        String[] whereArgs = new String[] {String.valueOf(serverID), String.valueOf(shuiDiNumber)};
        return db.delete(kTableName, kColServerID + "=? and " + kColShuiDiNumber + "=?", whereArgs);
    }

    public static List<DAlbumTemplate> getDAlbumTemplateListFromDB(SQLiteDatabase db, long shuiDiNumber, boolean isRecommend) {
        if (db == null) {
            return null;
        }
        List<DAlbumTemplate> result = new ArrayList<>();
        String whereClause = kColShuiDiNumber + "=?";
        String[] whereArgs = new String[] {String.valueOf(shuiDiNumber)};
        // No ordering is requested, so the list follows whatever row order SQLite returns.
        Cursor c = db.query(kTableName, new String[]{kColServerID, kColInfo}, whereClause, whereArgs, null, null, null);
        int infoIndex = c.getColumnIndex(kColInfo);
        while (c != null && c.moveToNext()) {
            String json = c.getString(infoIndex);
            // A JSONException from one row skips just that row, and the loop moves on to the next.
            try {
                JSONObject jsonObject = new JSONObject(json);
                //recommend
                if (jsonObject.optInt("auto") != 1 && (isRecommend && 1 == jsonObject.optInt("is_rec"))) {
                    DAlbumTemplate item = new DAlbumTemplate();
                    item.parsrTemplate(jsonObject);
                    result.add(item);
                }

                //self define
                if (jsonObject.optInt("auto") != 1 && (!isRecommend && 0 == jsonObject.optInt("is_rec"))) {
                    DAlbumTemplate item = new DAlbumTemplate();
                    item.parsrTemplate(jsonObject);
                    result.add(item);
                }
            } catch (JSONException e) {

            }
        }
        c.close();
        return result;
    }

    /**
     * Unlike the filtered overload, this returns every parsed template for the number, including
     * rows with auto 1.
     */
    public static List<DAlbumTemplate> getDAlbumTemplateListFromDB(SQLiteDatabase db, long shuiDiNumber) {
        if (db == null) {
            return null;
        }
        List<DAlbumTemplate> result = new ArrayList<>();
        String whereClause = kColShuiDiNumber + "=?";
        String[] whereArgs = new String[] {String.valueOf(shuiDiNumber)};
        Cursor c = db.query(kTableName, new String[]{kColServerID, kColInfo}, whereClause, whereArgs, null, null, null);
        int infoIndex = c.getColumnIndex(kColInfo);
        while (c != null && c.moveToNext()) {
            String json = c.getString(infoIndex);
            try {
                JSONObject jsonObject = new JSONObject(json);
                DAlbumTemplate item = new DAlbumTemplate();
                item.parsrTemplate(jsonObject);
                result.add(item);
            } catch (JSONException e) {

            }
        }
        c.close();
        return result;
    }
}
