/*
 * Keeps raw message JSON text in the "message" table under an integer id chosen by the caller, and
 * trims old rows by an id threshold. Both writes are skipped when the database is null.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class TableMessage {

    public static final String TABLE_NAME = "message";
    public static final String COL_ID = "_id";
    public static final String COL_INFO = "info";

    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TableMessage.TABLE_NAME
                + "(" + COL_ID + " integer primary key, "
                + COL_INFO + " text not null);");
    }

    /**
     * This is a plain insert, so an id that already exists makes SQLiteDatabase.insert return -1
     * and leaves the old row untouched.
     */
    public static void insert(SQLiteDatabase writableDb, int msgId, String msgInfo) {
        if (writableDb != null) {
            ContentValues values = new ContentValues();
            values.put(TableMessage.COL_ID, msgId);
            values.put(TableMessage.COL_INFO, msgInfo);
            writableDb.insert(TableMessage.TABLE_NAME, null, values);
        }
    }

    public static void removeLessThan(SQLiteDatabase writeableDb, int msgId) {
        if (writeableDb != null) {
            ContentValues values = new ContentValues();
            values.put(TableMessage.COL_ID, msgId);
            // The comparison is strict; for example, msgId 5 deletes ids 1 to 4 and keeps 5.
            String where = TableMessage.COL_ID + "<" + msgId;
            writeableDb.delete(TABLE_NAME, where, null);
        }
    }
}
