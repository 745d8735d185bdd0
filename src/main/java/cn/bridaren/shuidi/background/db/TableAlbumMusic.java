/*
 * Keeps one info text row per album id in the album_music table, laid out like the album table.
 * create makes the table only if it is missing, and replace inserts or overwrites the row for an
 * id, skipping a null db.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class TableAlbumMusic {
    public final static String TABLE_NAME = "album_music";
    public final static String COL_ID = "_id";
    public final static String COL_INFO = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists album_music" +
                "("  +
                COL_ID + " integer primary key, " +
                COL_INFO + " text not null" +
                ");");
    }

    public static void replace(SQLiteDatabase db, int albumId, String albumMusicInfo) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_ID, albumId);
            values.put(COL_INFO, albumMusicInfo);
            // A second call with the same albumId overwrites the earlier info instead of adding a
            // row.
            db.replace(TABLE_NAME, null, values);
        }
    }
}
