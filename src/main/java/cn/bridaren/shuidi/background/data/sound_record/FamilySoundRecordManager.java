/*
 * Keeps one family's sound records in memory, loaded from the local database, and brings them in
 * line with the server through refresh. A refresh runs as a chain of callbacks. It reloads the
 * list from the database, then sends each record still waiting for upload, one at a time. Next it
 * deletes records marked for removal, locally or on the server, and finally pulls changed records
 * page by page into the database and the list. isRefreshing stops a second refresh from starting
 * while a chain runs, and the stored refresh listener and the update listener are told when the
 * pull ends.
 */
package cn.bridaren.shuidi.background.data.sound_record;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilySoundRecordManager {

    public interface SoundRecordModifyListener {
        public void onSoundRecordModifyFinished(boolean res, String tips);
    }

    public interface SoundRecordPullListener {
        public void onSoundRecordPullFinished(boolean res, boolean hasUpdate, boolean hasMore, String tips);
    }

    public interface SoundRecordsUploadListener {
        public void onSoundRecordsUploadFinished(boolean res, String tips);
    }

    public interface SoundRecordUpdateListener {
        public void onSoundRecordUpdateFinished();
    }

    public interface SoundRecordsRefreshListener {
        public void onSoundRecordsRefreshFinished(boolean res, String tips);
    }

    private long familyId;
    /**
     * Position in needUploadSoundRecords of the record currently being sent;
     * clearSoundRecordStates resets it to 0 before each refresh.
     */
    private int needUploadSoundRecordIndex = 0;
    private List<SoundRecordOfMine> soundRecords;
    private List<SoundRecordOfMine> needUploadSoundRecords = new ArrayList<SoundRecordOfMine>();
    /**
     * Holds records marked for removal that already have a server id; their files are deleted and
     * they are dropped from soundRecords after the server removal has been tried.
     */
    List<SoundRecordOfMine> needRemoveSoundRecords = new ArrayList<SoundRecordOfMine>();
    /**
     * Set when refresh starts and cleared only in the pull callback; a failed upload or removal
     * still reaches the pull, which ends the refresh.
     */
    private boolean isRefreshing = false;
    private SoundRecordsRefreshListener soundRecordsRefreshListener;
    private SoundRecordUpdateListener updateListener;

    public FamilySoundRecordManager(long familyId) {
        this.familyId = familyId;
        // The list is filled from the database at construction, before any refresh runs.
        soundRecords = TableSoundRecord.allSoundRecords(ShuiDi.instance().getDB(), familyId);
    }
    public void setSoundRecordUpdateListener(SoundRecordUpdateListener updateListener) {
        this.updateListener = updateListener;
    }
    private void clearSoundRecordStates() {
        soundRecords.clear();
        needUploadSoundRecordIndex = 0;
        needUploadSoundRecords.clear();
        needRemoveSoundRecords.clear();
    }
    public void addNewSoundRecord(SoundRecordOfMine sr) {
        this.soundRecords.add(sr);
    }
    public void removeSoundRecord(SoundRecordOfMine sr) {
        soundRecords.remove(sr);
    }
    /**
     * Every record with a matching database id is updated, because the loop does not stop at the
     * first match; the other dbID-based methods below work the same way.
     */
    public void modifySoundRecord(long dbID, long createTime, int picId, String desc, String picPath, int uploadStatus, JSONArray array) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (dbID == soundRecords.get(i).dbID()) {
                soundRecords.get(i).updateInfo(createTime, picId, desc, picPath, uploadStatus, array);
            }
        }
    }

    private boolean isInChilds(long childId, JSONArray array) {
        boolean res = false;
        // A null array matches no child, and entries that are not numbers read as 0 through
        // optLong.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                long cid = array.optLong(i);
                if (childId == cid) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }
    public void modifySoundRecord(long dbID, long createTime, String desc, int uploadStatus, JSONArray array) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (dbID == soundRecords.get(i).dbID()) {
                soundRecords.get(i).updateInfo(createTime, desc, uploadStatus, array);
            }
        }
    }
    public void modifyFinished(long dbID, int uploadStatus) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (dbID == soundRecords.get(i).dbID()) {
                soundRecords.get(i).updateInfo(uploadStatus);
            }
        }
    }
    public void upLoadFinished(long dbID, long srcId, long createTime, int uploadState) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (dbID == soundRecords.get(i).dbID()) {
                soundRecords.get(i).updateInfo(srcId, createTime, uploadState);
            }
        }
    }
    public void updateIsUploading(long dbId, boolean isUploading) {
        for (int i = 0; i < soundRecords.size(); i++){
            if (dbId == soundRecords.get(i).dbID()){
                soundRecords.get(i).setUploading(isUploading);
            }
        }
    }
    public void requestPicIdFinished(long dbID, int picId, String picPath) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (dbID == soundRecords.get(i).dbID()) {
                soundRecords.get(i).updateInfoForRequestPicIdFinished(picId, picPath);
            }
        }
    }
    public void requestSoundIdFinished(long dbID, int soundId, String soundPath) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (dbID == soundRecords.get(i).dbID()) {
                soundRecords.get(i).updateInfoForRequestSoundIdFinished(soundId, soundPath);
            }
        }
    }
    /**
     * The returned list holds the same record objects as soundRecords. Records marked kRemove are
     * hidden, even though they stay in soundRecords until the removal step drops them.
     */
    public List<ISoundRecord> getOneChildSoundRecords(long childId) {
        List<ISoundRecord> childSoundRecords = new ArrayList<ISoundRecord>();
        for (int i = 0; i < soundRecords.size(); i++) {
            if (isInChilds(childId, soundRecords.get(i).childsArray())) {
                SoundRecordOfMine.UploadStatus status = soundRecords.get(i).uploadStatus();
                if (status != SoundRecordOfMine.UploadStatus.kRemove) {
                    childSoundRecords.add(soundRecords.get(i));
                }
            }
        }
        return childSoundRecords;
    }
    /**
     * A call made while a refresh runs starts nothing new, but a non-null listener passed in
     * replaces the stored one, so only the latest caller is told when the running refresh ends.
     */
    public void refresh(SoundRecordsRefreshListener soundRecordsRefreshListener) {
        if (soundRecordsRefreshListener != null) {
            this.soundRecordsRefreshListener = soundRecordsRefreshListener;
        }
        if (!isRefreshing) {
            isRefreshing = true;
            clearSoundRecordStates();
            // The list is rebuilt from the database, so the refresh works on the stored state
            // rather than on earlier in-memory objects.
            soundRecords = TableSoundRecord.allSoundRecords(ShuiDi.instance().getDB(), familyId);
            needUploadSoundRecords();
            // With nothing to upload, the chain goes straight to the removal step.
            if (needUploadSoundRecords.size() != 0) {
                uploadOneSoundRecord();
            } else {
                removeSoundRecords();
            }
        }
    }
    /**
     * Selects records whose status is kNo and that are not already uploading, so a record in
     * flight is not sent a second time.
     */
    private void needUploadSoundRecords() {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (SoundRecordOfMine.UploadStatus.kNo == soundRecords.get(i).uploadStatus() && !soundRecords.get(i).isUploading()) {
                needUploadSoundRecords.add(soundRecords.get(i));
            }
        }
    }
    /**
     * Expects needUploadSoundRecords to be non-empty, which refresh checks first. A srcId of 0
     * means the server has no copy yet, so the record is uploaded; otherwise its changes are sent
     * as a modification.
     */
    private void uploadOneSoundRecord() {
        final SoundRecordOfMine mine = needUploadSoundRecords.get(needUploadSoundRecordIndex);
        if (0 == mine.srcId()) {
            mine.uploadMySelf(new FamilySoundRecordManager.SoundRecordsUploadListener() {
                @Override
                public void onSoundRecordsUploadFinished(boolean res, String tips) {
                    if (res) {
                        // On success the next record is sent; after the last record, or at the
                        // first failure, the chain moves on to removal. Example: with three
                        // records and a failure on the second, the third is not sent,
                        // removeSoundRecords runs, and the third waits for a later refresh.
                        if (needUploadSoundRecordIndex < needUploadSoundRecords.size() - 1) {
                            needUploadSoundRecordIndex++;
                            uploadOneSoundRecord();
                        } else {
                            removeSoundRecords();
                        }
                    } else {
                        removeSoundRecords();
                    }
                }
            });
        } else {
            mine.modifyMySelf(new FamilySoundRecordManager.SoundRecordModifyListener() {
                @Override
                public void onSoundRecordModifyFinished(boolean res, String tips) {
                    if (res) {
                        if (needUploadSoundRecordIndex < needUploadSoundRecords.size() - 1) {
                            needUploadSoundRecordIndex++;
                            uploadOneSoundRecord();
                        } else {
                            removeSoundRecords();
                        }
                    } else {
                        removeSoundRecords();
                    }
                }
            });
        }
    }
    private void removeSoundRecords() {
        List<SoundRecordOfMine> localRemove = new ArrayList<SoundRecordOfMine>();
        List<Long> srcIds = new ArrayList<Long>();
        for (int i = 0; i != soundRecords.size(); ++i) {
            SoundRecordOfMine sr = soundRecords.get(i);
            if (SoundRecordOfMine.UploadStatus.kRemove == sr.uploadStatus()) {
                // A record with no server id exists only locally, so its row is deleted and it
                // leaves the list at once; a record with a server id must first be removed on the
                // server.
                if (0 == sr.srcId()) {
                    TableSoundRecord.removeByColID(ShuiDi.instance().getDB(), sr.dbID());
                    localRemove.add(sr);
                } else {
                    srcIds.add(sr.srcId());
                    needRemoveSoundRecords.add(sr);
                }
            }
        }
        removeSoundRecordsFiles();
        soundRecords.removeAll(localRemove);
        if (srcIds.size() > 0) {
            SoundRecordRemoveUploader removeUploader = new SoundRecordRemoveUploader();
            // The callback runs whether or not the server accepted the request. Database rows are
            // deleted only on success, but in both cases the files are removed, the records are
            // dropped from the list and the pull runs.
            removeUploader.execute(new SoundRecordRemoveUploader.SoundRecordsRemoveListener() {
                @Override
                public void onSoundRecordsRemoveFinished(boolean res, String tips, List<Long> srcIds) {
                    if (res) {
                        for (int i = 0; i != srcIds.size(); ++i) {
                            TableSoundRecord.removeByServerId(ShuiDi.instance().getDB(), srcIds.get(i));
                        }
                    }
                    removeSoundRecordsFiles();
                    soundRecords.removeAll(needRemoveSoundRecords);
                    pullSoundRecords();
                }
            }, srcIds);
        } else {
            removeSoundRecordsFiles();
            soundRecords.removeAll(needRemoveSoundRecords);
            pullSoundRecords();
        }
    }

    /**
     * Calls removeFiles on each record in needRemoveSoundRecords; it runs both before the server
     * removal request and again after it.
     */
    private void removeSoundRecordsFiles() {
        for (int i = 0; i < needRemoveSoundRecords.size(); i++) {
            needRemoveSoundRecords.get(i).removeFiles();
        }
    }

    /**
     * The pull is the last step of every refresh chain. Its callback clears isRefreshing, notifies
     * both listeners and then drops the refresh listener, so that listener is used only once.
     */
    private void pullSoundRecords() {
        FamilySoundRecordPull pull = new FamilySoundRecordPull(new SoundRecordPullListener() {
            @Override
            public void onSoundRecordPullFinished(boolean res, boolean hasUpdate, boolean hasMore, String tips) {
                isRefreshing = false;
                if (soundRecordsRefreshListener != null) {
                    soundRecordsRefreshListener.onSoundRecordsRefreshFinished(res, tips);
                }
                if (updateListener != null) {
                    updateListener.onSoundRecordUpdateFinished();
                }
                soundRecordsRefreshListener = null;
            }
        });
        pull.execute();
    }

    private class FamilySoundRecordPull implements HttpTask.Listener {

        private SoundRecordPullListener listener;
        private HttpTask task;

        public FamilySoundRecordPull(SoundRecordPullListener listener) {
            this.listener = listener;
        }

        /**
         * Sends the family id and the last saved update time under the "sound_record_1" key, so
         * the server returns only items changed since then.
         */
        public void execute() {
            JSONObject object = new JSONObject();
            try {
                object.put("fid", familyId);
                object.put("update_t", UpdateTPerference.getUpdateT(familyId, "sound_record_1"));
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(object);

            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_voice_list.php");
            task = new PostTask(url, engine, false, object, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            HttpEngine.Result result = task.m_result;
            if (result._succ) {
                JSONObject jsonRes = task.m_result._obj;
                // The new update time is saved before the items are processed, so the repeat
                // execute for the next page asks from that point; a missing update_t saves 0.
                long newUpdateT = jsonRes.optLong("update_t", 0);
                int iHasMore = jsonRes.optInt("has_more", 0);
                boolean hasMore = iHasMore == 1 ? true : false;
                JSONArray jsonRecords = jsonRes.optJSONArray("items");
                boolean hasUpdate = (jsonRecords != null && jsonRecords.length() != 0);
                UpdateTPerference.saveUpdateT(familyId, "sound_record_1", newUpdateT);
                if (hasUpdate)
                    saveJsonSoundRecordsToDb(jsonRecords);

                // While has_more is 1 the request repeats; the listener is called only after the
                // last page, and its hasUpdate reflects only that page.
                if (hasMore)
                    execute();
                else
                    listener.onSoundRecordPullFinished(true, hasUpdate, hasMore, null);
            } else {
                // A failed request ends the refresh with the error message and fetches no further
                // pages.
                listener.onSoundRecordPullFinished(false, false, false, result.errMsg());
            }
        }
    }

    private void saveJsonSoundRecordsToDb(JSONArray array) {
        int size = array.length();
        for (int i = 0; i != size; ++i) {
            try {
                JSONObject object = array.getJSONObject(i);
                // optInt gives 0 when id is missing.
                int serverId = object.optInt("id");

                // Any item that has a del key counts as deleted, whatever the key's value, and is
                // removed from the database and from the list.
                if (object.has("del")) {
                    TableSoundRecord.removeByServerId(ShuiDi.instance().getDB(), serverId);
                    SoundRecordOfMine sr = containsServerId(serverId);
                    if (sr != null) {
                        for (int j = 0; j < soundRecords.size(); j++) {
                            if (sr.srcId() == soundRecords.get(j).srcId()) {
                                soundRecords.remove(sr);
                                break;
                            }
                        }
                    }
                } else {
                    // The server time is in seconds and is stored in milliseconds; for example, ct
                    // 1700 becomes 1700000.
                    long createTime = object.optLong("ct") * 1000;
                    long childId = object.optLong("mid");
                    long cid = object.optLong("cid");
                    String cn = object.optString("cn");
                    String describe = object.optString("text");
                    int picId = object.optInt("cover_id");
                    int soundId = object.optInt("audio_id");
                    int voiceTime = object.optInt("audio_du");
                    JSONArray cids = object.optJSONArray("cids");


                    SoundRecordOfMine soundRecord = containsServerId(serverId);
                    String picPath = null;
                    // No picture path is built when cover_id is 0 or missing, but the sound path
                    // is always built, even for an audio_id of 0.
                    if (picId != 0) {
                        picPath = PathManager.instance().soundRecordDir() + String.valueOf(picId) + ".jpgti";
                    }
                    String soundPath = PathManager.instance().soundRecordDir() + String.valueOf(soundId) + ".amr";
                    // A known record already uploaded (kYes) takes the server's values in both the
                    // database and memory, and an unknown one is inserted. A known record in any
                    // other status is left untouched, so its pending local change is not
                    // overwritten.
                    if (soundRecord != null && soundRecord.uploadStatus() == SoundRecordOfMine.UploadStatus.kYes) {
                        TableSoundRecord.updateByServerID(ShuiDi.instance().getDB(), childId, serverId, createTime, describe, picId, soundId,
                                picPath, soundPath, SoundRecordOfMine.UploadStatus.kYes.toInt(), cids);
                        updateInfo(serverId, childId, createTime, picId, soundId, describe, picPath, soundPath, SoundRecordOfMine.UploadStatus.kYes.toInt(), cids);
                    } else if (soundRecord == null) {
                        long dbID = TableSoundRecord.insert(ShuiDi.instance().getDB(), serverId, childId, createTime, describe, picId,
                                soundId, picPath, soundPath, SoundRecordOfMine.UploadStatus.kYes.toInt(), voiceTime, cids, cn, cid);
                        addSoundRecord(dbID, serverId, createTime, picId, soundId, describe, picPath, soundPath, SoundRecordOfMine.UploadStatus.kYes.toInt(), voiceTime, cids, childId, cn, cid);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void addSoundRecord(long dbID, long serverId, long createTime, int picId, int soundId, String desc, String picPath,
                                String soundPath, int uploadState, int voiceTime, JSONArray array, long childID, String creator, long creatorId) {
        soundRecords.add(new SoundRecordOfMine(dbID, serverId, childID, createTime, picId, soundId, desc, picPath,
                soundPath, uploadState, voiceTime, array, creator, creatorId));
    }
    /**
     * Applies the values to every record with this server id.
     */
    private void updateInfo(long serverId, long childId, long createTime, int picId, int soundId, String desc, String picPath,
                            String soundPath, int uploadState, JSONArray array) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (serverId == soundRecords.get(i).srcId()) {
                SoundRecordOfMine mine = soundRecords.get(i);
                mine.updateInfo(serverId, childId, createTime, picId, soundId, desc, picPath, soundPath,
                        uploadState, array);
            }
        }
    }

    /**
     * Returns the first record with this server id, or null; a srcId of 0 also matches records not
     * yet on the server.
     */
    private SoundRecordOfMine containsServerId(long srcID) {
        for (int i = 0; i < soundRecords.size(); i++) {
            if (srcID == soundRecords.get(i).srcId()) {
                return soundRecords.get(i);
            }
        }
        return null;
    }
}
