/*
 * Represents one photo or video of a family. Its state is stored as a compact JSON blob in a
 * TableMedia row keyed by the local media ID, and it is rebuilt from that blob or from a server
 * listing. Each media keeps one entry per child, linking that child to a local and a server group
 * ID. Its files live in a save directory under the media ID until a server ID is assigned;
 * setServerID then moves them to cache paths named by that server ID. The class also builds the
 * HTTP tasks for resumable upload, add or copy on the server, and tracks a pending favor change
 * until the server confirms it.
 */
package cn.bridaren.shuidi.background.data.media;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.netlib.ResumableUploader;
import cn.cydevex.netlib.UploadTask;
import cn.cydevex.util.LogEx;
import cn.cydevex.util.TimeUtil;
import cn.cydevex.util.file.FileEx;
import cn.bridaren.shuidi.background.PathManager;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.file.FileBase;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.Thumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroupInfo;
import cn.bridaren.shuidi.background.db.TableMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media extends IMedia implements IFile.FileDownloadListener {
    private static final String kKeyUpload = "up";
    /**
     * One entry per child ID, enforced by insertChildAndGroup; persisted under kChildAndGroupInfos
     * and sent to the server as the "g" array.
     */
    final ArrayList<ChildAndGroupInfo> _childs = new ArrayList<>();
    public final int _mediaID;
    /**
     * Server ID of the media this one was copied from. Nonzero only while this media has no server
     * ID of its own, and then it is uploaded through copy_media.php instead of a file upload.
     */
    public long _copyServerID;
    public String _localID;
    public long _familyID;
    /**
     * Set when the taken date is changed locally after upload; while set, parseServerInfo keeps
     * the local taken time instead of the server's.
     */
    public boolean _needUploadModify = false;
    public boolean _isDeleted;
    // 等待收藏/取消收藏操作结果
    public short _pendingFavorOperation;
    private double _duration;
    private long _userID;
    private int _mediaSize;
    private boolean _isFavor;
    private String fileSuffix;
    private String _groupNo;
    private String _uploadID;
    /**
     * Absolute expiry in epoch milliseconds, computed in setUploadInfo from a relative number of
     * seconds.
     */
    private long _uploadExpireTime;
    /**
     * Bytes of the media file already uploaded; resumableUploaderWithListener returns null once
     * this equals _mediaSize.
     */
    private int _uploadOffset;
    private int _uploadBlockSize;

    /**
     * Rebuilds a media from the blob written by generateInfo. forOld selects the older child
     * layout (a "mids" array or a single "mid") instead of the child and group list.
     */
    public Media(int mediaID, int type, String dbInfo, boolean forOld) {
        super(0, 0, type);
        _mediaID = mediaID;

        JSONObject obj = null;
        try {
            obj = new JSONObject(dbInfo);
        } catch (JSONException e) {
        }

        _takeTime = obj.optLong(kTakenMillis);
        _duration = obj.optDouble(kDuration);
        _localID = obj.optString(kLocalID);
        _userID = obj.optLong(kUserID);
        _serverId = obj.optLong(kServerID);
        _copyServerID = obj.optLong(kCopyServerID);
        _mediaSize = obj.optInt(kMediaSize);
        _isDeleted = obj.optBoolean(kIsDeleted);
        // An explicit null default is used so that generateInfo, which writes these only when
        // non-null or non-empty, leaves them out again.
        _groupNo = obj.optString(kGroupNo, null);
        fileSuffix = obj.optString(kFileSuffix, null);
        if (forOld) {
            parseLocalChildInfo(obj);
        } else {
            parseLocalChildAndGroupInfo(obj);
        }
        _familyID = obj.optLong(kFamilyID);
        _isFavor = obj.optBoolean(kIsFavor);
        // The key is absent whenever no operation is pending, because generateInfo omits it, so
        // the default restores kPendingFavorNone.
        _pendingFavorOperation = (short) obj.optInt(kPendingFavorOperation, kPendingFavorNone);
        _screenOrientation = (short) obj.optInt(kScreenOrientation);
        _needUploadModify = obj.optBoolean(kNeedUploadModify);

        // generateInfo writes this object only when there is neither a server ID nor a copy server
        // ID, so it is present only for an unfinished upload.
        JSONObject upload = obj.optJSONObject(kKeyUpload);
        if (null != upload) {
            _uploadID = upload.optString("i");
            _uploadExpireTime = upload.optLong("et");
            _uploadOffset = upload.optInt("o");
            _uploadBlockSize = upload.optInt("b");
        }
    }

    /**
     * Used for a new local media or a copy. The family comes from the group's child, and the group
     * entry is added without saving; the caller persists it.
     */
    public Media(int mediaID, int type, long takeTime, double duration, String localID, long userID, MediaGroupInfo groupInfo, String groupNo, String fileSuffix) {
        super(0, takeTime, type);
        _mediaID = mediaID;
        _duration = duration;
        _localID = localID;
        _userID = userID;
        this.fileSuffix = fileSuffix;

        _familyID = groupInfo.childInfo.familyId();
        _groupNo = groupNo;

        // add group info
        addGroupInfo(groupInfo, false);
    }

    /**
     * Starts with no child entries; they must be added before canUpload or the "g" array mean
     * anything.
     */
    public Media(int mediaID, int type, long takeTime, double duration, String localID, long userID, long familyID, String groupNo) {
        super(0, takeTime, type);
        _mediaID = mediaID;
        _duration = duration;
        _localID = localID;
        _userID = userID;
        _groupNo = groupNo;
        _familyID = familyID;
    }

    /**
     * Creates a media from a server listing under a freshly allocated local ID. Stale files at
     * that ID's save paths are removed before the server fields are parsed.
     */
    public Media(long serverID, long familyId, JSONObject obj) {
        super(0, 0, 0);
        _mediaID = ShuiDi.instance().getMediaManager().newMediaID();
        _serverId = serverID;
        _familyID = familyId;
        removeOldFile();
        parseServerInfo(obj);
    }

    @Override
    public void onFileDownloadFinish(IFile.FileType type, boolean success) {
        if (success) {
            thumbnail();
            String thumbPath = _thumbnail.cachePath();
            String imagePath = _image.path();

            // must use sync version, make sure that the thumbnail one file will be generated over.
            IMedia.buildThumbnail(new File(imagePath), new File(thumbPath));

            // need reload bitmap, because the thumbnail is updated.
            _thumbnail.reloadBitmap();
        }
    }

    /**
     * Returns true when every child entry has a server group ID, and also when there are no
     * entries. Missing IDs are filled from the group the media manager reports for this whole
     * media. The same group server ID is therefore written into each incomplete entry; if that
     * group is absent or not yet on the server, upload must wait.
     */
    public boolean canUpload() {
        for (ChildAndGroupInfo c : _childs) {
            if (c.groupServerId > 0) {
                continue;
            }

            MediaGroupImp group = (MediaGroupImp) ShuiDi.instance().getMediaManager().groupForMedia(this);
            if (group != null && group.info().serverId > 0) {
                c.groupServerId = group.info().serverId;
                continue;
            } else {
                return false;
            }
        }
        return true;
    }

    public List<ChildAndGroupInfo> getChildGroupInfos() {
        return _childs;
    }
    /**
     * Unlike insertChildAndGroup, an existing entry for the child is overwritten unconditionally,
     * even with a zero server group ID.
     */
    public void addGroupInfo(MediaGroupInfo info, boolean saveImme) {
        // find child in child and group infos
        for (ChildAndGroupInfo cai : _childs) {
            if (cai.childId == info.childInfo.childId()) {
                cai.groupLocalId = info.localId;
                cai.groupServerId = info.serverId;

                if (saveImme) {
                    saveToDB();
                }
                return;
            }
        }
        // no info right now
        ChildAndGroupInfo cai = new ChildAndGroupInfo(info);
        insertChildAndGroup(cai);
        if (saveImme) {
            saveToDB();
        }
    }

    /**
     * Both the child ID and the local group ID must match. The loop breaks right after remove,
     * because continuing a for-each over an ArrayList after removing would throw
     * ConcurrentModificationException.
     */
    public void removeGroupInfo(MediaGroupInfo info, boolean saveImme) {
        for (ChildAndGroupInfo cai : _childs) {
            if (cai.childId == info.childInfo.childId() && cai.groupLocalId == info.localId) {
                _childs.remove(cai);

                if (saveImme) {
                    saveToDB();
                }
                break;
            }
        }
    }

    public ChildAndGroupInfo groupForChild(long cid) {
        for (ChildAndGroupInfo cai : _childs) {
            if (cai.childId == cid) {
                return cai;
            }
        }
        return null;
    }

    @Override
    public long gnoForChid(long cid) {
        for (ChildAndGroupInfo c : _childs) {
            if(c.childId == cid) {
                return c.groupServerId;
            }
        }
        return 0;
    }

    @Override
    public long anyGno() {
        for (ChildAndGroupInfo c : _childs) {
            return c.groupServerId;
        }
        return 0;
    }

    /**
     * Makes a new local media for another family's group, copying the local files from the
     * existing media's save paths. The copy source follows the chain back to a server original.
     * For example, if A has server ID 500, its copy B gets csid 500, and a copy of the still
     * unuploaded B also gets 500.
     */
    public static Media copyMediaToOtherFamily(Media existMedia, MediaGroupInfo info) {
        Media media = new Media(
                ShuiDi.instance().getMediaManager().newMediaID(),
                existMedia.type(),
                existMedia.takenTimeMillis(),
                existMedia._duration,
                existMedia._localID,
                existMedia._userID,
                info,
                existMedia._groupNo,
                existMedia.fileSuffix
        );

        media._copyServerID = existMedia.serverID() > 0 ? existMedia.serverID() : existMedia._copyServerID;
        // Clears any leftover files at the new media ID's save paths before the copies are written
        // there.
        media.removeOldFile();
        FileEx.CopyFile(new File(existMedia.thumbnailSavePath()),
                new File(media.thumbnailSavePath()));
        FileEx.CopyFile(existMedia.imageSaveFile(), media.imageSaveFile());
        FileEx.CopyFile(existMedia.videoSaveFile(), media.videoSaveFile());
        return media;
    }

    /**
     * Keeps one entry per child. A duplicate only upgrades an entry that has no server group yet.
     * For example, with (cid 7, server 0) stored, adding (7, local 3, server 12) gives (7, 3, 12),
     * while adding (7, server 0) changes nothing.
     */
    private void insertChildAndGroup(ChildAndGroupInfo cai) {
        // must be only one group info for one child
        for (ChildAndGroupInfo c : _childs) {
            if (c.childId == cai.childId) {
                if (c.groupServerId <= 0 && cai.groupServerId > 0) {
                    // only fetch valid cai
                    c.groupLocalId = cai.groupLocalId;
                    c.groupServerId = cai.groupServerId;
                }
                return;
            }
        }
        _childs.add(cai);
    }

    /**
     * Old layout without group data, so entries carry only child IDs; IDs of 0 or less are
     * skipped.
     */
    private void parseLocalChildInfo(JSONObject obj) {
        JSONArray childs = obj.optJSONArray(kChildIds);
        if (null != childs) {
            for (int i = 0; i < childs.length(); ++i) {
                long cid = childs.optLong(i);
                if (cid > 0) {
                    ChildAndGroupInfo c = new ChildAndGroupInfo();
                    c.childId = cid;
                    insertChildAndGroup(c);
                }
            }
        } else {
            long cid = obj.optLong("mid");
            if (cid > 0) {
                ChildAndGroupInfo c = new ChildAndGroupInfo();
                c.childId = cid;
                insertChildAndGroup(c);
            }
        }
    }

    /**
     * Short keys of the stored blob. Changing any of them makes existing rows unreadable for that
     * field.
     */
    private static final String kChildIds = "mids";
    private static final String kGroupNo = "gn";

    private static final String kCopyServerID = "csid";
    private static final String kServerID = "sid";
    private static final String kDuration = "dt";
    private static final String kTakenMillis = "mm";
    private static final String kLocalID = "lid";
    private static final String kUserID = "uid";
    private static final String kFamilyID = "fid";
    private static final String kMediaSize = "ms";
    private static final String kIsDeleted = "del";
    private static final String kFileSuffix = "fsuf";

    private static final String kUploadID = "i";
    private static final String kUploadExpireTime = "et";
    private static final String kUploadOffset = "o";
    private static final String kUploadBlockSize = "b";

    private static final String kIsFavor = "if";

    private static final String kPendingFavorOperation = "pfo";

    private static final String kScreenOrientation = "so";

    private static final String kNeedUploadModify = "nm";

    /**
     * Favor change made locally and not yet confirmed by the server; set in setFavor and cleared
     * in serverSetFavor.
     */
    public static final short kPendingFavorNone = 0;
    public static final short kPendingFavorAdd = 1;
    public static final short kPendingFavorRemove = 2;

    private static final String kChildAndGroupInfos = "c_g_s";

    /**
     * Current stored layout; entries pass through insertChildAndGroup, so duplicate child IDs
     * collapse to one.
     */
    private void parseLocalChildAndGroupInfo(JSONObject obj) {
        JSONArray array = obj.optJSONArray(kChildAndGroupInfos);
        if (null != array) {
            for (int i = 0, len = array.length(); i != len; ++i) {
                JSONObject item = array.optJSONObject(i);
                insertChildAndGroup(new ChildAndGroupInfo(item));
            }
        }
    }

    /**
     * Link between a child and the group holding this media for that child; a value of 0 means the
     * ID is not known.
     */
    public class ChildAndGroupInfo {
        private static final String kGroupServerNo = "gsn";
        private static final String kGroupLocalNo = "gln";
        private static final String kChildId = "cid";
        public long childId;
        public long groupLocalId;
        public long groupServerId;

        ChildAndGroupInfo(MediaGroupInfo mgInfo) {
            childId = mgInfo.childInfo.childId();
            groupServerId = mgInfo.serverId;
            groupLocalId = mgInfo.localId;
        }
        ChildAndGroupInfo(JSONObject dbInfo) {
            childId = dbInfo.optLong(kChildId);
            groupLocalId = dbInfo.optLong(kGroupLocalNo);
            groupServerId = dbInfo.optLong(kGroupServerNo);
        }

        ChildAndGroupInfo() {
            childId = 0;
            groupLocalId = 0;
            groupServerId = 0;
        }

        /**
         * Writes the same keys the JSONObject constructor reads, so stored entries round-trip.
         */
        JSONObject toJson() {
            JSONObject jsonInfo = new JSONObject();
            try {
                jsonInfo.put(kChildId, childId);
                jsonInfo.put(kGroupLocalNo, groupLocalId);
                jsonInfo.put(kGroupServerNo, groupServerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonInfo;
        }
    }

    /**
     * The thumbnail's existence is the only test: the image and video save files are deleted only
     * when a thumbnail file is found.
     */
    private void removeOldFile() {
        File oldThumbnail = new File(thumbnailSavePath());
        if (oldThumbnail.exists()) {
            oldThumbnail.delete();
            imageSaveFile().delete();
            videoSaveFile().delete();
        }
    }

    /**
     * Replaces all entries with the server's list. The server uses the keys "cid" and "gno" and
     * sends no local group ID, so groupLocalId becomes 0.
     */
    private void parseChildAndGroupInfo(JSONArray array) {
        int count = array.length();
        _childs.clear();
        for (int index = 0; index != count; ++index) {
            JSONObject jsonInfo = array.optJSONObject(index);
            insertChildAndGroup(parseGroupInfo(jsonInfo));
        }
    }

    private ChildAndGroupInfo parseGroupInfo(JSONObject info) {
        long childId = info.optLong("cid");
        long groupServerId = info.optLong("gno");
        ChildAndGroupInfo groupInfo = new ChildAndGroupInfo();
        groupInfo.groupServerId = groupServerId;
        groupInfo.childId = childId;
        return groupInfo;
    }

    /**
     * The server's "ct" is in seconds with a fraction; for example, 1.5 becomes 1500 ms. A local
     * date change still pending upload is kept unless the local time is unset.
     */
    public void parseServerInfo(JSONObject obj) {
        _type = obj.optInt("ty");
        if (!_needUploadModify || _takeTime <= 0) {
            _takeTime = (long) (obj.optDouble("ct") * 1000);
        }
        _userID = obj.optLong("u");
        parseChildAndGroupInfo(obj.optJSONArray("g"));
        // The duration is read with optInt, so a fractional server value is truncated.
        _duration = obj.optInt("du");
        _localID = obj.optString("li");
        _mediaSize = obj.optInt("s");
        _screenOrientation = (short) obj.optInt(kScreenOrientation);
    }

    @Override
    protected boolean needCacheComment() {
        return true;
    }

    /**
     * Default values are left out to keep the blob small. The server ID, the copy server ID and
     * the upload state are written in that priority, only one of them, so once a server ID exists,
     * reloading drops the copy and upload fields. Any JSON error yields whatever was written so
     * far.
     */
    private String generateInfo() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(kTakenMillis, takenTimeMillis());
            if (_duration > 0) {
                obj.put(kDuration, _duration);
            }
            obj.put(kLocalID, _localID);
            obj.put(kUserID, _userID);
            obj.put(kFamilyID, _familyID);
            JSONArray groupInfos = new JSONArray();
            for (ChildAndGroupInfo g : _childs) {
                groupInfos.put(g.toJson());
            }
            obj.put(kChildAndGroupInfos, groupInfos);
            if (null != _groupNo) {
                obj.put(kGroupNo, _groupNo);
            }
            obj.put(kMediaSize, _mediaSize);
            if (_needUploadModify) {
                obj.put(kNeedUploadModify, _needUploadModify);
            }
            if (0 != serverID()) {
                obj.put(kServerID, serverID());
            } else if (0 != _copyServerID) {
                obj.put(kCopyServerID, _copyServerID);
            } else if (null != _uploadID) {
                JSONObject upload = new JSONObject();
                upload.put(kUploadID, _uploadID);
                upload.put(kUploadExpireTime, _uploadExpireTime);
                upload.put(kUploadOffset, _uploadOffset);
                upload.put(kUploadBlockSize, _uploadBlockSize);
                obj.put(kKeyUpload, upload);
            }
            if (_isDeleted) {
                obj.put(kIsDeleted, _isDeleted);
            }
            if (_isFavor) {
                obj.put(kIsFavor, _isFavor);
            }
            if (_pendingFavorOperation != kPendingFavorNone) {
                obj.put(kPendingFavorOperation, _pendingFavorOperation);
            }
            if (_screenOrientation != 0) {
                obj.put(kScreenOrientation, _screenOrientation);
            }
            if (!TextUtils.isEmpty(fileSuffix)){
                obj.put(kFileSuffix, fileSuffix);
            }
        } catch (JSONException e) {
        }
        return obj.toString();
    }

    @Override
    public int mediaID() {
        return _mediaID;
    }

    @Override
    public boolean isFavor() {
        return _isFavor;
    }

    @Override
    public void setFavor(boolean favor) {
        LogEx.i("_serverID: " + serverID() + ", _isFavor: " + _isFavor + ", favor: " + favor);
        if (_isFavor != favor) {
            _isFavor = favor;
            if (favor) {
                _pendingFavorOperation = kPendingFavorAdd;
            } else {
                _pendingFavorOperation = kPendingFavorRemove;
            }
            saveToDB();

            ShuiDi.instance().getMediaManager().syncFavor();
        }
    }

    @Override
    protected void buildThumbnailFile() {
        if (0 == serverID() && 0 != _copyServerID) {
            _thumbnail = new Thumbnail(_copyServerID, thumbnailSavePath(), thumbnailSavePath());
        } else {
            _thumbnail = new Thumbnail(serverID(), thumbnailSavePath(), thumbnailCachePath());
        }
    }

    /**
     * Before a server ID exists the file is at the media ID save path; afterwards setServerID has
     * renamed it to the server-keyed cache path.
     */
    private File imageFile() {
        if (0 == serverID()) {
            return imageSaveFile();
        } else {
            return imageCacheFile();
        }
    }

    private File videoFile() {
        if (0 == serverID()) {
            return videoSaveFile();
        } else {
            return videoCacheFile();
        }
    }

    @Override
    protected void buildImageFile() {
        if (0 == serverID() && 0 != _copyServerID) {
            _image = new FileBase(IFile.FileType.kFileLargeImage, _copyServerID, imageSaveFile().getPath(), imageSaveFile().getPath());
        } else {
            _image = new FileBase(IFile.FileType.kFileLargeImage, serverID(), imageSaveFile().getPath(), imageCacheFile().getPath());
        }

        _image.registerDownloadListener(this);
    }

    @Override
    protected void buildVideoFile() {
        if (0 == serverID() && 0 != _copyServerID) {
            _video = new FileBase(IFile.FileType.kFileVideo, _copyServerID, videoSaveFile().getPath(), videoSaveFile().getPath());
        } else {
            _video = new FileBase(IFile.FileType.kFileVideo, serverID(), videoSaveFile().getPath(), videoCacheFile().getPath());
        }
    }

    /**
     * Downloads are cancelled and the file objects dropped first. An uploaded media is kept in the
     * DB with the deleted flag; a never-uploaded one is removed through its family's media
     * manager.
     */
    private void delete() {
        cancelDownloadTask();

        _isDeleted = true;
        if (0 != serverID()) {
            saveToDB();
        } else {
            ShuiDi.instance().getMediaManager().getFamilyMediaManager(_familyID).depthRemoveMedia(this);
        }
    }

    public boolean isMeAdd() {
        // True when the uploader's user ID equals the current account's number.
        return _userID == ShuiDi.instance().getAccount().getShuidiNum();
    }

    private void cancelDownloadTask() {
        // Each file object is nulled after cancelling, so the build methods must recreate it
        // before use.
        if (_thumbnail != null) {
            _thumbnail.cancelDownload();
            _thumbnail = null;
        }
        if (_image != null) {
            _image.cancelDownload();
            _image = null;
        }
        if (_video != null) {
            _video.cancelDownload();
            _video = null;
        }
    }

    /**
     * The thumbnail is always deleted at its save path, while image and video follow the
     * server-dependent location of imageFile and videoFile.
     */
    public void deleteFiles() {
        // remove files
        new File(thumbnailSavePath()).delete();
        imageFile().delete();
        videoFile().delete();
    }

    /**
     * Save paths are named by the local media ID and cache paths by the server ID; the suffix
     * tells thumbnail, image and video apart.
     */
    public String thumbnailSavePath() {
        return PathManager.instance().mediaSaveDir() + _mediaID + ".jpgt";
    }

    private String thumbnailCachePath() {
        return PathManager.instance().thumbnailCacheDir() + _serverId + ".jpgt";
    }

    public static String imageCachePathWithServerID(long serverID) {
        return PathManager.instance().cacheDir() + serverID + ".jpgi";
    }

    public static File imageCacheFileWithServerID(long serverID) {
        return new File(imageCachePathWithServerID(serverID));
    }

    public File imageSaveFile() {
        return new File(PathManager.instance().mediaSaveDir() + _mediaID + ".jpgi");
    }

    public File videoSaveFile() {
        return new File(PathManager.instance().mediaSaveDir() + _mediaID + ".mp4v");
    }

    private File imageCacheFile() {
        return imageCacheFileWithServerID(serverID());
    }

    private File videoCacheFile() {
        return new File(PathManager.instance().cacheDir() + serverID() + ".mp4v");
    }

    public void saveToDB(SQLiteDatabase db) {
        TableMedia.replace(db, _mediaID, type(), generateInfo());
    }

    public void removeFromDB(SQLiteDatabase db) {
        TableMedia.remove(db, _mediaID);
    }

    /**
     * Adds the cover image's byte length to the media size for videos; the long length is narrowed
     * by the compound assignment.
     */
    public int totalUploadSize() {
        int size = mediaSize();
        // For a video the cover image is uploaded with the media, so its size is added to the
        // media size.
        if (kVideo == type()) {
            size += imageSaveFile().length();
        }
        LogEx.d("mediaID: " + _mediaID + ", total upload size: " + size);
        return size;
    }

    /**
     * A copy counts as present because copy_media.php needs no local file.
     */
    public boolean mediaFileExistsOrIsCopy() {
        return _copyServerID > 0 ? true : type() == kPhoto ? imageSaveFile().exists() : videoSaveFile().exists();
    }

    /**
     * Measures the file matching the type: the image save file for photos, the video save file
     * otherwise. The length is cast to int.
     */
    private int fileSizeOfMedia() {
        return type() == kPhoto ? (int) imageSaveFile().length() : (int) videoSaveFile().length();
    }

    public void saveToDB() {
        String generateInfo = generateInfo();
        TableMedia.replace(ShuiDi.instance().getDB(), _mediaID, type(), generateInfo);
    }

    /**
     * Returns null while a stored upload ID has not expired, so the caller can go on with that ID.
     * Otherwise it measures and stores the current file size, then posts it to
     * create_resume_file.php.
     */
    public HttpTask resumableUploadIDTaskWithListener(HttpTask.Listener listener) {
        if (null != _uploadID && _uploadExpireTime > System.currentTimeMillis()) {
            // reuse upload id
            return null;
        } else {
            _mediaSize = fileSizeOfMedia();

            saveToDB();

            JSONObject postObj = new JSONObject();
            try {
                postObj.put("filesize", _mediaSize);
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(postObj);
            return new PostTask(ServerConfig.urlWithSuffix("create_resume_file.php"),
                    ShuiDi.instance().getHttpEngine(), false, postObj, listener);
        }
    }

    public ResumableUploader resumableUploaderWithListener(HttpTask.Listener listener) {
        // Nothing is left to send once every byte has been uploaded.
        if (_uploadOffset == _mediaSize) {
            return null;
        }

        // Sends the photo's image or the video file from the stored offset; a video's cover goes
        // separately with add_media.
        return new ResumableUploader(
                ServerConfig.uploadBlockUrl(),
                ShuiDi.instance().getHttpEngine(),
                _uploadID,
                (kPhoto == type() ? imageSaveFile() : videoSaveFile()).getPath(),
                _uploadOffset,
                listener
        );
    }

    /**
     * Registers the uploaded file with the server by upload ID, with the creation time in seconds.
     * Videos also attach the cover image as a multipart file named "cover".
     */
    public HttpTask addFileRequestWithListener(HttpTask.Listener listener) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("type", type());
            postObj.put("creation", takenTimeMillis() / 1000.0);
            postObj.put("upload_id", _uploadID);
            postObj.put("local_id", _localID);
            if (null != _groupNo) {
                postObj.put("group_no", _groupNo);
            }
            if (kVideo == type()) {
                postObj.put("duration", _duration);
            }
            if (_screenOrientation != 0) {
                postObj.put(kScreenOrientation, _screenOrientation);
            }
            postObj.put(kFamilyID, _familyID);
            postObj.put("g", generateMemberAndGroupInfos());
            postObj.put("ftype", fileSuffix);
        } catch (JSONException e) {
        }

        ArrayList<HttpEngine.UploadFile> files = new ArrayList<>();
        if (kVideo == type()) {
            files.add(new HttpEngine.UploadFile(imageSaveFile(), "cover"));
        }
        ServerConfig.fillHeaderInfo(postObj);

        return new UploadTask(ServerConfig.urlWithSuffix("add_media.php"),
                ShuiDi.instance().getHttpEngine(),
                files, postObj, listener);
    }

    /**
     * Creates the media on the server from the copy source's server ID; no file is sent.
     */
    public HttpTask copyFileRequestWithListener(HttpTask.Listener listener) {
        JSONObject postObj = new JSONObject();
        try {
            postObj.put("type", type());
            postObj.put("creation", takenTimeMillis() / 1000.0);
            postObj.put("copy_server_id", _copyServerID);
            postObj.put("local_id", _localID);
            if (kVideo == type()) {
                postObj.put("duration", _duration);
            }
            if (_screenOrientation != 0) {
                postObj.put(kScreenOrientation, _screenOrientation);
            }
            postObj.put(kFamilyID, _familyID);
            postObj.put("g", generateMemberAndGroupInfos());
            postObj.put("ftype", fileSuffix);
        } catch (JSONException e) {
        }

        ServerConfig.fillHeaderInfo(postObj);

        return new PostTask(ServerConfig.urlWithSuffix("copy_media.php"),
                ShuiDi.instance().getHttpEngine(),
                false, postObj, listener);
    }

    /**
     * Sends only child IDs and server group IDs; entries whose group is not on the server go out
     * with gno 0 unless canUpload filled them first.
     */
    private JSONArray generateMemberAndGroupInfos() {
        JSONArray array = new JSONArray();
        for (ChildAndGroupInfo c : _childs) {
            JSONObject object = new JSONObject();
            try {
                object.put("cid", c.childId);
                object.put("gno", c.groupServerId);
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    /**
     * The expiry arrives in seconds and is stored as an absolute time; for example, 3600 gives now
     * plus 3,600,000 ms. The offset restarts at 0 for the new upload ID.
     */
    public void setUploadInfo(String uploadID, int uploadExpire, int blockSize) {
        _uploadID = uploadID;
        _uploadExpireTime = System.currentTimeMillis() + (uploadExpire * 1000L);
        _uploadOffset = 0;
        _uploadBlockSize = blockSize;

        saveToDB();
    }

    public void setUploadOffset(int offset) {
        _uploadOffset = offset;

        saveToDB();
    }

    public void clearUploadInfo() {
        _uploadID = null;

        saveToDB();
    }

    public void clearCopyServerID() {
        _copyServerID = 0;
        saveToDB();
    }

    /**
     * Ignored for deleted media. _serverId must be set before the cache paths are built, since
     * they are named by it. The thumbnail is copied and its original removed at exit; image and
     * video are renamed, and any built file objects are pointed at the new paths.
     */
    public void setServerID(long serverID) {
        if (_isDeleted) {
            return;
        }

        _serverId = serverID;
        _copyServerID = 0;

        saveToDB();

        File oldThumbFile = new File(thumbnailSavePath());
        File newThumbFile = new File(thumbnailCachePath());
        if (FileEx.CopyFile(oldThumbFile, newThumbFile)) {
            oldThumbFile.deleteOnExit();
        }

        imageSaveFile().renameTo(imageCacheFile());
        videoSaveFile().renameTo(videoCacheFile());
        if (_image != null) {
            _image.setInfo(serverID(), imageSaveFile().getPath(), imageCacheFile().getPath());
        }
        if (_video != null) {
            _video.setInfo(serverID(), videoSaveFile().getPath(), videoCacheFile().getPath());
        }
    }

    /**
     * A size of 0 means not yet known, so the file is measured on first use and kept.
     */
    public int mediaSize() {
        if (_mediaSize == 0) {
            _mediaSize = fileSizeOfMedia();
        }
        return _mediaSize;
    }

    public int uploadBlockSize() {
        return _uploadBlockSize;
    }

    public void setScreenOrientation(short orientation) {
        _screenOrientation = orientation;
    }

    public void setTakenTimeMillis(long millis) {
        // only the day changes, the time of day is kept
        long oldDate = TimeUtil.dayBeginningOf(takenTimeMillis());
        long newDate = TimeUtil.dayBeginningOf(millis);
        if (oldDate != newDate) {
            _takeTime = takenTimeMillis() - oldDate + newDate;
            // Only media already on the server need the change uploaded; parseServerInfo then
            // keeps this local value.
            if (serverID() > 0) {
                _needUploadModify = true;
            }
            saveToDB();
        }
    }

    public boolean isDeleted() {
        return _isDeleted;
    }

    /**
     * Removing the last child deletes the media itself; the loop breaks at once after removing.
     */
    public void removeFromChild(long childId) {
        for (ChildAndGroupInfo c : _childs) {
            if (c.childId == childId) {
                _childs.remove(c);

                if (_childs.isEmpty()) {
                    delete();
                } else {
                    saveToDB();
                }
                break;
            }
        }
    }

    /**
     * For a child that already has an entry, the group IDs are replaced even if the new server ID
     * is 0; otherwise a new entry is inserted. The media is saved either way.
     */
    public void copyToMember(MediaGroupInfo mgInfo) {
        long cid = mgInfo.childInfo.childId();
        for (ChildAndGroupInfo c : _childs) {
            if (c.childId == cid) {
                c.groupServerId = mgInfo.serverId;
                c.groupLocalId = mgInfo.localId;

                saveToDB();
                return;
            }
        }
        ChildAndGroupInfo c = new ChildAndGroupInfo(mgInfo);
        insertChildAndGroup(c);

        saveToDB();
    }

    public boolean belongToChild(long childId) {
        for (ChildAndGroupInfo c : _childs) {
            if (childId == c.childId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Orders ascending by taken time, then by media ID, and returns 0 only when both are equal.
     */
    public static Comparator<IMedia> comparator() {
        return new Comparator<IMedia>() {
            @Override
            public int compare(IMedia lhs, IMedia rhs) {
                return rhs.takenTimeMillis() < lhs.takenTimeMillis() ? 1 :
                        rhs.takenTimeMillis() == lhs.takenTimeMillis() ? (rhs.mediaID() < lhs.mediaID() ? 1 :
                                rhs.mediaID() <= lhs.mediaID() ? 0 : -1) : -1;
            }
        };
    }

    /**
     * Applies a favor state reported by the server.
     * @return true if the favor state changed or a pending local operation was confirmed
     */
    public boolean serverSetFavor(boolean favor) {
        // With no pending operation the server's value is adopted. With one pending, only a
        // matching server value confirms and clears it; a contrary value returns false and leaves
        // the local state waiting. For example, with kPendingFavorAdd pending, favor true clears
        // it and favor false changes nothing.
        if (kPendingFavorNone == _pendingFavorOperation) {
            if (_isFavor != favor) {
                LogEx.i("server notify other set favor to: " + favor);
                _isFavor = favor;
                return true;
            }
        } else if ((favor && kPendingFavorAdd == _pendingFavorOperation)
                || (!favor && kPendingFavorRemove == _pendingFavorOperation)) {
            LogEx.i("server feedback me set favor to: " + favor);
            _pendingFavorOperation = kPendingFavorNone;
            return true;
        }
        return false;
    }
}
