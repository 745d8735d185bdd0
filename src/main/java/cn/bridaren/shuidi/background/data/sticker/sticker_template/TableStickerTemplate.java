/*
 * Stores sticker templates in SQLite, one row per template holding its server id, the account
 * number and the template JSON as text. Writes are keyed on server id and account number together.
 * The two readers load every row of an account, parse the JSON, build StickerTemplate objects and
 * split them by the is_rec field. Every method returns 0 or null when db is null, without touching
 * the database.
 */
package cn.bridaren.shuidi.background.data.sticker.sticker_template;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableStickerTemplate {
    private static final String kTableName = "sticker_template";   //用于数据库查询的Name
    private static final String kColID = "col_id";
    private static final String kColInfo = "info";
    private static final String kColShuiDiNumber = "shuidi_number";
    private static final String kColServerID = "server_id";

    public static void create(SQLiteDatabase db) {
        // col_id is a local autoincrement key; server_id has no unique constraint, so one id may
        // have several rows, and the index speeds the lookups by server id.
        db.execSQL("create table if not exists " + kTableName + "(" + kColID + " integer primary key autoincrement" + ", "
                + kColServerID + " integer default 0" + ", "
                + kColShuiDiNumber + " integer default 0" + ", "
                +kColInfo + " text not null" +");");


        db.execSQL("create index if not exists idx_server_id on " + kTableName + "(" + kColServerID + ");");
    }

    //插入新的贴纸
    public static long insert(SQLiteDatabase db, long shuidiNumber, long serverID, JSONObject info) {
        if (db == null) {
            return 0;
        }

        ContentValues val = new ContentValues();
        val.put(kColShuiDiNumber, shuidiNumber);
        val.put(kColServerID, serverID);
        val.put(kColInfo, info.toString());

        // Returns the new row id, or -1 if SQLite rejects the row; 0 means there was no database.
        return db.insert(kTableName, null, val);
    }


    //更新已有的贴纸
    public static int updateByServerId(SQLiteDatabase db, long shuidiNumber, long serverID, JSONObject info) {
        if (db == null) {
            return 0;
        }

        ContentValues val = new ContentValues();
        val.put(kColInfo, info.toString());

        // Replaces only the info text of every matching row and returns how many changed; with no
        // match it returns 0 and inserts nothing.
        return db.update(kTableName, val,
                kColServerID + "=? and " + kColShuiDiNumber + "=?",
                new String[]{String.valueOf(serverID) , String.valueOf(shuidiNumber)});
    }



    //删除本地数据库保存的某个贴纸数据
    public static int removeByServerId(SQLiteDatabase db, long serverID, long shuidiNumber) {
        if (db == null) {
            return 0;
        }
        // Takes serverID before shuidiNumber, the reverse of insert and updateByServerId.
        return db.delete(kTableName, kColServerID + "=? and " + kColShuiDiNumber + "=?" ,
                new String[]{String.valueOf(serverID), String.valueOf(shuidiNumber)});
    }

    //获取未推荐的贴纸模板
    public static List<StickerTemplate> stickerTemplatesExpectRec(SQLiteDatabase db, long shuidiNumber) {
        if (db == null) {
            return null;
        }

        List<StickerTemplate> ret = new ArrayList<StickerTemplate>();
        // Reads all rows of the account and filters them in Java, since is_rec exists only inside
        // the JSON text; no order is requested, so the list keeps whatever order SQLite returns.
        Cursor cursor = db.query(kTableName , new String[]{kColServerID, kColInfo},
                kColShuiDiNumber + "=?", new String[]{String.valueOf(shuidiNumber)} , null,null,null);

        int idx_server_id = cursor.getColumnIndex(kColServerID);
        int idx_info = cursor.getColumnIndex(kColInfo);
        // Rows whose text is not valid JSON are skipped.
        while (cursor != null && cursor.moveToNext()) {
            long serverId = cursor.getLong(idx_server_id);
            String strInfo = cursor.getString(idx_info);
            JSONObject info;
            try {
                info = new JSONObject(strInfo);
                // Only is_rec equal to 0, or missing, lands here; stickerTemplatesRec takes only
                // 1, so any other value appears in neither list.
                if(info.optInt("is_rec") == 0){
                    ret.add(new StickerTemplate(serverId , info));
                }
            } catch (JSONException e) {}
        }
         cursor.close();
        return ret;
    }

    //获取推荐的贴纸模板
    public static List<StickerTemplate> stickerTemplatesRec(SQLiteDatabase db, long shuidiNumber) {
        if (db == null) {
            return null;
        }

        List<StickerTemplate> ret = new ArrayList<StickerTemplate>();
        Cursor cursor = db.query( kTableName , new String[]{kColServerID, kColInfo} ,
                kColShuiDiNumber + "=?" , new String[]{String.valueOf(shuidiNumber)} , null,null,null);

        int idx_server_id = cursor.getColumnIndex(kColServerID);
        int idx_info = cursor.getColumnIndex(kColInfo);
        while (cursor != null && cursor.moveToNext()) {
            long serverId = cursor.getLong(idx_server_id);
            String strInfo = cursor.getString(idx_info);
            JSONObject info;
            try {
                info = new JSONObject(strInfo);
                // Exactly 1 is required here, whereas StickerTemplate.is_rec treats any nonzero
                // value as recommended.
                if(1 == info.optInt("is_rec")){
                    ret.add(new StickerTemplate(serverId , info));
                }
            } catch (JSONException e) {}
        }
         cursor.close();
        return ret;
    }

}
