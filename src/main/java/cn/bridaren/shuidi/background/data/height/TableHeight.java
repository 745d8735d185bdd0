/*
 * Static helpers that define the local SQLite table height_1 and turn its rows into HeightOfMine
 * objects. create must run before the other calls. Rows are addressed either by the local
 * autoincrement id or by the server id sid, which has an index. Every method returns 0 or null for
 * a null database without touching anything. Readers build records through the full HeightOfMine
 * constructor, so an unknown upload state reads back as kNone.
 */
package cn.bridaren.shuidi.background.data.height;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

import java.util.ArrayList;
import java.util.List;

public class TableHeight {
	/**
	 * Also used as the update-time key in MineHeightPuller.
	 */
	private static final String kTableName = "height_1";
	private final static String kColID = "id";
	private final static String kColServerID = "sid";
	private final static String kColChildID = "cid";
	private final static String kColCreateTime = "ct";
	private final static String kColHeight = "ht";
	private final static String kColAge = "age";
	/**
	 * Holds UploadStatus.toInt() values; the column default 0 maps to kYes.
	 */
	private final static String kColUploadState = "nu";
	private final static String kColCreator = "creator";
	private final static String kColCreatorID = "creator_id";

	public static void create(SQLiteDatabase db) {
		String sql = "create table if not exists " + kTableName
				+ "(id integer primary key autoincrement, "
				+ kColAge + " integer, " + kColChildID
				+ " integer default 0, "// child id
				+ kColServerID + " integer default 0, "// id in server
				+ kColCreateTime + " integer, "// created time
				+ kColCreator + " text, "// creator
				+ kColCreatorID + " integer, "// creator id
				+ kColHeight + " real, "
				+ kColUploadState + " integer default 0"// upload status
				+ ");";
		db.execSQL(sql);

		// The index on sid serves the lookups, updates and deletes that match on server id.
		db.execSQL("create index if not exists idx_height_sid on " + kTableName
				+ "(" + kColServerID + ");");
	}

	/**
	 * Returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 for a null database.
	 */
	public static long insert(SQLiteDatabase db, long srcId, long cid,
			long createTime, float height, long age, int uploadStatus,
			String creator, long creatorID) {
		if (null == db) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put(kColServerID, srcId);
		cv.put(kColChildID, cid);
		cv.put(kColCreateTime, createTime);
		cv.put(kColHeight, height);
		cv.put(kColAge, age);
		cv.put(kColCreator, creator);
		cv.put(kColCreatorID, creatorID);
		cv.put(kColUploadState, uploadStatus);
		return db.insert(kTableName, kColID, cv);
	}

	/**
	 * Changes every row with this sid and returns the number of rows changed, so a call with 0
	 * updates all rows stored with server id 0. The sid, creator and creator id columns are left
	 * as they are.
	 */
	public static int updateByServerID(SQLiteDatabase db, long srcID,
			long childId, long createTime, float height, long age,
			int updateState) {
		if (null == db) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put(kColChildID, childId);
		cv.put(kColCreateTime, createTime);
		cv.put(kColHeight, height);
		cv.put(kColAge, age);
		cv.put(kColUploadState, updateState);
		String[] where = { String.valueOf(srcID) };
		return db.update(kTableName, cv, kColServerID + "=?", where);
	}

	/**
	 * Also writes sid, so one call can give an existing local row its server id.
	 */
	public static int updateByDBID(SQLiteDatabase db, long colID, long serverID,
			long childId, long createTime, float height, long age,
			int updateState) {
		if (null == db) {
			return 0;
		}
		ContentValues cv = new ContentValues();
		cv.put(kColServerID, serverID);
		cv.put(kColChildID, childId);
		cv.put(kColCreateTime, createTime);
		cv.put(kColHeight, height);
		cv.put(kColAge, age);
		cv.put(kColUploadState, updateState);
		String[] where = { String.valueOf(colID) };
		return db.update(kTableName, cv, kColID + "=?", where);
	}

	/**
	 * Returns the number of rows deleted; duplicate sids are all removed.
	 */
	public static int removeByServerId(SQLiteDatabase db, long id) {
		if (null == db) {
			return 0;
		}
		String[] where = { String.valueOf(id) };
		return db.delete(kTableName, kColServerID + "=?", where);
	}

