/*
 * Holds a sound record made on this device and drives its upload in stages. VoiceUploader sends
 * the cover and audio files, then calls back onUploadResult or onAudioUploadResult. Each success
 * asks add_voice_file.php for a server file id, renames the local file after that id, copies the
 * change into the family's store and the database, and sets a ready flag. Once both flags are set,
 * submitRecord posts the record to upload_voice_res.php. startUpload takes a shorter path ending
 * in VoiceUploadTask. The uploading field, mirrored into the store under localId, blocks a second
 * upload() until a result clears it.
 */
package cn.bridaren.shuidi.bg.data.sound_record;

import android.widget.Toast;

import cn.bridaren.shuidi.app.AppStorage;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.api.ShareUrlHelper;
import cn.bridaren.shuidi.bg.data.sound_record.listener.RecordListener;
import cn.bridaren.shuidi.bg.data.sound_record.listener.UploadCallback;
import cn.bridaren.shuidi.bg.relationship.member.FamilyMember;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundRecordOfMine extends SoundRecord implements VoiceUploader.VoiceUploadListener {
    /**
     * FLAG_ID_READY is set once no cover id is still awaited, and FLAG_VOICE_READY once no audio
     * id is still awaited. FLAG_ALL_READY is 1 + 2 = 3.
     */
    private static int FLAG_ID_READY = 0x1;
    private static int FLAG_VOICE_READY = 0x1 << 1;
    private static int FLAG_ALL_READY = FLAG_ID_READY + FLAG_VOICE_READY;
    /**
     * -1 means the record has no database row, and saveToDb does nothing then.
     */
    private long localId = -1;
    private UploadStatus uploadStatus = UploadStatus.kNo;
    private boolean uploading = false;
    private long uploadTime;
    private VoiceUploader uploader;
    private UploadCallback callback;
    private RecordListener recordListener;
    /**
     * A parsed copy of cidArray. cidArray itself is what saveToDb stores and submitRecord sends.
     */
    private List<Long> cids = new ArrayList();
    private JSONArray cidArray;
    /**
     * A bit mask over the two FLAG constants, cleared at the start of each upload and after each
     * finished submission.
     */
    private int readyFlags = 0;
    /**
     * startUpload sets this and upload clears it. When it is set, a successful cover id response
     * leads to VoiceUploadTask instead of submitRecord.
     */
    private boolean deferredRecord = false;

    public SoundRecordOfMine(long dbId, long serverId, long creatorId, long createTime, int coverId, int audioId, String text, String coverPath, String audioPath, int uploadStatusValue, int duration, JSONArray cids, String ministar, long timestamp) {
        super();
        localId = dbId;
        this.serverId = serverId;
        this.createTime = createTime;
        this.memberId = creatorId;
        content = text;
        this.coverId = coverId;
        this.audioId = audioId;
        this.coverPath = coverPath;
        this.audioPath = audioPath;
        uploadStatus = UploadStatus.valueOf(uploadStatusValue);

        audioDuration = duration;
        note = ministar;
        this.timestamp = timestamp;

        cidArray = cids;
        if (cidArray != null) {
            // If an entry is not a number, getLong throws and the loop stops, keeping the ids read
            // so far.
            try {
                for (int i = 0; i < cidArray.length(); ++i) {
                    this.cids.add(cidArray.getLong(i));
                }
            } catch (JSONException e) {
            }
        }

        uploader = new VoiceUploader(this);
    }

    /**
     * Runs VoiceUploadTask for this record. On success it sets the store's entry to kYes and saves
     * the row. In either case it then clears uploading and reports to recordListener.
     */
    private void runVoiceUploadTask() {
        new VoiceUploadTask().execute(new VoiceUploadTask.UploadTaskListener() {
            @Override
            public void onUploadResult(boolean success, String err) {
                if (success) {
                    // memberId must resolve to a family member here, because its family id selects
                    // the store that gets updated.
                    FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                    ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploadStatus(localId, UploadStatus.kYes.toInt());
                    saveToDb();
                }
                uploading = false;
                FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);

                if (recordListener != null)
                    recordListener.onRecordResult(success, err);
            }
        }, this);
    }

    private void resetReadyFlags() {
        readyFlags = 0;
    }

    private void markIdReady() {
        readyFlags |= FLAG_ID_READY;
    }

    private void markVoiceReady() {
        readyFlags |= FLAG_VOICE_READY;
    }

    /**
     * Nothing needs uploading, so both flags are set and the record is submitted at once.
     */
    private void finishUploadSteps() {
        markIdReady();
        markVoiceReady();
        submitRecord();
    }

    /**
     * Only the cover is pending, so the voice flag is set now and the cover id response sets the
     * other.
     */
    private void uploadCoverPhoto() {
        markVoiceReady();
        uploader.uploadCover(coverPath);
    }

    /**
     * Only the audio is pending, so the id flag is set now and the audio id response sets the
     * other.
     */
    private void uploadVoiceOnly() {
        markIdReady();
        uploader.uploadVoice(audioPath);
    }

    /**
     * Neither flag is set here. requestCoverId and requestAudioId each set one, and whichever
     * finishes second triggers the submission.
     */
    private void uploadCoverAndVoice() {
        uploader.uploadCoverAndVoice(coverPath, audioPath);
    }

    /**
     * With readyFlags 1, 1 ^ 3 = 2 and nothing is sent. With 3, 3 ^ 3 = 0 and the request goes
     * out. An early caller returns silently and the later id response calls again.
     */
    private void submitRecord() {
        // submits only once both ready flags are set
        if ((readyFlags ^ FLAG_ALL_READY) == 0) {
            JSONObject jo = new JSONObject();
            try {
                // Taken just before the request, so "interval" is the record's age in seconds. For
                // example, a record created 90000 ms earlier gives 90.
                uploadTime = System.currentTimeMillis();
                jo.put("mid", memberId);
                jo.put("interval", (uploadTime - createTime) / 1000);
                jo.put("text", content);
                // cover_id is sent only when a cover file exists. audio_id is always sent.
                if (coverPath != null) {
                    jo.put("cover_id", coverId);
                }
                jo.put("audio_id", audioId);
                jo.put("audio_du", audioDuration);
                jo.put("cids", cidArray);
            } catch (JSONException e) {
            }
            ShareUrlHelper.sign(jo);
            String url = ShareUrlHelper.getUrl("upload_voice_res.php");
            cn.cydevex.net.HttpEngine notifier = ShuiDi.getApplication().getNotifier();
            cn.cydevex.net.PostJsonTask client = new cn.cydevex.net.PostJsonTask(url, notifier, false, jo, new cn.cydevex.net.HttpTask.Listener() {
                @Override
                public void onTaskFinish(cn.cydevex.net.HttpTask call) {
                    cn.cydevex.net.HttpEngine.Result result = call.result;
                    if (result.success) {
                        JSONObject jo = result.data;
                        serverId = jo.optInt("id", 0);
                        // The server returns seconds, and the record keeps milliseconds.
                        createTime = jo.optLong("ct") * 1000;
                        uploadStatus = UploadStatus.kYes;

                        FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                        // The database row and the store entry both receive the new server id,
                        // time and kYes status before the callback runs.
                        saveToDb();

                        ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setServerInfo(localId, serverId, createTime, uploadStatus.toInt());
                        if (callback != null) {
                            callback.onUploadResult(true, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onUploadResult(false, result.errorMessage());
                        }
                    }
                    uploading = false;
                    FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                    ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);

                    // Cleared after each finished submission, success or not, so the next upload
                    // starts from no flags.
                    resetReadyFlags();
                }
            });
            client.execute();
        }
    }

    /**
     * Registers the uploaded cover with the server as type 0, using VoiceUploader's upload id, and
     * receives the cover's file id.
     */
    private void requestCoverId() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("upload_id", uploader.getCoverUploadId());
            jo.put("type", 0);
        } catch (JSONException e) {
        }
        ShareUrlHelper.sign(jo);
        String url = ShareUrlHelper.getUrl("add_voice_file.php");
        cn.cydevex.net.HttpEngine notifier = ShuiDi.getApplication().getNotifier();
        cn.cydevex.net.PostJsonTask client = new cn.cydevex.net.PostJsonTask(url, notifier, false, jo, new cn.cydevex.net.HttpTask.Listener() {
            @Override
            public void onTaskFinish(cn.cydevex.net.HttpTask call) {
                cn.cydevex.net.HttpEngine.Result result = call.result;
                if (result.success) {
                    JSONObject jo = result.data;
                    coverId = jo.optInt("id", 0);
                    // Moves the cover file to its id-based name before coverPath is copied to the
                    // store and the database.
                    renameFilesToId();
                    FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                    ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setCoverInfo(localId, coverId, coverPath);
                    saveToDb();

                    markIdReady();
                    // On the startUpload path the audio is already on the server, so
                    // VoiceUploadTask follows. Otherwise submitRecord either sends or waits for
                    // the audio id.
                    if (deferredRecord)
                        runVoiceUploadTask();
                    else submitRecord();
                } else {
                    uploading = false;
                    FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                    ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);

                    if (callback != null) {
                        callback.onUploadResult(false, result.errorMessage());
                    }
                    if (deferredRecord && recordListener != null) {
                        recordListener.onRecordResult(false, result.errorMessage());
                    }
                    Toast.makeText(ShuiDi.getApplication().getBaseContext(), result.errorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        client.execute();
    }

    /**
     * The same exchange for the audio file as type 2. Success sets the voice flag and tries
     * submitRecord, which waits if the cover id is still pending.
     */
    private void requestAudioId() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("upload_id", uploader.getVoiceUploadId());
            jo.put("type", 2);
        } catch (JSONException e) {
        }
        ShareUrlHelper.sign(jo);
        String url = ShareUrlHelper.getUrl("add_voice_file.php");
        cn.cydevex.net.HttpEngine notifier = ShuiDi.getApplication().getNotifier();
        cn.cydevex.net.PostJsonTask client = new cn.cydevex.net.PostJsonTask(url, notifier, false, jo, new cn.cydevex.net.HttpTask.Listener() {
            @Override
            public void onTaskFinish(cn.cydevex.net.HttpTask call) {
                cn.cydevex.net.HttpEngine.Result result = call.result;
                if (result.success) {
                    JSONObject jo = result.data;
                    audioId = jo.optInt("id", 0);
                    renameFilesToId();
                    FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                    ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setAudioInfo(localId, audioId, audioPath);

                    saveToDb();
                    markVoiceReady();
                    submitRecord();
                } else {
                    uploading = false;
                    FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
                    ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);
                    if (callback != null) {
                        callback.onUploadResult(false, result.errorMessage());
                    }
                    Toast.makeText(ShuiDi.getApplication().getBaseContext(), result.errorMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        client.execute();
    }

    public void setUploadStatus(int status) {
        // A number that matches no constant becomes kNone.
        uploadStatus = UploadStatus.valueOf(status);
    }

    public void setCoverInfo(int coverId, String coverPath) {
        this.coverId = coverId;
        this.coverPath = coverPath;
    }

    public void setServerInfo(long serverId, long createTime, int uploadStatus) {
        this.serverId = serverId;
        this.createTime = createTime;
        this.uploadStatus = UploadStatus.valueOf(uploadStatus);
    }

    /**
     * Replaces all fields from stored values. cids is cleared first, so ids from the previous
     * array do not remain.
     */
    public void update(long serverId, long creatorId, long tick, int coverId, int audioId, String text, String coverPath, String audioPath, int uploadStatus, JSONArray cidArray) {
        this.serverId = serverId;
        this.createTime = tick;
        this.memberId = creatorId;
        content = text;
        this.coverId = coverId;
        this.audioId = audioId;
        this.coverPath = coverPath;
        this.audioPath = audioPath;
        this.uploadStatus = UploadStatus.valueOf(uploadStatus);

        this.cidArray = cidArray;
        cids.clear();
        if (cidArray != null) {
            try {
                for (int i = 0; i < cidArray.length(); ++i) {
                    cids.add(cidArray.getLong(i));
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Resumes a record that already has a server id: with both file ids, or with the audio id and
     * no cover file, it runs VoiceUploadTask directly; with only the audio id and a cover file it
     * uploads the cover first. In any other case uploading is cleared, no request is sent and the
     * listener is told of the failure.
     */
    public void startUpload(RecordListener listener) {
        recordListener = listener;
        // callback is cleared, so this path reports only through recordListener.
        callback = null;
        deferredRecord = true;
        uploading = true;
        FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
        ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);
        resetReadyFlags();

        if (0 != serverId && coverId != 0 && audioId != 0)
            runVoiceUploadTask();
        else if (0 != serverId && coverId == 0 && audioId != 0 && coverPath != null)
            uploader.uploadCover(coverPath);
        else if (0 != serverId && audioId != 0 && coverPath == null)
            runVoiceUploadTask();
        else {
            uploading = false;
            ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);
            if (recordListener != null)
                recordListener.onRecordResult(false, null);
        }
    }

    /**
     * The callback is replaced even while an upload is running, so the newest caller gets the
     * running upload's result. Only a call made while not uploading starts work.
     */
    public void upload(UploadCallback callback) {
        this.callback = callback;
        if (!uploading) {
            deferredRecord = false;
            uploading = true;
            FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
            ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);
            resetReadyFlags();

            // A part needs uploading when its local file exists but has no server id. For example,
            // coverPath set with coverId 0, plus audioPath set with audioId 5, takes the
            // cover-only branch.
            boolean needUploadCover = coverPath != null && coverId == 0;
            boolean needUploadVoice = audioPath != null && audioId == 0;

            if (needUploadVoice && needUploadCover)
                uploadCoverAndVoice();
            else if (needUploadCover)
                uploadCoverPhoto();
            else if (needUploadVoice)
                uploadVoiceOnly();
            else finishUploadSteps();
        }
    }

    /**
     * Changes only this object's flag. The store's entry is not touched here.
     */
    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    /**
     * VoiceUploader's result for the cover file. Success moves on to requesting the cover id.
     * Failure clears uploading, tells callback and, on the startUpload path, recordListener, then
     * shows the error as a toast.
     */
    @Override
    public void onUploadResult(boolean ret, String err) {
        if (ret)
            requestCoverId();
        else {
            uploading = false;
            FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
            ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);
            if (callback != null) {
                callback.onUploadResult(false, err);
            }
            if (deferredRecord && recordListener != null) {
                recordListener.onRecordResult(false, err);
            }
            Toast.makeText(ShuiDi.getApplication().getBaseContext(), err, Toast.LENGTH_LONG).show();
        }
    }

    public void setAudioInfo(int audioId, String path) {
        this.audioId = audioId;
        audioPath = path;
    }

    /**
     * VoiceUploader's result for the audio file. Failure reports only to callback, not to
     * recordListener.
     */
    @Override
    public void onAudioUploadResult(boolean ret, String err) {
        if (ret)
            requestAudioId();
        else {
            uploading = false;
            FamilyMember familyMember = ShuiDi.getApplication().getRelationshipStore().getFamilyMember(memberId);
            ShuiDi.getApplication().getSoundRecordManager().getStore(familyMember.getFamilyId()).setUploading(localId, uploading);
            if (callback != null) {
                callback.onUploadResult(false, err);
            }
            Toast.makeText(ShuiDi.getApplication().getBaseContext(), err, Toast.LENGTH_LONG).show();
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    public JSONArray getCidArray() {
        return cidArray;
    }

    public long getLocalId() {
        return localId;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }

    /**
     * Writes every field under localId and stores the ids as the JSONArray cidArray.
     */
    public void saveToDb() {
        if (-1 != localId) {
            SoundRecordDatabase.save(ShuiDi.getApplication().getDatabase(), localId, serverId, memberId, createTime, content, coverId, audioId, coverPath, audioPath, uploadStatus.toInt(), cidArray);
        }
    }

    /**
     * Deletes each local file that has a path and nulls that path, so a repeat call skips it.
     */
    public void deleteFiles() {
        File localFile;
        if (coverPath != null) {
            localFile = new File(coverPath);
            if (localFile != null) {
                localFile.delete();
                coverPath = null;
            }
        }
        if (audioPath != null) {
            localFile = new File(audioPath);
            if (localFile != null) {
                localFile.delete();
                audioPath = null;
            }
        }
    }

    /**
     * Renames each file whose server id is known to the file directory plus that id. For example,
     * coverId 42 gives "42.jpgti" and audioId 7 gives "7.amr". The equals check makes a repeat
     * call a no-op, which matters because both id responses call this. coverPath must be non-null
     * whenever coverId is nonzero, and likewise audioPath with audioId.
     */
    public void renameFilesToId() {
        String newPath;
        if (coverId != 0) {
            newPath = AppStorage.getInstance().getFileDir() + String.valueOf(coverId) + ".jpgti";
            if (!coverPath.equals(newPath)) {
                new File(coverPath).renameTo(new File(newPath));
                coverPath = newPath;
            }
        }
        if (audioId != 0) {
            newPath = AppStorage.getInstance().getFileDir() + String.valueOf(audioId) + ".amr";
            if (!audioPath.equals(newPath)) {
                new File(audioPath).renameTo(new File(newPath));
                audioPath = newPath;
            }
        }
    }

    public enum UploadStatus {
        kYes(0),
        kNo(1),
        kRemove(2),
        kNone(3);

        private int value;

        UploadStatus(int v) {
            value = v;
        }

        /**
         * A number that matches no constant maps to kNone.
         */
        public static UploadStatus valueOf(int v) {
            UploadStatus ret = kNone;
            UploadStatus[] vs = UploadStatus.values();
            for (UploadStatus u : vs) {
                if (u.toInt() == v) {
                    ret = u;
                    break;
                }
            }
            return ret;
        }

        public int toInt() {
            return value;
        }
    }
}
