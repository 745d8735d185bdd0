/*
 * Uploads one local sticker through three chained requests. First it asks for a resumable upload
 * id for a file of the image's size, then it sends the image in blocks of the size the server
 * returned, then it posts the family, child, title, age and upload id. Each step starts from the
 * callback of the step before it, and any failure ends the chain with one listener call that
 * carries the error. The upload id and block size are kept in fields that the later steps share.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerUploader implements HttpTask.Listener {
	public static interface StickerUploaderListener {
		public void onStickerUploadFinished(boolean succed, String errMsg);
	}
	
	private StickerOfMine mine;
	private StickerUploaderListener listener;
	public void execute(StickerOfMine mine, StickerUploaderListener listener) {
		this.listener = listener;
		this.mine = mine;
		
		// 先请求上传id，再分块上传图片，最后提交sticker信息
		requestPicUploadId(mine.imgPath());
		
	}
	
	private String bigPicUploadId;
	private int bigPicBlockSize;
	private void requestPicUploadId(final String picPath) {
		File file = new File(picPath);
		// File.length returns 0 for a missing file, so a zero size is sent in that case.
		final long fileSize = file.length();
		JSONObject json = new JSONObject();
		try {
			json.put("filesize", fileSize);
		} catch (JSONException e) {
		}
		ServerConfig.fillHeaderInfo(json);
		String strURL = ServerConfig.urlWithSuffix("create_resume_file.php");
		HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
		PostTask task = new PostTask(strURL, httpEngine, false, json, new HttpTask.Listener() {
			@Override
			public void onTaskFinish(HttpTask task) {
				HttpEngine.Result result = task.m_result;
				if (result._succ) {
					JSONObject obj = result._obj;
					// If these keys are missing, the id is an empty string and the block size is
					// 0.
					bigPicUploadId = obj.optString("id");
					bigPicBlockSize = obj.optInt("blocksize");
					doPicUpload(picPath);
				} else {
					listener.onStickerUploadFinished(false, result.errMsg());
				}
			}
		});
		
		task.execute();
	}
	
	private void doPicUpload(String picPath) {
		String strURL = ServerConfig.uploadBlockUrl();
		ResumableUploader uploader = new ResumableUploader(strURL, ShuiDi.instance().getHttpEngine(), 
				bigPicUploadId, picPath, 0, new HttpTask.Listener() {
			@Override
			public void onTaskFinish(HttpTask task) {
				HttpEngine.Result result = task.m_result;
				if (result._succ) {
					uploadSticker();
				} else {
					listener.onStickerUploadFinished(false, result.errMsg());
				}
			}
		});
		// The block size comes from the server's reply in requestPicUploadId, so that step must
		// finish before this one runs.
		uploader.setBlockSize(bigPicBlockSize);
		uploader.execute();
	}
	
	private void uploadSticker() {
		JSONObject json = new JSONObject();
		try {
			json.put("fid", mine.familyId());
			json.put("cid", mine.childId());
			json.put("title", mine.title());
			// Age in whole seconds, truncated; for example, a sticker created 90 500 ms ago gives
			// 90.
			json.put("interval", (System.currentTimeMillis() - mine.createTime())/1000);
			json.put("upload_id", bigPicUploadId);
		} catch (JSONException e) {
		}
		ServerConfig.fillHeaderInfo(json);
		HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
		String strURL = ServerConfig.urlWithSuffix("add_stickers.php");
		PostTask task = new PostTask(strURL, httpEngine, false, json, this);
		task.execute();
	}

	@Override
	public void onTaskFinish(HttpTask task) {
		HttpEngine.Result result = task.m_result;
		if (result._succ) {
			JSONObject obj = result._obj;
			long newServerId = obj.optLong("id");
			// The server time is multiplied by 1000; for example, a ct of 1500 becomes 1500000.
			long createTime = obj.optLong("ct")*1000;
			// reName runs first so that the paths written by updateDbByDbId already point at the
			// renamed files, next to status kYes and the new server id.
			this.mine.reName(newServerId);
			this.mine.signUploaded(createTime, newServerId);
			this.mine.updateDbByDbId();
			this.listener.onStickerUploadFinished(true, null);
		} else {
			this.listener.onStickerUploadFinished(false, result.errMsg());
		}
	}
	
}
