/*
 * Uploads a record's picture and sound file to the server in resumable blocks, and each file goes
 * through the same two steps. picUpload and soundUpload first check whether a usable upload id is
 * held. If it is not, they post the file size to create_resume_file.php, store the returned id,
 * expiry and block size, and then start the block upload. Otherwise they start the block upload
 * straight away. The static offset map keeps each path's latest reported offset so that a later
 * attempt under the same id resumes from it. Picture and sound keep separate id state and report
 * through separate listener callbacks.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundRecordUploader {
    public interface SoundRecordUploaderListener{
        void onPicUploadFinished(boolean isSuccess, String errorMessage);
        void onSoundUploadFinished(boolean isSuccess, String errorMessage);
    }
    /**
     * Static so saved offsets outlive any one uploader; a path's offset is dropped whenever a new
     * upload id is fetched for it, since the server starts that id empty.
     */
    private static HashMap<String, Integer> sOffsetMap;
    private SoundRecordUploaderListener listener;
    /**
     * Upload ids issued by the server, one per file kind; each stays null until its first id
     * request succeeds, and is reused until it needs renewing.
     */
    private String picUploadId;
    private String soundUploadId;
    /**
     * Copied from the "expire" and "blocksize" fields of the id response; optInt gives 0 when a
     * key is missing.
     */
    private int picExpireTime;
    private int picBlockSize;
    private int soundExpireTime;
    private int soundBlockSize;
    public SoundRecordUploader(SoundRecordUploaderListener listener) {
        this.listener = listener;
        // The map is created by the first uploader constructed and shared by every later one.
        if(sOffsetMap == null) {
            sOffsetMap = new HashMap<>();
        }
    }

    public String getPicUploadId() {
        return picUploadId;
    }
    public String getSoundUploadId() {
        return soundUploadId;
    }
    public void uploadSoundRecord(String picPath, String soundPath) {
        // When both paths are null, nothing is sent and no listener callback fires.
        if (picPath == null && soundPath == null) {

            return;
        }
        // The two uploads start independently, so the listener gets one callback per file that was
        // started.
        if (picPath != null) {
            picUpload(picPath);
        }
        if (soundPath != null) {
            soundUpload(soundPath);
        }
    }
    public void uploadSoundRecordPic(String picPath) {
        // A null path returns without calling the listener.
        if (picPath == null) {
            return;
        }

        picUpload(picPath);
    }
    public void uploadSoundRecordSound(String soundPath) {
        if (soundPath == null){
            return;
        }

        soundUpload(soundPath);
    }
    public void picUpload(String picPath) {
        // When an id must be fetched, doPicUpload runs from the id response callback instead of
        // here.
        if (needRequestPicUploadId()) {
            requestPicUploadId(picPath);
        }
        else {
            doPicUpload(picPath);
        }
    }
    public void soundUpload(String soundPath) {
        if (needRequestSoundUploadId()) {
            requestSoundUploadId(soundPath);
        }
        else {
            doSoundUpload(soundPath);
        }
    }
    private void doPicUpload(final String picPath) {
        String uploadUrl = ServerConfig.uploadBlockUrl();
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        // An offset saved by an earlier attempt on this path makes the upload resume; with nothing
        // saved, it starts at offset 0.
        Integer offset = sOffsetMap.get(picPath);
        if (offset == null) {
            offset = 0;
        }
        ResumableUploader uploader = new ResumableUploader(uploadUrl, httpEngine, picUploadId, picPath,
                offset, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                HttpEngine.Result res = task.m_result;
                if (res._succ) {
                    // On success the path's offset is dropped, so a later upload of the same path
                    // starts at 0. On failure the saved offset stays, so a retry under the same id
                    // resumes.
                    sOffsetMap.remove(picPath);
                    listener.onPicUploadFinished(true, null);
                }
                else {
                    listener.onPicUploadFinished(false,res.errMsg());
                }
            }
        });
        // Uses the block size that came with the current upload id.
        uploader.setBlockSize(picBlockSize);
        // remember the offset so an interrupted upload can resume
        uploader.setProgressListener(new ResumableUploader.ProgressListener() {
            @Override
            public void onUploadOffsetChanged(ResumableUploader uploader) {
                // Overwritten on every offset change, so the map always holds the newest progress
                // for this path.
                sOffsetMap.put(picPath, uploader.offset());
            }
        });
        uploader.execute();
    }

    private void doSoundUpload(final String soundPath) {
        String uploadUrl = ServerConfig.uploadBlockUrl();
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        // Same resume lookup as for the picture, keyed by the sound file's path.
        Integer offset = sOffsetMap.get(soundPath);

        if (offset == null) {
            offset = 0;
        }
        ResumableUploader uploader = new ResumableUploader(uploadUrl, httpEngine, soundUploadId, soundPath,
                offset, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                HttpEngine.Result res = task.m_result;
                if (res._succ) {
                    // A successful sound upload clears its saved offset, just as the picture path
                    // does.
                    sOffsetMap.remove(soundPath);
                    listener.onSoundUploadFinished(true, null);
                }
                else {
                    listener.onSoundUploadFinished(false,res.errMsg());
                }
            }
        });
        uploader.setBlockSize(soundBlockSize);
        uploader.setProgressListener(new ResumableUploader.ProgressListener() {
            @Override
            public void onUploadOffsetChanged(ResumableUploader uploader) {
                sOffsetMap.put(soundPath, uploader.offset());
            }
        });
        uploader.execute();
    }

    private boolean needRequestPicUploadId() {
        // Decides, in picUpload, between fetching a new id first and uploading directly with the
        // stored one.
        return picUploadId == null || picExpireTime <=System.currentTimeMillis();
    }
    private boolean needRequestSoundUploadId() {
        return soundUploadId == null || soundExpireTime <=System.currentTimeMillis();
    }

    private void requestPicUploadId(final String picPath) {
        File inputFile = new File(picPath);
        // File.length() returns 0 for a file that does not exist, so the server would then be
        // asked for a zero-size upload.
        long fileSize = inputFile.length();
        String createUidUrl = ServerConfig.urlWithSuffix("create_resume_file.php");
        JSONObject param = new JSONObject();
        try {
            param.put("filesize", fileSize);
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(param);
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        new PostTask(createUidUrl, httpEngine, false, param, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                HttpEngine.Result result = task.m_result;
                if (result._succ) {
                    JSONObject obj = result._obj;
                    picUploadId = obj.optString("id");
                    picExpireTime = obj.optInt("expire");
                    picBlockSize = obj.optInt("blocksize");
                    // Clearing before doPicUpload makes it find no offset and start the new id at
                    // 0, instead of resuming with progress from an older id.
                    sOffsetMap.remove(picPath);
                    doPicUpload(picPath);
                } else {
                    // When the id request fails, no block upload starts; the error reaches the
                    // listener through the same picture callback used for block failures.
                    listener.onPicUploadFinished(false,result.errMsg());
                }
            }
        }).execute();
    }
    /**
     * Sound counterpart of requestPicUploadId, writing the sound id fields and reporting through
     * onSoundUploadFinished.
     */
    private void requestSoundUploadId(final String soundPath) {
        File inputFile = new File(soundPath);
        long fileSize = inputFile.length();
        String createUidUrl = ServerConfig.urlWithSuffix("create_resume_file.php");
        JSONObject param = new JSONObject();
        try {
            param.put("filesize", fileSize);
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(param);
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        new PostTask(createUidUrl, httpEngine, false, param, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                HttpEngine.Result result = task.m_result;
                if (result._succ) {
                    JSONObject obj = result._obj;
                    soundUploadId = obj.optString("id");
                    soundExpireTime = obj.optInt("expire");
                    soundBlockSize = obj.optInt("blocksize");
                    // Drops the sound path's old offset before the first upload under the new id.
                    sOffsetMap.remove(soundPath);
                    doSoundUpload(soundPath);
                } else {
                    listener.onSoundUploadFinished(false, result.errMsg());
                }
            }
        }).execute();
    }
}
