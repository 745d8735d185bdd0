/*
 * Stores one info text row per integer id in the credit_rule table, laid out like the album table.
 * create adds the table only if it is missing, and replace inserts or overwrites the row for an
 * id, skipping a null db.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class TableCreditRule {
    public final static String TABLE_NAME = "credit_rule";
    public final static String COL_ID = "_id";
    public final static String COL_INFO = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists credit_rule" +
                "("  +
                COL_ID + " integer primary key, " +
                COL_INFO + " text not null" +
                ");");
    }

    /**
     * albumId becomes the _id key and albumMusicInfo the stored text; a repeated id overwrites the
     * earlier row.
     */
    public static void replace(SQLiteDatabase db, int albumId, String albumMusicInfo) {
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put(COL_ID, albumId);
            values.put(COL_INFO, albumMusicInfo);
            db.replace(TABLE_NAME, null, values);
        }
    }
}
