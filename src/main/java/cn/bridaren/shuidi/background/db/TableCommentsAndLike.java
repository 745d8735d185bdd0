/*
 * Stores comments and likes for a piece of content in the src_comments table, one row per pair of
 * source type and local database id. queryComments reads that row into a CommentsInfo and insert
 * creates it. update rewrites the texts and the count by the row's own id, and the two
 * removeComments overloads delete by source pair or by row id. Comments and like members are JSON
 * text, stored as given.
 */
package cn.bridaren.shuidi.background.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableCommentsAndLike {
    private final static String kTableName = "src_comments";

    private final static String kColDbId = "lid"; //primary, int
    private final static String kColSrcType = "tp"; //int
    private final static String kColSrcId = "sid"; //long, the dbid of media. not server id!!
    private final static String kColLikecount = "lkc";
    private final static String kColLikes = "lks"; //text
    private final static String kColComments = "cms"; //text

    /**
     * In-memory copy of one row; dbId stays -1 and the strings stay null unless filled from a
     * query.
     */
    public static class CommentsInfo {
        public long dbId = -1;
        public int likeCount;
        public String comments = null; //comments in json string
        public String likeMembers = null;//list of string user ids. in json string

    }

    /**
     * The likes and comments columns are not null, so an insert or update with a null string fails
     * at the database.
     */
    public static void create(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + kTableName +
                "(" +
                kColDbId + " integer primary key, " +
                kColSrcType + " integer, " +
                kColSrcId + " integer, " +
                kColLikecount + " integer, " +
                kColLikes + " text not null, " +
                kColComments + " text not null" +
                ");");
    }

    public static CommentsInfo queryComments(SQLiteDatabase db, int srcType, long localId) {
        // A String plus a char appends the character, so srcType 2 and localId 15 give "sid=15 and
        // tp=2".
        String where = kColSrcId + '=' + localId + " and " + kColSrcType + '=' + srcType;
        // The final "1" is the limit, so at most one row is read even if the pair has several.
        Cursor c = db.query(kTableName, 
            new String[]{kColDbId, kColComments, kColLikes, kColLikecount},
             where,
            null, null, null,
            null, "1");
        // Stays null when no row matches, so callers must handle a null result.
        CommentsInfo commentsInfo = null;
        if (c.moveToFirst()) {
            commentsInfo = new CommentsInfo();
            int dbIdIndex = c.getColumnIndex(kColDbId);
            int commentIndex = c.getColumnIndex(kColComments);
            int likeIndex = c.getColumnIndex(kColLikes);
            int likeCountIndex = c.getColumnIndex(kColLikecount);
            commentsInfo.dbId = c.getLong(dbIdIndex);
            commentsInfo.comments = c.getString(commentIndex);
            commentsInfo.likeMembers = c.getString(likeIndex);
            commentsInfo.likeCount = c.getInt(likeCountIndex);
        }
        c.close();
        return commentsInfo;
    }

    public static void update(SQLiteDatabase db, long dbId, String comments, String likeMembers, int likeCount) {
        ContentValues values = new ContentValues();
        values.put(kColComments, comments);
        values.put(kColLikes, likeMembers);
        values.put(kColLikecount, likeCount);
        String where = kColDbId + '=' + dbId;
        // Only the three content columns change; source type and source id keep their values.
        db.update(kTableName, values, where, null);
    }

    /**
     * Removes every row for the pair, including any extra rows.
     */
    public static void removeComments(SQLiteDatabase db, int srcType, long srcLocalId) {
        String where = kColSrcId + '=' + srcLocalId + " and " + kColSrcType + '=' + srcType;
        db.delete(kTableName, where, null);
    }

    public static void removeComments(SQLiteDatabase db, long dbid) {
        String where = kColDbId + '=' + dbid;
        db.delete(kTableName, where, null);
    }

    public static long insert(SQLiteDatabase db, int srcType, long localId, String comments, String likeMembers, int likeCount) {
        ContentValues values = new ContentValues();
        values.put(kColComments, comments);
        values.put(kColSrcType, srcType);
        values.put(kColSrcId, localId);
        values.put(kColLikes, likeMembers);
        values.put(kColLikecount, likeCount);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails, for example on a null
        // comments or likeMembers. Nothing prevents a second row for the same pair.
        return db.insert(kTableName, null, values);
    }
}
