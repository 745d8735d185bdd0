/*
 * Wraps the SQLite "media" table: it creates the table, overwrites or deletes rows keyed by media
 * id, and migrates rows from schema version 1. Each row holds an integer type and a non-null text
 * info. replace and remove do nothing when handed a null database. The migration reads every row
 * into Media objects, gives the current family id to any media that has none, and passes the whole
 * list to MediaManager to be written back.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.Media;
import cn.bridaren.shuidi.background.data.media.manager.MediaManager;

import java.util.ArrayList;

public class TableMedia {
    public static final String TABLE_NAME = "media";
    public static final String COL_ID = "_id";
    public static final String COL_TYPE = "type";
    public static final String COL_INFO = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TableMedia.TABLE_NAME
                + "(" + COL_ID + " integer primary key, "
                + COL_TYPE + " integer, "
                + COL_INFO + " text not null);");
    }

    /**
     * The SQLite replace is an insert-or-replace, so a row that already has this id is overwritten
     * in full, and a new id gets a new row.
     */
    public static void replace(SQLiteDatabase writeableDb, int mediaId, int type, String info) {
        if (writeableDb != null) {
            ContentValues values = new ContentValues();
            values.put(TableMedia.COL_ID, mediaId);
            values.put(TableMedia.COL_TYPE, type);
            values.put(TableMedia.COL_INFO, info);
            writeableDb.replace(TableMedia.TABLE_NAME, null, values);
        }
    }

    public static void remove(SQLiteDatabase writeableDb, int mediaId) {
        if (writeableDb != null) {
            String where = TableMedia.COL_ID + "=" + mediaId;
            writeableDb.delete(TABLE_NAME, where, null);
        }
    }

    public static void upGradeFromVersion1(SQLiteDatabase db) {
        long curFamilyID = ShuiDi.instance().getMyFamily().familyId();
        ArrayList<Media> medias = new ArrayList<Media>();
        final String[] cols = {COL_ID, COL_TYPE, COL_INFO};
        Cursor cursor = db.query(TABLE_NAME, cols, null, null, null, null, null);
        while (cursor.moveToNext()) {
            int mediaID = cursor.getInt(0);
            int type = cursor.getInt(1);
            String info = cursor.getString(2);
            Media m = new Media(mediaID, type, info, true);
            // A media is stamped only when its family id is 0 and the current family id is
            // positive, so rows that already carry a family keep it.
            if (0 == m._familyID && curFamilyID > 0) {
                m._familyID = curFamilyID;
            }
            medias.add(m);
        }
        // The cursor is closed before saveMediasToDb runs, so the read of the table is finished
        // before the table is written again.
        cursor.close();
        MediaManager.saveMediasToDb(db, medias);
    }

}