	public static int removeByColID(SQLiteDatabase db, long colID) {
		if (null == db) {
			return 0;
		}
		String[] where = { String.valueOf(colID) };
		return db.delete(kTableName, kColID + "=?", where);
	}

	/**
	 * Returns a record built from the first matching row, or null if none matches. The long id is
	 * concatenated straight into the selection, so it needs no quoting.
	 */
	public static HeightOfMine getHeightOfMineByServerID(SQLiteDatabase db,
			long id) {
		if (null == db) {
			return null;
		}
		HeightOfMine m = null;
		String[] columns = { kColID, kColServerID, kColChildID, kColCreateTime,
				kColHeight, kColAge, kColUploadState, kColCreator,
				kColCreatorID };
		String selection = kColServerID + "=" + id;
		Cursor query = db.query(kTableName, columns, selection, null, null,
				null, null);
		int iColID = query.getColumnIndex(kColID);
		int iColServerID = query.getColumnIndex(kColServerID);
		int iColChildID = query.getColumnIndex(kColChildID);
		int iColCreateTime = query.getColumnIndex(kColCreateTime);
		int iColHeight = query.getColumnIndex(kColHeight);
		int iColAge = query.getColumnIndex(kColAge);
		int iColCreator = query.getColumnIndex(kColCreator);
		int iColCreatorID = query.getColumnIndex(kColCreatorID);
		int iColUploadState = query.getColumnIndex(kColUploadState);
		if (query != null && query.moveToFirst()) {
			// The row id is read as an int and widened to long by the constructor.
			int colID = query.getInt(iColID);
			long serverID = query.getLong(iColServerID);
			long childId = query.getLong(iColChildID);
			long createTime = query.getLong(iColCreateTime);
			float height = query.getFloat(iColHeight);
			long age = query.getLong(iColAge);
			String creator = query.getString(iColCreator);
			long creatorID = query.getLong(iColCreatorID);
			int uploadState = query.getInt(iColUploadState);
			m = new HeightOfMine(colID, serverID, childId, createTime, height,
					age, uploadState, creator, creatorID);
		}
		query.close();
		return m;
	}

	/**
	 * Reads every row and keeps only those whose child the child manager knows and whose family id
	 * equals familyID; rows for unknown children are skipped. Returns an empty list when nothing
	 * matches and null only for a null database.
	 */
	public static List<HeightOfMine> familyHeights(SQLiteDatabase db,
			long familyID) {
		if (null == db) {
			return null;
		}
		List<HeightOfMine> ms = new ArrayList<HeightOfMine>();
		String[] columns = { kColID, kColServerID, kColChildID, kColCreateTime,
				kColHeight, kColAge, kColUploadState, kColCreator,
				kColCreatorID };

		Cursor query = db.query(kTableName, columns, null, null, null, null,
				null);
		int iColID = query.getColumnIndex(kColID);
		int iColServerID = query.getColumnIndex(kColServerID);
		int iColChildID = query.getColumnIndex(kColChildID);
		int iColCreateTime = query.getColumnIndex(kColCreateTime);
		int iColHeight = query.getColumnIndex(kColHeight);
		int iColAge = query.getColumnIndex(kColAge);
		int iColCreator = query.getColumnIndex(kColCreator);
		int iColCreatorID = query.getColumnIndex(kColCreatorID);
		int iColUploadState = query.getColumnIndex(kColUploadState);
		while (query != null && query.moveToNext()) {
			int colID = query.getInt(iColID);
			long serverID = query.getLong(iColServerID);
			long childId = query.getLong(iColChildID);
			long createTime = query.getLong(iColCreateTime);
			float weight = query.getFloat(iColHeight);
			long age = query.getLong(iColAge);
			String creator = query.getString(iColCreator);
			long creatorID = query.getLong(iColCreatorID);
			int uploadState = query.getInt(iColUploadState);
			ChildInfo ci = ShuiDi.instance().getChildManager()
					.childWithId(childId);
			if (ci != null && familyID == ci.familyId()) {
				HeightOfMine m = new HeightOfMine(colID, serverID, childId,
						createTime, weight, age, uploadState, creator,
						creatorID);
				ms.add(m);
			}
		}
		// The cursor is closed only after the whole loop has run.
		query.close();
		return ms;
	}
}
