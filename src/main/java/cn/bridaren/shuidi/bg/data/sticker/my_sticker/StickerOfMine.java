/*
 * Holds one locally created sticker: its picture and thumbnail file paths, metadata read from and
 * written back to a JSON object, and an upload state. The constructor reads the same keys that
 * toJson writes, and upload stores that JSON through StickerStore under the server id and local
 * id. renameFiles moves the files to paths derived from a local id, and compressPic writes a
 * scaled copy into the temp directory.
 */
package cn.bridaren.shuidi.bg.data.sticker.my_sticker;

import cn.cydevex.util.image.ImageDecoder;
import cn.bridaren.shuidi.app.AppStorage;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.base.file.FileHandle;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerOfMine extends MyStickerBundle {
	public enum UploadStatus {
		kYes(0), kNo(1), kRemove(2), kNone(3);
		private int value = 0;

		private UploadStatus(int value) {
			this.value = value;
		}

		/**
		 * Only codes 0 to 3 match a constant; any other code falls back to kNone.
		 */
		public static UploadStatus valueOf(int value) { // 手写的从int到enum的转换函数
			for (UploadStatus s : values()) {
				if (s.toInt() == value)
					return s;
			}
			return kNone;
		}

		public int toInt() {
			return value;
		}
	}

	/**
	 * The name is the current time in milliseconds under the root dir, so two calls in the same
	 * millisecond yield the same path; createPicPath differs only in its suffix.
	 */
	public static String createThumbnailPath() {
		return AppStorage.getInstance().getRootDir()
				+ String.valueOf(System.currentTimeMillis()) + ".jpgtl";
	}

	public static String createPicPath() {
		return AppStorage.getInstance().getRootDir()
				+ String.valueOf(System.currentTimeMillis()) + ".jpgtt";
	}

	private long serverId;
	private UploadStatus uploadStatus = UploadStatus.kNo;
	public boolean selected = false;

	public StickerOfMine(long serverId, long localId, JSONObject json) {
		this.serverId = serverId;
		this.localId = localId;
		// The null fallback keeps a missing path null, which renameFiles, toJson and deleteFiles
		// test before touching a file.
		thumbnailPath = json.optString("thumbnail_path", null);
		createTime = json.optLong("create_time");
		familyId = json.optLong("family_id");
		childId = json.optLong("child_id");
		title = json.optString("title");
		picPath = json.optString("pic_path", null);
		// optInt gives 0 when the key is missing, and valueOf maps 0 to kYes.
		uploadStatus = UploadStatus.valueOf(json.optInt("upload_status"));
	}

	/**
	 * Returns null when the handle has no path or the file does not exist. If
	 * ImageDecoder.compress reports failure, it returns the original path; otherwise it returns
	 * the new temp file, written at quality 80 and the given width.
	 */
	public String compressPic(int width) {
		String ret = null;
		FileHandle fh = getFileHandle();
		if (null != fh.getPath()) {
			File org = new File(fh.getPath());
			if (org.exists()) {
				String desDir = AppStorage.getInstance().getTempDir();
				File dest = new File(desDir + System.currentTimeMillis()
						+ ".jpegs");
				if (!ImageDecoder.compress(org, dest, 80, width))
					ret = org.getPath();
				else
					ret = dest.getPath();
			}
		}
		return ret;
	}

	public void renameFiles(long localId) {
		// A localId of 0 does nothing; a null picPath or thumbnailPath is skipped.
		if (0 != localId) {
			String tempPic = AppStorage.getInstance().getLocalPicPath(localId);
			String tempTh = AppStorage.getInstance().getLocalThumbPath(localId);

			// Each path follows its file only when its move succeeds; the cached paths are cleared
			// even when a move fails.
			if (picPath != null && new File(picPath).renameTo(new File(tempPic)))
				picPath = tempPic;
			if (thumbnailPath != null && new File(thumbnailPath).renameTo(new File(tempTh)))
				thumbnailPath = tempTh;
			picCachePath = null;
			thumbnailCachePath = null;
		}
	}

	/**
	 * Also replaces createTime and localId, so later calls to getLocalPath and upload use the new
	 * local id.
	 */
	public void markUploaded(long uploadTime, long localId) {
		createTime = uploadTime;
		this.localId = localId;
		uploadStatus = UploadStatus.kYes;
	}

	public void setUploadStatus(UploadStatus status) {
		uploadStatus = status;
	}

	/**
	 * A title from the JSON is taken only once the sticker is marked kYes; in any other state the
	 * local title is kept.
	 */
	public void updateTitle(JSONObject json) {
		if (uploadStatus == UploadStatus.kYes)
			title = json.optString("title");
	}

	/**
	 * A serverId of 0 or below counts as not on the server.
	 */
	@Override
	public boolean isOnServer() {
		return serverId > 0;
	}

	public String getPicPath() {
		return picPath;
	}

	/**
	 * Derived from localId rather than picPath, so it matches getPicPath only after renameFiles
	 * has moved the picture to that id's path.
	 */
	public String getLocalPath() {
		return AppStorage.getInstance().getLocalPicPath(localId);
	}

	public long getServerId() {
		return serverId;
	}

	public UploadStatus getUploadStatus() {
		return uploadStatus;
	}

	public void upload() {
		JSONObject json = toJson();
		StickerStore.save(ShuiDi.getApplication().getDatabase(), serverId,
				localId, json);
	}

	/**
	 * Null paths are left out, so reading the object back with the constructor restores them as
	 * null. A JSONException is swallowed and the partly filled object is returned.
	 */
	public JSONObject toJson() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("create_time", createTime);
			ret.put("family_id", familyId);
			ret.put("child_id", childId);
			ret.put("title", title);
			if (picPath != null)
				ret.put("pic_path", picPath);
			if (thumbnailPath != null)
				ret.put("thumbnail_path", thumbnailPath);
			ret.put("upload_status", uploadStatus.toInt());
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Delete results are ignored and the path fields are left set.
	 */
	public void deleteFiles() {
		if (picPath != null) {
			File file = new File(picPath);
			file.delete();
		}
		if (thumbnailPath != null) {
			File file = new File(thumbnailPath);
			file.delete();
		}
	}
}
