/*
 * Static SQLite helpers for the weight_1 table, which stores weight records in rows. Each row has
 * a local autoincrement id and a server id that defaults to 0, and rows are updated or deleted by
 * either id. Reads rebuild WeightOfMine objects, and familyWeights chooses a family's rows by
 * looking up the child of each row. Every method except create returns 0 or null when the database
 * is null.
 */
package cn.bridaren.shuidi.background.data.weight;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

public class TableWeight {
	private static final String kTableName = "weight_1";
	private static final String kColID = "id";
	private static final String kColServerID = "sid";
	
	private static final String kColChildID = "cid";
	/**
	 * Create time and age are kept in milliseconds, as converted by the callers from the server's
	 * seconds.
	 */
	private static final String kColCreateTime = "ct";
	private static final String kColCreator = "creator";
	private static final String kColCreatorID = "creator_id";
	private static final String kColWeight = "wt";
	private static final String kColAge = "age";
	
	/**
	 * Upload status stored as an int from UploadStatus.toInt, defaulting to 0.
	 */
	private static final String kColUploadState = "nu";
	
	/**
	 * Both statements use if not exists, so calling this on every open is harmless; the index on
	 * sid serves the lookups, updates and deletes by server id.
	 */
	public static void create(SQLiteDatabase db) {
		String sql = "create table if not exists " + kTableName + "("
				+ kColID + " integer primary key autoincrement, "
				+ kColAge + " integer, "
                + kColChildID + " integer default 0, "
				+ kColServerID + " integer default 0, "
				+ kColCreateTime + " integer, "
				+ kColCreator + " text, "
				+ kColCreatorID + " integer, "
                + kColWeight + " real, "
				+ kColUploadState + " integer default 0" + ");";
		db.execSQL(sql);
		
		sql = "create index if not exists idx_weight_sid" + " on " + kTableName + "(" + kColServerID + ");";
		db.execSQL(sql);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 if the insert fails; this is
	 * the only method that writes the creator columns.
	 */
	public static long insert(SQLiteDatabase db, long sid, long cid, long ct, float wt, long age, int nu, String creator, long creatorId) {
		if (db == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put(kColServerID, sid);
		values.put(kColChildID, cid);
		values.put(kColCreateTime, ct);
		values.put(kColWeight, wt);
		values.put(kColAge, age);
		values.put(kColUploadState, nu);
		values.put(kColCreator, creator);
		values.put(kColCreatorID, creatorId);
		
		return db.insert(kTableName, kColID, values);
	}
	
	/**
	 * Updates every row with this server id and returns the count; the server id and creator
	 * columns keep their values.
	 */
	public static int updateByServerID(SQLiteDatabase db, long sid, long cid, long ct, float wt, long age, int nu) {
		if (db == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put(kColChildID, cid);
		values.put(kColCreateTime, ct);
		values.put(kColWeight, wt);
		values.put(kColAge, age);
		values.put(kColUploadState, nu);
		
		String whereClause = kColServerID + "=?";
		String[] whereArgs  = new String[]{String.valueOf(sid)};
		return db.update(kTableName, values, whereClause, whereArgs);
	}
	
	/**
	 * Unlike updateByServerID, this also writes the server id, so it can attach a server id to a
	 * row found by its local id.
	 */
	public static int updateByDBID(SQLiteDatabase db, long dbId, long sid, long cid, 
			long ct, float wt, long age, int nu) {
		if (db == null) {
			return 0;
		}
		ContentValues values = new ContentValues();
		values.put(kColServerID, sid);
		values.put(kColChildID, cid);
		values.put(kColCreateTime, ct);
		values.put(kColWeight, wt);
		values.put(kColAge, age);
		values.put(kColUploadState, nu);
		
		String whereClause = kColID + "=?";
		String[] whereArgs  = new String[]{String.valueOf(dbId)};
		return db.update(kTableName, values, whereClause, whereArgs);
	}
	
	/**
	 * Returns the number of rows deleted, which is 0 when no row has this server id.
	 */
	public static int removeByServerId(SQLiteDatabase db, long serverId) {
		if (db == null) {
			return 0;
		}
		String whereClause = kColServerID + "=?";
		String[] whereArgs  = new String[]{String.valueOf(serverId)};
		return db.delete(kTableName, whereClause, whereArgs);
	}
	
	public static int removeByColID(SQLiteDatabase db, long dbID) {
		if (db == null) {
			return 0;
		}
		String whereClause = kColID + "=?";
		String[] whereArgs  = new String[]{String.valueOf(dbID)};
		return db.delete(kTableName, whereClause, whereArgs);
	}
	
	/**
	 * Reads only the first matching row and returns null when none matches; the id is a long, so
	 * it is appended straight into the selection.
	 */
	public static WeightOfMine getWeightOfMineByServerID(SQLiteDatabase db, long serverID) {
		if (db == null) {
			return null;
		}
		WeightOfMine item = null;
		String[] columns = {
				kColID, kColServerID, kColChildID, kColCreateTime, 
				kColWeight, kColAge, kColUploadState, kColCreator, kColCreatorID
		};
		String selection = kColServerID + "=" + serverID;
		Cursor cursor = db.query(kTableName, columns, selection, null, null, null, null);
		int colIDIndex = cursor.getColumnIndex(kColID);
		int serverIDIndex = cursor.getColumnIndex(kColServerID);
		int childIdIndex = cursor.getColumnIndex(kColChildID);
		int createTimeIndex = cursor.getColumnIndex(kColCreateTime);
		int weightIndex = cursor.getColumnIndex(kColWeight);
		int ageIndex = cursor.getColumnIndex(kColAge);
		int uploadStatusIndex = cursor.getColumnIndex(kColUploadState);
		int creatorIndex = cursor.getColumnIndex(kColCreator);
		int creatorIdIndex = cursor.getColumnIndex(kColCreatorID);
		if (cursor != null && cursor.moveToFirst()) {
			int colId = cursor.getInt(colIDIndex);
			long sid = cursor.getLong(serverIDIndex);
			long cid = cursor.getLong(childIdIndex);
			long ct = cursor.getLong(createTimeIndex);
			float wt = cursor.getFloat(weightIndex);
			long age = cursor.getLong(ageIndex);
			int nu = cursor.getInt(uploadStatusIndex);
			String creator = cursor.getString(creatorIndex);
			long creatorId = cursor.getLong(creatorIdIndex);
			item = new WeightOfMine(colId, sid, cid, ct, wt, age, nu, creator, creatorId);
		}
		cursor.close();
		return item;
	}

	/**
	 * Reads every row with no SQL filter; rows are kept only when the child manager knows the
	 * row's child and that child belongs to familyId.
	 */
	public static List<WeightOfMine> familyWeights(SQLiteDatabase db, long familyId) {
		if (db == null) {
			return null;
		}
		List<WeightOfMine> weights = new ArrayList<WeightOfMine>();
		String[] columns = {
				kColID, kColServerID, kColChildID, kColCreateTime, 
				kColWeight, kColAge, kColUploadState, kColCreator, kColCreatorID
		};
		
		Cursor cursor = db.query(kTableName, columns, null, null, null, null, null);
		int colIDIndex = cursor.getColumnIndex(kColID);
		int serverIDIndex = cursor.getColumnIndex(kColServerID);
		int childIdIndex = cursor.getColumnIndex(kColChildID);
		int createTimeIndex = cursor.getColumnIndex(kColCreateTime);
		int weightIndex = cursor.getColumnIndex(kColWeight);
		int ageIndex = cursor.getColumnIndex(kColAge);
		int uploadStatusIndex = cursor.getColumnIndex(kColUploadState);
		int creatorIndex = cursor.getColumnIndex(kColCreator);
		int creatorIdIndex = cursor.getColumnIndex(kColCreatorID);
		
		while (cursor != null && cursor.moveToNext()) {
			int colId = cursor.getInt(colIDIndex);
			long sid = cursor.getLong(serverIDIndex);
			long cid = cursor.getLong(childIdIndex);
			long ct = cursor.getLong(createTimeIndex);
			float wt = cursor.getFloat(weightIndex);
			long age = cursor.getLong(ageIndex);
			int nu = cursor.getInt(uploadStatusIndex);
			String creator = cursor.getString(creatorIndex);
			long creatorId = cursor.getLong(creatorIdIndex);
			
			// A row whose child is unknown is skipped here but stays in the table.
			ChildInfo child = ShuiDi.instance().getChildManager().childWithId(cid);
			if (child != null && familyId == child.familyId()) {
				weights.add(new WeightOfMine(colId, sid, cid, ct, wt, age, nu, creator, creatorId));
			}
		}	
		cursor.close();
		return weights;
	}
}
