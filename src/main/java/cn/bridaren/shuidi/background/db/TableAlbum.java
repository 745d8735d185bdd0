/*
 * Stores one info text per album id in the album table. replace inserts or overwrites the row for
 * an id, and remove deletes it; both do nothing when db is null.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class TableAlbum {
    public final static String TABLE_NAME = "album";
    public final static String COL_ID = "_id";
    public final static String COL_INFO = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists album" +
                "("  +
                COL_ID + " integer primary key, " +
                COL_INFO + " text not null" +
                ");");
    }

    public static void replace(SQLiteDatabase db, int albumId, String albumInfo) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_ID, albumId);
            values.put(COL_INFO, albumInfo);
            // SQLiteDatabase.replace removes any row with the same _id before inserting, so two
            // calls for one album leave a single row.
            db.replace(TABLE_NAME, null, values);
        }
    }

    public static void remove(SQLiteDatabase db, int albumId) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_ID, albumId);
            // albumId is an int concatenated straight into the clause, giving for example "_id=7".
            String where = COL_ID + "=" + albumId;
            db.delete(TABLE_NAME, where, null);
        }
    }
}
