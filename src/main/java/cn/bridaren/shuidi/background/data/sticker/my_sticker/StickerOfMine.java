/*
 * Holds one sticker the user made locally: its metadata, its upload state and the two image files
 * on disk. The constructor reads the same JSON keys that genJsonInfo writes, so a sticker saved
 * through TableMySticker can be rebuilt from its row. dbId is the local row id and serverId is the
 * server's id, and editable returns true only once a local row exists. After an upload,
 * StickerUploader calls reName, then signUploaded, then updateDbByDbId, so the files, the status
 * and the stored row end up matching.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBase;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerOfMine extends ISticker {
	/**
	 * The file is named after the current millisecond, so two calls in the same millisecond return
	 * the same path.
	 */
	public static String newStickerPath() {
		return PathManager.instance().myStickerDir() + String.valueOf(System.currentTimeMillis()) + ".jpgtl";
	}
	
	public static String newStickerThumbnailPath() {
		return PathManager.instance().myStickerDir() + String.valueOf(System.currentTimeMillis()) + ".jpgtt";
	}
	
	/**
	 * These are the keys of the JSON blob kept in the table's info column; genJsonInfo writes
	 * them, and the constructor and TableMySticker read them.
	 */
	public static final String kStickerOfMineCreateTime = "create_time";
	public static final String kStickerOfMineFamilyID = "family_id";
	public static final String kStickerOfMineChildID = "child_id";
	public static final String kStickerOfMineTitle = "title";
	public static final String kStickerOfMinePicPath = "pic_path";
	public static final String kStickerOfMineThumbnailPath = "thumbnail_path";
	public static final String kStickerOfMineUploadStatus = "upload_status";
	
	/**
	 * JPEG quality passed to the compressor when shareImagePath makes a smaller copy.
	 */
	public static final int kImageQuality = 80;
	
	/**
	 * The status is stored as its int code; valueOf maps any code it does not know, such as 7, to
	 * kNone.
	 */
	public static enum UploadStatus {
		kYes(0), kNo(1), kRemove(2), kNone(3);
		private int value;
		private UploadStatus(int v) {
			this.value = v;
		}
		public int toInt() {
			return this.value;
		}
		
		public static UploadStatus valueOf(int iStatus) {
			for (UploadStatus status : UploadStatus.values()) {
				if (status.toInt() == iStatus) {
					return status;
				}
			}
			
			return UploadStatus.kNone;
		}
	}
	/**
	 * A new sticker counts as not uploaded until signUploaded or updateStatus changes it.
	 */
	private UploadStatus status = UploadStatus.kNo;
	
	//不要手动去修改这个值啊
	public boolean isUploading = false;
	
	/**
	 * TableMySticker.insert returns 0 when there is no database and SQLite returns -1 on failure,
	 * so in both cases editable stays false.
	 */
	private long dbId;
	public StickerOfMine(long dbID, long serverID, JSONObject info) {
		dbId = dbID;
		this.serverId = serverID;
		// Absent paths come back as null, so genJsonInfo and the file methods skip them; an absent
		// title becomes an empty string and absent numbers become 0.
		this.thumbPicPath = info.optString(kStickerOfMineThumbnailPath, null);
		this.createTime = info.optLong(kStickerOfMineCreateTime);
		this.familyId = info.optLong(kStickerOfMineFamilyID);
		this.childId = info.optLong(kStickerOfMineChildID);
		this.title = info.optString(kStickerOfMineTitle);
		this.bigPicPath = info.optString(kStickerOfMinePicPath, null);
		// A blob without upload_status gives optInt 0, which reads back as kYes.
		this.status = UploadStatus.valueOf(info.optInt(kStickerOfMineUploadStatus));
	}
	
	@Override
	public boolean editable() {return dbId > 0;}
	
	public long dbId() {return dbId;}
	
	public UploadStatus uploadStatus() {return status;}
	/**
	 * Stores the id of the new row, so later calls to updateDbByDbId target that row.
	 */
	public void saveToDb() {
		JSONObject info = genJsonInfo();
		dbId = TableMySticker.insert(ShuiDi.instance().getDB(), serverId, info);
	}
	
	/**
	 * server_id is not unique, so every row holding this serverId gets its info rewritten.
	 */
	public void updateDbByServerId() {
		JSONObject info = genJsonInfo();
		TableMySticker.updateByServerId(ShuiDi.instance().getDB(), serverId, info);
	}
	
	public void updateDbByDbId() {
		JSONObject info = genJsonInfo();
		// Also writes serverId into its column; this is how a new id from an upload reaches the
		// table.
		TableMySticker.updateByDBId(ShuiDi.instance().getDB(), dbId, serverId, info);
	}
	
	public JSONObject genJsonInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put(kStickerOfMineCreateTime, createTime);
			info.put(kStickerOfMineFamilyID, familyId);
			info.put(kStickerOfMineChildID, childId);
			info.put(kStickerOfMineTitle, title);
			// Null paths are left out instead of stored, so the constructor reads them back as
			// null through optString with a null default.
			if (bigPicPath != null) {
				info.put(kStickerOfMinePicPath, bigPicPath);
			}
			
			if (thumbPicPath != null) {
				info.put(kStickerOfMineThumbnailPath, thumbPicPath);
			}
			info.put(kStickerOfMineUploadStatus, status.toInt());
		} catch (JSONException e) {
		}
		return info;
	}
	
	public void updateInfo(JSONObject info) {
		// Only an uploaded sticker takes a new title from info; any other sticker keeps its local
		// title.
		if (this.status == UploadStatus.kYes) {
			this.title = info.optString(kStickerOfMineTitle);
		}
	}
	
	/**
	 * Meant to be called after reName and before updateDbByDbId, so the saved JSON holds the new
	 * paths and kYes together.
	 */
	public void signUploaded(long createTime, long serverId) {
		this.createTime = createTime;
		this.serverId = serverId;
		this.status = UploadStatus.kYes;
	}
	
	public void updateStatus(UploadStatus newStatus) {
		this.status = newStatus;
	}
	
	public String imgPath() {
		return this.bigPicPath;
	}
	
	/**
	 * A server id of 0 leaves the files where they are. Each path field takes the new path when its
	 * rename succeeds; a null path is skipped.
	 */
	public void reName(long newServerId) {
		if (0 != newServerId) {
			String newPath = PathManager.instance().myStickerImgPath(newServerId);
			String newThumbnailPath = PathManager.instance().myStickerThumbnailPath(newServerId);
			if (this.bigPicPath != null && new File(this.bigPicPath).renameTo(new File(newPath))) {
				this.bigPicPath = newPath;
			}
			if (this.thumbPicPath != null && new File(this.thumbPicPath).renameTo(new File(newThumbnailPath))) {
				this.thumbPicPath = newThumbnailPath;
			}
			
			// These cached fields are cleared whenever the id is nonzero, even when a rename
			// failed.
			this.thumbnail = null;
			this.file = null;
		}
	}
	
	/**
	 * The results of delete are ignored, so a file that is already gone is not an error.
	 */
	public void removeFile() {
		if (this.bigPicPath != null) {
			new File(this.bigPicPath).delete();
		}
		
		if (this.thumbPicPath != null) {
			new File(this.thumbPicPath).delete();
		}
	}
	
	/**
	 * Returns null when file() has no path or the file is missing. Otherwise it returns a copy
	 * compressed to maxSideLen in the cache directory, or the original path if compression fails.
	 */
	public String shareImagePath(int maxSideLen) {
		String str = null;
		FileBase file = file();
		if (file.path() != null) {
			File f = new File(file.path());
			if (f.exists()) {
				String cacheDir = PathManager.instance().cacheDir();
				// The cache copy is named after the current millisecond.
				File shareFile = new File(cacheDir + System.currentTimeMillis() + ".jpegs");
				if (Util.compressPicture(f, shareFile, kImageQuality, maxSideLen)) {
					str = shareFile.getPath();
				} else {
					str = f.getPath();
				}
			}
		}
		return str;
	}
}
