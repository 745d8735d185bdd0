/*
 * Defines the SQLite table that stores the user's own sound records, and converts between its rows
 * and SoundRecordOfMine objects. create builds the table and an index on the server-id column,
 * which the by-server-id update, delete and lookup filter on. Rows are written by insert or by
 * either update method. They are removed by server id or by local row id, and read back singly by
 * server id or all together filtered to one family. Child-id lists are stored as JSON array text
 * and parsed on read. Given a null database, every method returns 0 or null without touching
 * storage.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class TableSoundRecord {
    /**
     * The table name and column names below must match the literal names in the create statement,
     * because queries are built from these constants.
     */
    private static final String kTableName = "sound_record_1";
    private static final String kColID = "_id";
    private static final String kColServerID = "sid";
    private static final String kColChildID = "cid";
    private static final String kColCreateTime = "ct";
    private static final String kColPicID = "cover_id";
    private static final String kColSoundID = "audio_id";
    private static final String kColDescribe = "describe";
    private static final String kColPicPath = "pic_path";
    private static final String kColSoundPath = "sound_path";
    private static final String kColNeedUpload = "nu";
    private static final String kColVoiceTime = "voice_time";
    /**
     * Holds a JSON array serialized as text; NULL when no list was given on insert.
     */
    private static final String kColChildIDs = "cids";
    private static final String kColCreator = "creator";
    private static final String kColCreatorID = "creator_id";

    public static void create(SQLiteDatabase db) {
        // sound_path is declared not null, so an insert with a null soundPath fails. The id, flag
        // and server-id columns default to 0 when a write leaves them out.
        db.execSQL("create table if not exists " + kTableName + "(_id integer primary key autoincrement, " +
                "cid integer default 0, ct integer, describe text, " +
                "pic_path text, sound_path text not null, " +
                "voice_time integer default 0, cids text, " +
                "cover_id integer default 0, " +
                "audio_id integer default 0, " +
                "creator text, " +
                "creator_id integer, " +
                "nu integer default 0, " +
                "sid integer default 0);");
        // The index supports the sid equality filters used by updateByServerID, removeByServerId
        // and getSoundRecordOfMineByServerID.
        db.execSQL("create index if not exists idx_sound_record_sid on " + kTableName + "(" + kColServerID + ");");
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails, or 0
     * for a null database.
     */
    public static long insert(SQLiteDatabase db, long serverID, long childID, long createTime, String describe,
                              int coverID, int soundID, String picPath, String soundPath, int needUpload,
                              int voiceTime, JSONArray childIDs, String creator, long creatorId) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(kColServerID, serverID);
        values.put(kColChildID, childID);
        values.put(kColCreateTime, createTime);
        values.put(kColDescribe, describe);
        values.put(kColPicID, coverID);
        values.put(kColSoundID, soundID);
        values.put(kColPicPath, picPath);
        values.put(kColSoundPath, soundPath);
        values.put(kColNeedUpload, needUpload);
        values.put(kColVoiceTime, voiceTime);
        values.put(kColCreator, creator);
        values.put(kColCreatorID, creatorId);
        // A null childIDs leaves the column NULL, which the read methods turn back into a null
        // array.
        if (childIDs != null) {
            values.put(kColChildIDs, childIDs.toString());
        }
        return db.insert(kTableName, kColID, values);
    }
    /**
     * Updates every row whose sid matches, and returns how many changed, 0 if none. Server id,
     * voice time, creator and creator id are left untouched. A serverID of 0 matches every row
     * still at the column default.
     */
    public static int updateByServerID(SQLiteDatabase db,long childID, long serverID, long createTime, String describe,
                                       int coverID, int soundID, String picPath, String soundPath, int needUpload, JSONArray childIDs) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(kColChildID, childID);
        values.put(kColNeedUpload, needUpload);
        values.put(kColCreateTime, createTime);
        values.put(kColDescribe, describe);
        values.put(kColPicID, coverID);
        values.put(kColSoundID, soundID);
        values.put(kColPicPath, picPath);
        values.put(kColSoundPath, soundPath);
        // When childIDs is null the stored list keeps its old value, whereas the other fields are
        // overwritten even when null.
        if (childIDs != null) {
            values.put(kColChildIDs, childIDs.toString());
        }
        String where = kColServerID + "=?";
        String [] whereArgs  = {String.valueOf(serverID)};
        int affect = db.update(kTableName, values, where, whereArgs);
        return affect;
    }

    /**
     * Writes the same fields as updateByServerID plus the server id, but targets exactly one row
     * by its local primary key.
     */
    public static int updateByDBID(SQLiteDatabase db,long dbID, long serverID, long childID, long createTime, String describe,
                                   int coverID, int soundID, String picPath, String soundPath, int needUpload, JSONArray childIDs) {
        if (db == null) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(kColServerID, serverID);
        values.put(kColChildID, childID);
        values.put(kColNeedUpload, needUpload);
        values.put(kColCreateTime, createTime);
        values.put(kColDescribe, describe);
        values.put(kColPicID, coverID);
        values.put(kColSoundID, soundID);
        values.put(kColPicPath, picPath);
        values.put(kColSoundPath, soundPath);
        if (childIDs != null) {
            values.put(kColChildIDs, childIDs.toString());
        }
        String where = kColID + "=?";
        String [] whereArgs  = {String.valueOf(dbID)};
        int affect = db.update(kTableName, values, where, whereArgs);
        return affect;
    }

    /**
     * Deletes every row with this server id and returns the count, 0 when none matched or the
     * database is null.
     */
    public static int removeByServerId(SQLiteDatabase db, long serverID) {
        int affect = 0;
        if (db != null) {
            String where = kColServerID + "=?";
            String[] whereArgs = {String.valueOf(serverID)};
            affect = db.delete(kTableName, where, whereArgs);
        }
        return affect;
    }
    /**
     * Deletes by local primary key, so at most one row is affected.
     */
    public static int removeByColID(SQLiteDatabase db, long dbID) {
        int affect = 0;
        if (db != null) {
            String where = kColID + "=?";
            String[] whereArgs = {String.valueOf(dbID)};
            affect = db.delete(kTableName, where, whereArgs);
        }
        return affect;
    }

    /**
     * Uses only the first matching row. Returns null when no row matches, and also when the stored
     * child-id text fails to parse, because the record is built inside the same try block that
     * catches JSONException.
     */
    public static SoundRecordOfMine getSoundRecordOfMineByServerID(SQLiteDatabase db, long serverID) {
        if (db == null) {
            return null;
        }

        SoundRecordOfMine soundRecordOfMine = null;

        String[] colsToLoad = {kColID, kColServerID, kColChildID, kColCreateTime, kColPicID, kColSoundID,
                kColDescribe, kColPicPath, kColSoundPath, kColNeedUpload, kColVoiceTime, kColChildIDs, kColCreator, kColCreatorID};
        String selectedString = kColServerID + "=" + serverID;
        Cursor cur = db.query(kTableName, colsToLoad, selectedString, null, null, null, null);

        // Column indexes are resolved once, from the projection in colsToLoad.
        int dbIDIndex = cur.getColumnIndex(kColID);
        int serverIDIndex = cur.getColumnIndex(kColServerID);
        int childIDIndex = cur.getColumnIndex(kColChildID);
        int createTimeIndex = cur.getColumnIndex(kColCreateTime);
        int coverIndex = cur.getColumnIndex(kColPicID);
        int soundIndex = cur.getColumnIndex(kColSoundID);
        int describeIndex = cur.getColumnIndex(kColDescribe);
        int picPathIndex = cur.getColumnIndex(kColPicPath);
        int soundPathIndex = cur.getColumnIndex(kColSoundPath);
        int needUploadIndex = cur.getColumnIndex(kColNeedUpload);
        int voiceTimeIndex = cur.getColumnIndex(kColVoiceTime);
        int creatorIndex = cur.getColumnIndex(kColCreator);
        int creatorIdIndex = cur.getColumnIndex(kColCreatorID);
        int childIDsIndex = cur.getColumnIndex(kColChildIDs);

        if (cur != null && cur.moveToFirst()) {
            int dbID = cur.getInt(dbIDIndex);
            long servID = cur.getLong(serverIDIndex);
            long childID = cur.getLong(childIDIndex);
            long createTime = cur.getLong(createTimeIndex);
            int picID = cur.getInt(coverIndex);
            int soundID = cur.getInt(soundIndex);
            String desc = cur.getString(describeIndex);
            String picPath = cur.getString(picPathIndex);
            String soundPath = cur.getString(soundPathIndex);
            int needUpload = cur.getInt(needUploadIndex);
            int voiceTime = cur.getInt(voiceTimeIndex);
            String creator = cur.getString(creatorIndex);
            long creatorId = cur.getLong(creatorIdIndex);
            // Child-id text is parsed only when present; a NULL column yields a record with a null
            // child-id array.
            String strChildIDs = cur.getString(childIDsIndex);
            JSONArray childIDs = null;
            try {
                if (strChildIDs != null) {
                    childIDs = new JSONArray(strChildIDs);
                }
                soundRecordOfMine = new SoundRecordOfMine(dbID, servID, childID, createTime, picID, soundID,
                        desc, picPath, soundPath, needUpload, voiceTime, childIDs, creator, creatorId);
            } catch (JSONException e) {
            }
        }
        // The cursor is closed on both the found and not-found paths before returning.
        cur.close();
        return soundRecordOfMine;
    }

    /**
     * Reads every row and keeps only those whose child, resolved through the child manager,
     * belongs to familyID. For example, rows for a child in family 1, a child in family 2 and an
     * unknown child give only the first when familyID is 1. Unlike the by-server-id lookup,
     * child-id text that fails to parse does not drop the record; it is kept with a null array.
     */
    public static List<SoundRecordOfMine> allSoundRecords(SQLiteDatabase db , long familyID) {
        if (db == null) {
            return null;
        }
        List<SoundRecordOfMine> records = new ArrayList<>();
        String[] colsToLoad = {kColID, kColServerID, kColChildID, kColCreateTime, kColPicID, kColSoundID, kColDescribe, kColPicPath, kColSoundPath,
            kColNeedUpload, kColVoiceTime, kColChildIDs, kColCreator, kColCreatorID};
        Cursor cur = db.query(kTableName, colsToLoad, null, null, null, null, null);

        int dbIDIndex = cur.getColumnIndex(kColID);
        int serverIDIndex = cur.getColumnIndex(kColServerID);
        int childIDIndex = cur.getColumnIndex(kColChildID);
        int createTimeIndex = cur.getColumnIndex(kColCreateTime);
        int coverIndex = cur.getColumnIndex(kColPicID);
        int soundIndex = cur.getColumnIndex(kColSoundID);
        int describeIndex = cur.getColumnIndex(kColDescribe);
        int picPathIndex = cur.getColumnIndex(kColPicPath);
        int soundPathIndex = cur.getColumnIndex(kColSoundPath);
        int needUploadIndex = cur.getColumnIndex(kColNeedUpload);
        int voiceTimeIndex = cur.getColumnIndex(kColVoiceTime);
        int creatorIndex = cur.getColumnIndex(kColCreator);
        int creatorIdIndex = cur.getColumnIndex(kColCreatorID);
        int childIDsIndex = cur.getColumnIndex(kColChildIDs);
        // The cursor starts before the first row, so moveToNext visits each row exactly once.
        while (cur != null && cur.moveToNext()) {
            int dbID = cur.getInt(dbIDIndex);
            long servID = cur.getLong(serverIDIndex);
            long childID = cur.getLong(childIDIndex);
            long createTime = cur.getLong(createTimeIndex);
            int picID = cur.getInt(coverIndex);
            int soundID = cur.getInt(soundIndex);
            String desc = cur.getString(describeIndex);
            String picPath = cur.getString(picPathIndex);
            String soundPath = cur.getString(soundPathIndex);
            int needUpload = cur.getInt(needUploadIndex);
            int voiceTime = cur.getInt(voiceTimeIndex);
            String creator = cur.getString(creatorIndex);
            long creatorId = cur.getLong(creatorIdIndex);
            String strChildIds = cur.getString(childIDsIndex);
            // The family filter needs a child lookup for each row, so rows whose child the manager
            // does not return are skipped even though they are stored.
            ChildInfo childInfo = ShuiDi.instance().getChildManager().childWithId(childID);
            // only records of children in the requested family
            if (childInfo == null || familyID != childInfo.familyId()) {
                continue;
            }
            JSONArray childIds = null;
            try {
                if (strChildIds != null) {
                    childIds = new JSONArray(strChildIds);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            records.add(new SoundRecordOfMine(dbID, servID, childID, createTime, picID, soundID,
                    desc, picPath, soundPath, needUpload, voiceTime, childIds, creator, creatorId));
        }
        cur.close();
        // Never null for a non-null database; an empty list means no rows matched the family.
        return records;
    }
}
