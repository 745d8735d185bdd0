/*
 * Stores each local sticker as one SQLite row with an autoincrement id, a server id that defaults
 * to 0, and the JSON text built by StickerOfMine.genJsonInfo. Each method first checks the
 * database handle; when it is null, nothing runs and the method returns 0, or null for methods
 * that return a sticker or a list. The read methods rebuild StickerOfMine objects from the JSON.
 * Filtering by family and skipping removed stickers happen in Java after every row is read,
 * because the fields they test live inside the JSON, not in columns.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TableMySticker {
	private static final String kTableName = "my_sticker";
	private static final String kColID = "col_id";
	private static final String kColServerID = "server_id";
	private static final String kColInfo = "info";
	
	public static void create(SQLiteDatabase db) {
		// server_id has no unique constraint, so several rows may share a value; the index serves
		// the lookups and updates by server id.
		String sql = "create table if not exists " + kTableName + "(" + kColID
				+ " integer primary key autoincrement, " + kColServerID + " integer default 0, "
				+ kColInfo + " text not null);";
		db.execSQL(sql);
		sql = "create index if not exists idx_server_id on " + kTableName
				+ "(" + kColServerID + ");";
		db.execSQL(sql);
	}
	
	/**
	 * Returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public static long insert(SQLiteDatabase db, long serverID, JSONObject info) {
		long dbID = 0;
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(kColServerID, serverID);
			values.put(kColInfo, info.toString());
			dbID = db.insert(kTableName, null, values);
		}
		return dbID;
	}
	
	/**
	 * Returns how many rows changed; this can be more than one, because server ids may repeat.
	 */
	public static int updateByServerId(SQLiteDatabase db, long serverID, JSONObject newInfo) {
		int count = 0;
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(kColInfo, newInfo.toString());
			String where = kColServerID + "=?";
			String[] whereValues = new String[]{String.valueOf(serverID)};
			count = db.update(kTableName, values, where, whereValues);
		}
		
		return count;
	}
	
	/**
	 * Matches by primary key, so at most one row changes; its server_id is replaced as well as its
	 * info.
	 */
	public static int updateByDBId(SQLiteDatabase db, long dbId, long newServerId, JSONObject newInfo) {
		int count = 0;
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put(kColServerID, newServerId);
			values.put(kColInfo, newInfo.toString());
			String where = kColID + "=?";
			String[] whereValues = new String[]{String.valueOf(dbId)};
			count = db.update(kTableName, values, where, whereValues);
		}
		return count;
	}
	
	/**
	 * Returns how many rows were deleted; this is 0 when none has that server id.
	 */
	public static int removeByServerId(SQLiteDatabase db, long serverID) {
		int count = 0;
		if (db != null) {
			String where = kColServerID + "=?";
			String[] whereValues = new String[]{String.valueOf(serverID)};
			count = db.delete(kTableName, where, whereValues);
		}
		
		return count;
	}
	
	/**
	 * Deletes by primary key and returns 0 or 1.
	 */
	public static int removeByDBId(SQLiteDatabase db, long dbID) {
		int count = 0;
		if (db != null) {
			String where = kColID + "=?";
			String[] whereValues = new String[]{String.valueOf(dbID)};
			count = db.delete(kTableName, where, whereValues);
		}
		
		return count;
	}
	
	/**
	 * Only the first matching row is used; the method returns null when no row matches or its JSON
	 * does not parse.
	 */
	public static StickerOfMine getStickerOfMineByServerID(SQLiteDatabase db, long serverID) {
		StickerOfMine mine = null;
		if (db != null) {
			String[] columns = new String[]{kColID, kColServerID, kColInfo};
			String where = kColServerID + "=" + serverID;
			
			Cursor cursor = db.query(kTableName, columns, where, null, null, null, null);
			int colDBID = cursor.getColumnIndex(kColID);
			int colServerId = cursor.getColumnIndex(kColServerID);
			int colInfo = cursor.getColumnIndex(kColInfo);
			
			if (cursor != null && cursor.moveToFirst()) {
				long dbID = cursor.getLong(colDBID);
				long serverId = cursor.getLong(colServerId);
				String info = cursor.getString(colInfo);
				try {
					JSONObject infoJson = new JSONObject(info);
					mine = new StickerOfMine(dbID, serverId, infoJson);
				} catch (JSONException e) {

				}
			}
			cursor.close();
		}
		return mine;
	}
	
	/**
	 * Reads every row and keeps those whose JSON family_id equals familyId; JSON without family_id
	 * counts as family 0. The result is an empty list when nothing matches.
	 */
	public static List<StickerOfMine> familyStickers(SQLiteDatabase db, long familyId) {
		List<StickerOfMine> list = null;
		if (db != null) {
			list = new ArrayList<StickerOfMine>();
			String[] columns = new String[]{kColID, kColServerID, kColInfo};
			Cursor cursor = db.query(kTableName, columns, null, null, null, null, null);
			int colDBID = cursor.getColumnIndex(kColID);
			int colServerId = cursor.getColumnIndex(kColServerID);
			int colInfo = cursor.getColumnIndex(kColInfo);
			
			// Rows whose info is not valid JSON are skipped, not reported.
			while (cursor != null && cursor.moveToNext()) {
				long dbID = cursor.getLong(colDBID);
				long serverId = cursor.getLong(colServerId);
				String info = cursor.getString(colInfo);
				try {
					JSONObject infoJson = new JSONObject(info);
					long fid = infoJson.optLong(StickerOfMine.kStickerOfMineFamilyID);
					if (fid == familyId) {
						StickerOfMine mine = new StickerOfMine(dbID, serverId, infoJson);
						list.add(mine);
					}
				} catch (JSONException e) {
				}
			}
			cursor.close();
		}
		return list;
	}
	
	//返回Sticker列表，其中upload_status != remove
	public static List<StickerOfMine> allStickers(SQLiteDatabase db) {
		// The result is null only when there is no database; otherwise it is a list, which may be
		// empty.
		List<StickerOfMine> list = null;
		if (db != null) {
			list = new ArrayList<StickerOfMine>();
			String[] columns = new String[]{kColID, kColServerID, kColInfo};
			Cursor cursor = db.query(kTableName, columns, null, null, null, null, null);
			int colDBID = cursor.getColumnIndex(kColID);
			int colServerId = cursor.getColumnIndex(kColServerID);
			int colInfo = cursor.getColumnIndex(kColInfo);
			
			while (cursor != null && cursor.moveToNext()) {
				long dbID = cursor.getLong(colDBID);
				long serverId = cursor.getLong(colServerId);
				String info = cursor.getString(colInfo);
				try {
					JSONObject infoJson = new JSONObject(info);
					int iUploadStatus = infoJson.optInt(StickerOfMine.kStickerOfMineUploadStatus);
					// Unknown codes become kNone and are kept; JSON that does not parse is
					// skipped.
					StickerOfMine.UploadStatus uploadStatus = StickerOfMine.UploadStatus.valueOf(iUploadStatus);
					if (uploadStatus == StickerOfMine.UploadStatus.kRemove)
						continue;
					StickerOfMine mine = new StickerOfMine(dbID, serverId, infoJson);
					list.add(mine);
				} catch (JSONException e) {
				}
			}
			cursor.close();
		}
		return list;
	}
}
