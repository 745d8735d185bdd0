/*
 * Models a sound record made by the current user: it keeps the record's fields, its local database
 * row and its upload to the server. To publish, uploadMySelf works out which of the picture and
 * sound still lack a server file id. It hands those files to SoundRecordUploader, whose callbacks
 * request ids from add_voice_file.php, rename the local files and set a bit in twoTaskState.
 * tryToPublishSoundRecord posts to upload_voice_res.php only once both bits are set. Editing goes
 * through modifyMySelf, which may first upload a picture and then runs SoundRecordModifier. The
 * isUploading flag is mirrored to the family's FamilySoundRecordManager each time work starts or
 * ends, keyed by dbID.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import android.widget.Toast;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.background.relationship.family.Family;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundRecordOfMine extends ISoundRecord implements SoundRecordUploader.SoundRecordUploaderListener {
	/**
	 * Integer codes for the upload status column; valueOf(int) maps any unknown code to kNone, so
	 * a stored 7 reads back as kNone.
	 */
	public enum UploadStatus {
		kYes(0), kNo(1), kRemove(2), kNone(3);
		private int value;

		private UploadStatus(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}

		public static UploadStatus valueOf(int value) {
			for (UploadStatus s : values()) {
				if (s.toInt() == value)
					return s;
			}

			return kNone;
		}
	}

	/**
	 * Distinct bits, so the sum 1 + 2 = 3 in twoTaskFinishState equals both bits ORed together,
	 * the value tryToPublishSoundRecord waits for.
	 */
	private static int picTaskFinishState = 0x1;
	private static int soundTaskFinishState = 0x2;
	private static int twoTaskFinishState = picTaskFinishState + soundTaskFinishState;
			
	/**
	 * Set just before publishing, to compute the "interval" sent to the server.
	 */
	private long uploadTime;
	/**
	 * -1 marks a record with no local row yet; saveToDb inserts only then and updateByDBID does
	 * nothing while it holds.
	 */
	private long dbID = -1;
	private UploadStatus uploadStatus = UploadStatus.kNo;
	/**
	 * Keeps uploadMySelf from starting a second upload while one is running.
	 */
	private boolean isUploading = false;
	/**
	 * Parsed copy of childIdsArray; the array itself is what is stored and sent as "cids".
	 */
	private List<Long> childIds = new ArrayList<Long>();
	private JSONArray childIdsArray;
	private SoundRecordUploader uploader;
	/**
	 * Holds the pic and sound finish bits for the current attempt; reset at each start and after a
	 * publish reply.
	 */
	private int twoTaskState = 0;
	/**
	 * After a picture id arrives, chooses between sending the modification and publishing a new
	 * record.
	 */
	private boolean isModify = false;
	private FamilySoundRecordManager.SoundRecordsUploadListener listener;
	private FamilySoundRecordManager.SoundRecordModifyListener modifyListener;
	
	/**
	 * Rebuilds a record from a stored row, with the status code decoded through
	 * UploadStatus.valueOf. A JSONException while reading cids stops parsing, keeping only the ids
	 * read so far.
	 */
	public SoundRecordOfMine(long dbId, long srcId, long childId, long createTime,
			int picId, int soundId, String des, String picPath, String soundPath,
			int uploadState, int voiceTime, JSONArray cids, String creatorName, long creatorId) {
		super();
		dbID = dbId;
		this.srcId = srcId;
		this.createTime = createTime;
		this.childId = childId;
		this.describe = des;
		this.picId = picId;
		this.soundId = soundId;
		this.picPath = picPath;
		this.soundPath = soundPath;
		this.uploadStatus = UploadStatus.valueOf(uploadState);
		this.voiceTime = voiceTime;
		this.creatorNickname = creatorName;
		this.cid = creatorId;
		this.childIdsArray = cids;
		if (cids != null) {
			try {
				for (int i = 0; i < cids.length(); ++i) {
					childIds.add(cids.getLong(i));
				}
			} catch (JSONException e) {

			}
		}
		uploader = new SoundRecordUploader(this);
	}
	
	/**
	 * Creates a record for local files that has no row yet (dbID stays -1) and, by the field
	 * initializer, status kNo.
	 */
	public SoundRecordOfMine(long childId, long ct, String text, String picPath, String soundPath,
			int du, JSONArray cids, String creatorName, long creatorId) {
		this.picPath = picPath;
		this.soundPath = soundPath;
		this.childId = childId;
		this.createTime = ct;
		this.describe = text;
		this.voiceTime = du;
		this.creatorNickname = creatorName;
		this.cid = creatorId;
		this.childIdsArray = cids;
		if (cids != null) {
			try {
				for (int i = 0; i < cids.length(); ++i) {
					childIds.add(cids.getLong(i));
				}
			} catch (JSONException e) {

			}
		}
		uploader = new SoundRecordUploader(this);
	}
	
	/**
	 * Builds a record from server ids. The paths are derived from picId and soundId, so those must
	 * be assigned first. No child id list is given here, so childIdsArray stays null.
	 */
	public SoundRecordOfMine(long srcId, long childId, long createTime,
			String text, int picId, int soundId, int voiceDu) {
		this.srcId = srcId;
		this.childId = childId;
		this.createTime = createTime;
		this.describe = text;
		this.picId = picId;
		this.soundId = soundId;
		this.picPath = getPicPath();
		this.soundPath = getSoundPath();
		this.voiceTime = voiceDu;
		uploader = new SoundRecordUploader(this);
	}
	
	/**
	 * Replaces the child id list instead of appending, since childIds is cleared before parsing.
	 */
	public void updateInfo(long srcId, long childId, long createTime,
			int picId, int soundId, String des, String picPath, String soundPath,
			int uploadState, JSONArray cids) {
		this.srcId = srcId;
		this.createTime = createTime;
		this.childId = childId;
		this.describe = des;
		this.picId = picId;
		this.soundId = soundId;
		this.picPath = picPath;
		this.soundPath = soundPath;
		this.uploadStatus = UploadStatus.valueOf(uploadState);
		this.childIdsArray = cids;
		childIds.clear();
		if (cids != null) {
			try {
				for (int i = 0; i < cids.length(); ++i) {
					childIds.add(cids.getLong(i));
				}
			} catch (JSONException e) {

			}
		}
	}
	
	/**
	 * Takes the server id, time and status that a publish returns.
	 */
	public void updateInfo(long srcId, long createTime, int uploadState) {
		this.srcId = srcId;
		this.createTime = createTime;
		this.uploadStatus = UploadStatus.valueOf(uploadState);
	}
	
	public void updateInfoForRequestPicIdFinished(int picId, String picPath) {
		this.picId = picId;
		this.picPath = picPath;
	}
	
	public void updateInfoForRequestSoundIdFinished(int soundId, String soundPath) {
		this.soundId = soundId;
		this.soundPath = soundPath;
	}
	
	/**
	 * Edit that changes picture, text and child ids but keeps the sound fields.
	 */
	public void updateInfo(long createTime,
			int picId, String des, String picPath,
			int uploadState, JSONArray cids) {
		this.createTime = createTime;
		this.picId = picId;
		this.describe = des;
		this.picPath = picPath;
		this.uploadStatus = UploadStatus.valueOf(uploadState);
		this.childIdsArray = cids;
		childIds.clear();
		if (cids != null) {
			try {
				for (int i = 0; i < cids.length(); ++i) {
					childIds.add(cids.getLong(i));
				}
			} catch (JSONException e) {

			}
		}
	}
	
	public void updateInfo(long createTime, String des, int uploadState, JSONArray cids) {
		this.createTime = createTime;
		this.describe = des;
		this.uploadStatus = UploadStatus.valueOf(uploadState);
		this.childIdsArray = cids;
		childIds.clear();
		if (cids != null) {
			try {
				for (int i = 0; i < cids.length(); ++i) {
					childIds.add(cids.getLong(i));
				}
			} catch (JSONException e) {

			}
		}
	}
	
	public void updateInfo(int uploadState) {
		this.uploadStatus = UploadStatus.valueOf(uploadState);
	}
	
	/**
	 * Marks the record for removal through the kRemove status.
	 */
	public void setNeedRemoveState() {
		uploadStatus = UploadStatus.kRemove;
	}
	
	public void setDbID(long dbID) {
		this.dbID = dbID;
	}
	
	/**
	 * Returns the internal list itself, so callers that change it change this record's ids.
	 */
	public List<Long> childIds() {
		return childIds;
	}
	
	public boolean isUploading() {
		return isUploading;
	}
	
	public void setUploading(boolean uploading) {
		isUploading = uploading;
	}
	
	public JSONArray childsArray() {
		return childIdsArray;
	}
	
	public long dbID() {
		return dbID;
	}
	
	public UploadStatus uploadStatus() {
		return uploadStatus;
	}

	/**
	 * picId 0 means no picture and gives null; picId 42 gives the sound record directory plus
	 * "42.jpgti".
	 */
	@Override
	public String getPicPath() {
		if (picId == 0)
			return null;
		else
			return PathManager.instance().soundRecordDir() + String.valueOf(picId) + ".jpgti";
	}
	
	/**
	 * No zero check here, so soundId 0 yields a path ending in "0.amr".
	 */
	@Override
	public String getSoundPath() {
		return PathManager.instance().soundRecordDir() + String.valueOf(soundId) + ".amr";
	}
	
	/**
	 * Shows a fixed parent label when the creator id matches the father or mother of my family and
	 * the record's child is found and is my child. In every other case the stored nickname is
	 * shown.
	 */
	@Override
	public String creatorName() {
		String creatorName;
		Family.FamilyMember father = ShuiDi.instance().getMyFamilyImp().father();
		if (father != null && father.id() == cid) {
			if (ShuiDi.instance().getChildManager().childWithId(this.childId) != null
					&& ShuiDi.instance().getChildManager()
					.childWithId(this.childId).isMyChild()) {
				creatorName = "爸爸";
			} else {
				creatorName = creatorNickname;
			}
			
		} else {
			Family.FamilyMember mother = ShuiDi.instance().getMyFamilyImp().mother();
			if (mother != null && mother.id() == cid) {
				if (ShuiDi.instance().getChildManager().childWithId(this.childId) != null
						&& ShuiDi.instance().getChildManager()
						.childWithId(this.childId).isMyChild()) {
					creatorName = "妈妈";
				} else {
					creatorName = creatorNickname;
				}
			} else {
				creatorName = creatorNickname;
			}
		}
		return creatorName;
	}
	
	/**
	 * Sets the uploading flag, resets the finish bits and inserts the row if it is new. It then
	 * uploads both files, but only when both paths are set.
	 */
	public void uploadSoundRecord() {
		isModify = false;
		isUploading = true;
		// The child is looked up only for its family id, which selects the manager to update.
		ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
		ShuiDi.instance().getSoundRecordManager()
			.familySoundRecordManager(child.familyId())
			.updateIsUploading(dbID, isUploading);
		
		// Reset first so bits left from an earlier attempt cannot let a publish go out before the
		// new ids arrive.
		clearTwoTaskState();
		saveToDb();
		
		if (picPath != null && soundPath != null) {
			uploader.uploadSoundRecord(picPath, soundPath);
		}
	}
	
	/**
	 * Like uploadSoundRecord, but only the sound is uploaded.
	 */
	public void uploadSoundRecordWithOutPicId() {
		isModify = false;
		isUploading = true;
		ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
		ShuiDi.instance().getSoundRecordManager()
			.familySoundRecordManager(child.familyId())
			.updateIsUploading(dbID, isUploading);
		
		clearTwoTaskState();
		saveToDb();
		
		// Sets the picture bit at once because no picture id will be requested in this flow.
		picTaskFinish();
		
		if (soundPath != null) {
			uploader.uploadSoundRecordSound(soundPath);
		}
	}
	
	private void clearTwoTaskState() {
		twoTaskState = 0;
	}
	
	/**
	 * Used when a modification has nothing to send: it clears the uploading state and reports
	 * false with no message to the modify listener.
	 */
	private void finishModifyWithoutTask() {
		isUploading = false;
		ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
		ShuiDi.instance().getSoundRecordManager()
			.familySoundRecordManager(child.familyId())
			.updateIsUploading(dbID, isUploading);
		if (modifyListener != null)
			modifyListener.onSoundRecordModifyFinished(false, null);
	}
	
	/**
	 * Bits are ORed in, so the two id replies may arrive in either order.
	 */
	private void picTaskFinish() {
		twoTaskState |= picTaskFinishState;
	}
	
	private void soundTaskFinish() {
		twoTaskState |= soundTaskFinishState;
	}
	
	/**
	 * Inserts once and keeps the returned row id, so later saves of the same object do not add
	 * rows.
	 */
	public void saveToDb() {
		if (-1 == dbID) {
			dbID = TableSoundRecord.insert(ShuiDi.instance().getDB(),
					srcId, childId, createTime, describe, picId, 
					soundId, picPath, soundPath, uploadStatus.toInt(), voiceTime,
					childIdsArray, creatorNickname, cid);
		}
	}
	
	/**
	 * Rewrites the whole row from current fields; the voice time, creator name and creator id are
	 * not part of this update.
	 */
	public void updateByDBID() {
		if (-1 != dbID) {
			TableSoundRecord.updateByDBID(ShuiDi.instance().getDB(),
					dbID, srcId, childId, createTime, describe, picId,
					soundId, picPath, soundPath, uploadStatus.toInt(), childIdsArray);
		}
	}
	
	/**
	 * Paths are set to null once a File is built, whatever delete returns.
	 */
	public void removeFiles() {
		if (picPath != null) {
			File f = new File(picPath);
			if (f != null) {
				f.delete();
				picPath = null;
			}
		}
		
		if (soundPath != null) {
			File f = new File(soundPath);
			if (f != null) {
				f.delete();
				soundPath = null;
			}
		}
	}
	
	/**
	 * The listener is stored even when an upload is already running, so that upload reports to the
	 * newest listener. A file needs an id when its path is set but its id is 0. For example,
	 * picPath set with picId 0 and soundId 17 chooses uploadMySelfWithRequestPicID.
	 */
	public void uploadMySelf(FamilySoundRecordManager.SoundRecordsUploadListener listener) {
		this.listener = listener;
		if (!this.isUploading) {
			isModify = false;
			isUploading = true;
			ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
			ShuiDi.instance().getSoundRecordManager()
				.familySoundRecordManager(child.familyId())
				.updateIsUploading(dbID, isUploading);

			clearTwoTaskState();

			boolean isNeedRequestPicId = false;
			boolean isNeedRequestSoundId = false;

			if (picPath != null && this.picId == 0) {
				isNeedRequestPicId = true;
			}

			if (soundPath != null && soundId == 0) {
				isNeedRequestSoundId = true;
			}

			if (isNeedRequestSoundId && isNeedRequestPicId) {
				uploadMySelfWithRequestPicIDSoundID();
			}
			else if (isNeedRequestPicId) {
				uploadMySelfWithRequestPicID();
			}
			else if (isNeedRequestSoundId) {
				uploadMySelfWithRequestSoundID();
			}
			else {
				uploadMySelfDirect();
			}
		}
	}
	
	/**
	 * Both ids are known, so both bits are set and the record is published at once.
	 */
	private void uploadMySelfDirect() {
		picTaskFinish();
		soundTaskFinish();
		tryToPublishSoundRecord();
	}
	
	/**
	 * The sound already has an id, so its bit is set now; the picture bit comes from requestPicId.
	 */
	private void uploadMySelfWithRequestPicID() {
		soundTaskFinish();
		uploader.uploadSoundRecordPic(picPath);
	}
	
	private void uploadMySelfWithRequestSoundID() {
		picTaskFinish();
		uploader.uploadSoundRecordSound(soundPath);
	}
	
	/**
	 * Each id reply calls tryToPublishSoundRecord, and only the second, when both bits are set,
	 * gets past the check.
	 */
	private void uploadMySelfWithRequestPicIDSoundID() {
		uploader.uploadSoundRecord(picPath, soundPath);
	}
	
	/**
	 * twoTaskState XOR 3 is zero only when the state is exactly 3. Creating at 1,000,000 ms and
	 * uploading at 1,090,000 ms sends an interval of 90 seconds. cover_id is sent only when a
	 * picture path exists.
	 */
	private void tryToPublishSoundRecord() {
		if ((twoTaskState ^ twoTaskFinishState) == 0) {
			JSONObject json = new JSONObject();
			try {
				uploadTime = System.currentTimeMillis();
				json.put("mid", childId);
				long du = (uploadTime - createTime) / 1000;
				json.put("interval", du);
				json.put("text", describe);
				if (picPath != null) {
					json.put("cover_id", picId);
				}
				json.put("audio_id", soundId);
				json.put("audio_du", voiceTime);
				json.put("cids", childIdsArray);
			} catch (JSONException e) {
			}
			
			// Header fields are added after the body fields are filled in.
			ServerConfig.fillHeaderInfo(json);
			String url = ServerConfig.urlWithSuffix("upload_voice_res.php");
			HttpEngine engine = ShuiDi.instance().getHttpEngine();
			PostTask task = new PostTask(url, engine, false, json,
					new HttpTask.Listener() {
						@Override
						public void onTaskFinish(HttpTask task) {
							HttpEngine.Result result = task.m_result;
							if (result._succ) {
								JSONObject res = result._obj;
								// On success the server's id replaces srcId, with 0 if "id" is
								// missing.
								srcId = res.optInt("id", 0);
								// The server time is in seconds and is stored in milliseconds, so
								// "ct" 1,700 becomes 1,700,000.
								createTime = res.optLong("ct") * 1000;
								uploadStatus = UploadStatus.kYes;
								ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
								// The row is rewritten before the manager is told, so the stored
								// row already holds the new id and status.
								updateByDBID();
								ShuiDi.instance().getSoundRecordManager()
									.familySoundRecordManager(child.familyId())
									.upLoadFinished(dbID, srcId, createTime, uploadStatus.toInt());
								if (listener != null)
									listener.onSoundRecordsUploadFinished(true, null);
							} else {
								if (listener != null)
									listener.onSoundRecordsUploadFinished(false, result.errMsg());
							}
							
							// Runs after both success and failure, so another upload can start and
							// its bits start from zero.
							isUploading = false;
							ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
							ShuiDi.instance().getSoundRecordManager()
								.familySoundRecordManager(child.familyId())
								.updateIsUploading(dbID, isUploading);
							clearTwoTaskState();
						}
					});
			task.execute();
		}
		else {
			// 图片或者声音的id，还没有请求到
		}
	}
	
	/**
	 * Moves files to the id-based names that getPicPath and getSoundPath build, and updates the
	 * path whatever renameTo returns. It expects picPath set whenever picId is non-zero, and
	 * soundPath set whenever soundId is non-zero.
	 */
	public void reName() {
		if (picId != 0) {
			String des = PathManager.instance().soundRecordDir() + String.valueOf(picId) + ".jpgti";
			if (!picPath.equals(des)) {
				File src = new File(picPath);
				File d = new File(des);
				src.renameTo(d);
				picPath = des;
			}
		}
		
		if (soundId != 0) {
			String des = PathManager.instance().soundRecordDir() + String.valueOf(soundId) + ".amr";
			if (!soundPath.equals(des)) {
				File src = new File(soundPath);
				File d = new File(des);
				src.renameTo(d);
				soundPath = des;
			}
		}
	}
	
	/**
	 * Registers the uploaded picture, using the uploader's upload id and type 0, to get its file
	 * id.
	 */
	private void requestPicId() {
		JSONObject json = new JSONObject();
		try {
			json.put("upload_id", uploader.getPicUploadId());
			json.put("type", 0);
		} catch (JSONException e) {
		}
		
		ServerConfig.fillHeaderInfo(json);
		String url = ServerConfig.urlWithSuffix("add_voice_file.php");
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		PostTask task = new PostTask(url, engine, false, json,
				new HttpTask.Listener() {
					@Override
					public void onTaskFinish(HttpTask task) {
						HttpEngine.Result result = task.m_result;
						if (result._succ) {
							JSONObject res = result._obj;
							// A reply without "id" leaves picId 0.
							picId = res.optInt("id", 0);
							// Renamed before the manager and the row are updated, so both see the
							// id-based path.
							reName();
							
							ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
							ShuiDi.instance().getSoundRecordManager()
								.familySoundRecordManager(child.familyId())
								.requestPicIdFinished(dbID, picId, picPath);
							
							updateByDBID();
							
							picTaskFinish();
							
							// In a modify flow the picture is the only file step, so the
							// modification is sent instead of a publish.
							if (isModify) {
								doModifyTask();
							} else {
								tryToPublishSoundRecord();
							}
						} else {
							// On failure the uploading flag is cleared and both the upload and, in
							// a modify flow, the modify listener get the server's error, also
							// shown as a toast.
							isUploading = false;
							ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
							ShuiDi.instance().getSoundRecordManager()
								.familySoundRecordManager(child.familyId())
								.updateIsUploading(dbID, isUploading);
							if (listener != null)
								listener.onSoundRecordsUploadFinished(false, result.errMsg());
							if (isModify && modifyListener != null)
								modifyListener.onSoundRecordModifyFinished(false, result.errMsg());
							Toast.makeText(ShuiDi.instance().getBaseContext(), result.errMsg(), Toast.LENGTH_LONG)
								.show();
						}
					}
				});
		task.execute();
	}
	
	/**
	 * Same as requestPicId but for the sound file with type 2; it has no modify branch because
	 * modifyMySelf never uploads sound.
	 */
	private void requestSoundId() {
		JSONObject json = new JSONObject();
		try {
			json.put("upload_id", uploader.getSoundUploadId());
			json.put("type", 2);
		} catch (JSONException e) {
		}
		
		ServerConfig.fillHeaderInfo(json);
		String url = ServerConfig.urlWithSuffix("add_voice_file.php");
		HttpEngine engine = ShuiDi.instance().getHttpEngine();
		PostTask task = new PostTask(url, engine, false, json,
				new HttpTask.Listener() {
					@Override
					public void onTaskFinish(HttpTask task) {
						HttpEngine.Result result = task.m_result;
						if (result._succ) {
							JSONObject res = result._obj;
							soundId = res.optInt("id", 0);
							reName();
							
							ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
							ShuiDi.instance().getSoundRecordManager()
								.familySoundRecordManager(child.familyId())
								.requestSoundIdFinished(dbID, soundId, soundPath);
							
							updateByDBID();
							
							soundTaskFinish();
							tryToPublishSoundRecord();
						} else {
							isUploading = false;
							ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
							ShuiDi.instance().getSoundRecordManager()
								.familySoundRecordManager(child.familyId())
								.updateIsUploading(dbID, isUploading);
							if (listener != null)
								listener.onSoundRecordsUploadFinished(false, result.errMsg());
							Toast.makeText(ShuiDi.instance().getBaseContext(), result.errMsg(), Toast.LENGTH_LONG)
								.show();
						}
					}
				});
		task.execute();
	}
	
	/**
	 * Callback from SoundRecordUploader once the picture file transfer ends; success moves on to
	 * asking for the picture's id.
	 */
	@Override
	public void onPicUploadFinished(boolean succ, String err) {
		if (succ) {
			requestPicId();
		}
		else {
			isUploading = false;
			ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
			ShuiDi.instance().getSoundRecordManager()
				.familySoundRecordManager(child.familyId())
				.updateIsUploading(dbID, isUploading);
			if (listener != null)
				listener.onSoundRecordsUploadFinished(false, err);
			if (isModify && modifyListener != null)
				modifyListener.onSoundRecordModifyFinished(false, err);
			Toast.makeText(ShuiDi.instance().getBaseContext(), err, Toast.LENGTH_LONG)
				.show();
		}
	}
	
	/**
	 * Sound counterpart of onPicUploadFinished; a failure reports only to the upload listener.
	 */
	@Override
	public void onSoundUploadFinished(boolean succ, String err) {
		if (succ) {
			requestSoundId();
		}
		else {
			isUploading = false;
			ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
			ShuiDi.instance().getSoundRecordManager()
				.familySoundRecordManager(child.familyId())
				.updateIsUploading(dbID, isUploading);
			if (listener != null)
				listener.onSoundRecordsUploadFinished(false, err);
			Toast.makeText(ShuiDi.instance().getBaseContext(), err, Toast.LENGTH_LONG)
				.show();
		}
	}
	
	/**
	 * Clears both listeners, so the result of this modify is seen only through the family manager
	 * and the stored row.
	 */
	public void modifyMySelf() {
		modifyListener = null;
		listener = null;
		isModify = true;
		isUploading = true;
		ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
		ShuiDi.instance().getSoundRecordManager()
			.familySoundRecordManager(child.familyId())
			.updateIsUploading(dbID, isUploading);

		clearTwoTaskState();
		
		// Only records that already have a server id (srcId not 0) are modified. If both ids exist
		// the modify request is sent at once, as it is for a record without a picture; if only the
		// picture id is missing the picture is uploaded first.
		if (0 != srcId) {
			if (picId == 0 || soundId == 0) {
				if (picId == 0 && soundId != 0 && picPath != null) {
					uploader.uploadSoundRecordPic(picPath);
				} else if (soundId != 0 && picPath == null) {
					doModifyTask();
				} else {
					// Reached when soundId is 0, or when picId is 0 and soundId is 0; nothing is
					// sent and the modify ends as not done.
					finishModifyWithoutTask();
				}
			}
			else {
				doModifyTask();
			}
		}
		else {
			// 本地
			finishModifyWithoutTask();
		}
	}
	
	/**
	 * Same decisions as the variant without a listener, but the given listener receives the
	 * result.
	 */
	public void modifyMySelf(FamilySoundRecordManager.SoundRecordModifyListener listener) {
		modifyListener = listener;
		this.listener = null;
		isModify = true;
		isUploading = true;
		ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
		ShuiDi.instance().getSoundRecordManager()
			.familySoundRecordManager(child.familyId())
			.updateIsUploading(dbID, isUploading);

		clearTwoTaskState();
		
		// A record with srcId 0 exists only locally and ends through finishModifyWithoutTask; a
		// record with both ids goes straight to doModifyTask.
		if (0 != srcId) {
			if (picId == 0 || soundId == 0) {
				if (picId == 0 && soundId != 0 && picPath != null) {
					uploader.uploadSoundRecordPic(picPath);
				} else if (soundId != 0 && picPath == null) {
					doModifyTask();
				} else {
					finishModifyWithoutTask();
				}
			}
			else {
				doModifyTask();
			}
		}
		else {
			// 本地
			finishModifyWithoutTask();
		}
	}
	
	/**
	 * Runs SoundRecordModifier with this record. On success the manager gets status kYes and the
	 * row is rewritten. In all outcomes the uploading flag is cleared and the modify listener, if
	 * any, gets the result.
	 */
	private void doModifyTask() {
		SoundRecordModifier modifer = new SoundRecordModifier();
		modifer.execute(new SoundRecordModifier.SoundRecordModifyListener() {
			@Override
			public void onSoundRecordModifyFinished(boolean succ, String err) {
				if (succ) {
					long familyId = ShuiDi.instance().getChildManager().childWithId(childId).familyId();				
					FamilySoundRecordManager frm = ShuiDi.instance()
					.getSoundRecordManager()
					.familySoundRecordManager(familyId);
					frm.modifyFinished(dbID, UploadStatus.kYes.toInt());
					
					updateByDBID();
				}
				
				isUploading = false;
				ChildInfo child = ShuiDi.instance().getChildManager().childWithId(childId);
				ShuiDi.instance().getSoundRecordManager()
					.familySoundRecordManager(child.familyId())
					.updateIsUploading(dbID, isUploading);
				if (modifyListener != null)
					modifyListener.onSoundRecordModifyFinished(succ, err);
			}
		}, this);
	}
}
