/*
 * Serializable record for one local photo or video: file name, path and sizes, paths of compressed
 * image and thumbnail files, server id, upload state, group id and a selected flag.
 * UploadMediaAdapter toggles the selected flag when items are tapped. The natural ordering reads
 * each file's last-modified time from disk on every comparison. Sorting therefore touches the
 * filesystem once per compare, and the order depends on which files exist at that moment.
 */
package cn.bridaren.shuidi.bean.resource;

import java.io.File;
import java.io.Serializable;

/**
 * description: 上传照片和视频的信息
 */
public class MediaResource implements Serializable, Comparable<MediaResource> {
    private long serverId;//serverId
    private boolean uploadState = false;//是否上传了
    private String local_fileName;//不含路径的文件名
    private String local_filePath;//文件路径
    private String compressOriginImagePath;//上传的压缩好的图片地址
    private String compressThumbnailPath;//上传的压缩好的缩略图地址
    private String date;
    private long local_fileSize;//文件大小
    private long local_thumb_fileSize;//缩略图文件大小
    /**
     * A plain int; this class fixes no set of values for it.
     */
    private int type;
    private long groupId;
    private int screenOrientation;
    private long time;
    /**
     * Not used by compareTo. Selection handlers flip it per item, and it is serialized with the
     * other fields.
     */
    private boolean selected;

    public String getCompressOriginImagePath() {
        return compressOriginImagePath;
    }

    public String getCompressThumbnailPath() {
        return compressThumbnailPath;
    }

    public void setCompressOriginImagePath(String compressOriginImagePath) {
        this.compressOriginImagePath = compressOriginImagePath;
    }

    public void setCompressThumbnailPath(String compressThumbnailPath) {
        this.compressThumbnailPath = compressThumbnailPath;
    }

    public String getDate() {
        return date;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getLocal_fileName() {
        return local_fileName;
    }

    public String getLocal_filePath() {
        return local_filePath;
    }

    public long getLocal_fileSize() {
        return local_fileSize;
    }

    public long getLocal_thumb_fileSize() {
        return local_thumb_fileSize;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public long getServerId() {
        return serverId;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isUploadState() {
        return uploadState;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setLocal_fileName(String local_fileName) {
        this.local_fileName = local_fileName;
    }

    public void setLocal_filePath(String local_filePath) {
        this.local_filePath = local_filePath;
    }

    public void setLocal_fileSize(long local_fileSize) {
        this.local_fileSize = local_fileSize;
    }

    public void setLocal_thumb_fileSize(long local_thumb_fileSize) {
        this.local_thumb_fileSize = local_thumb_fileSize;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUploadState(boolean uploadState) {
        this.uploadState = uploadState;
    }

    // newest file first
    @Override
    public int compareTo(MediaResource another) {
        // File objects are built from the stored paths. lastModified returns 0 for a missing or
        // unreadable file, so in this newest-first order such files sort after every existing one.
        File thisFile = new File(getLocal_filePath());
        File anotherFile = new File(another.getLocal_filePath());
        // Worked example: this at 2000 ms and another at 1000 ms gives Long.compare(1000, 2000) =
        // -1, which places this first.
        long thisTime = thisFile.lastModified();
        long anotherTime = anotherFile.lastModified();
        // Equal timestamps compare as 0; a null path throws
        // NullPointerException.
        return Long.compare(anotherTime, thisTime);
    }
}
