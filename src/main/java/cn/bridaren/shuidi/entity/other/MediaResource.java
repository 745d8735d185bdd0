/*
 * Describes one local image or video and orders such items newest first by file modification time.
 * setLocalID(List) derives localID from local_filePath and local_fileSize through
 * CommonUtils.genLocalID, and marks the item imported when that id is already in the given list,
 * so path and size must be set first. The remaining fields carry sizes, group and server ids,
 * compressed paths, display flags and server values. compareTo reads the files on disk on every
 * call.
 */
package cn.bridaren.shuidi.entity.other;

import android.support.annotation.NonNull;

import cn.bridaren.shuidi.utils.CommonUtils;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class MediaResource implements Comparable<MediaResource>, Serializable {
    /**
     * NOTE：这里的变量为构建分组设置
     */
    //媒体资源为视频（0：图片/1：视频）
    private int type;
    //媒体资源文件名
    private String local_fileName;
    //媒体资源文件路径
    private String local_filePath;
    //媒体资源文件大小
    private long local_fileSize;
    //缩略图文件大小
    private long local_thumb_fileSize;

    //信息分组创建的时间 日级时间戳
    private long time;
    //媒体资源的唯一id
    private long serverId;
    //上一次上传媒体资源Id
    private long groupId;
    //压缩后的文件地址
    private String compressThumbnailPath;
    private String compressOriginImagePath;
    //用于图片的查看
    private boolean selected = false;
    /**
     * Written by setLocalID(List) on every call and by setImported; setLocalID(String) leaves it
     * unchanged.
     */
    private boolean imported = false;
    private String localID;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public long getLocal_thumb_fileSize() {
        return local_thumb_fileSize;
    }

    public void setLocal_thumb_fileSize(long local_thumb_fileSize) {
        this.local_thumb_fileSize = local_thumb_fileSize;
    }

    /**
     * Starts false and changes only through setUploadState.
     */
    private boolean uploadState = false;

    public boolean isUploadState() {
        return uploadState;
    }

    public void setUploadState(boolean uploadState) {
        this.uploadState = uploadState;
    }

    public String getCompressThumbnailPath() {
        return compressThumbnailPath;
    }

    public void setCompressThumbnailPath(String compressThumbnailPath) {
        this.compressThumbnailPath = compressThumbnailPath;
    }

    public String getCompressOriginImagePath() {
        return compressOriginImagePath;
    }

    public void setCompressOriginImagePath(String compressOriginImagePath) {
        this.compressOriginImagePath = compressOriginImagePath;
    }

    /**
     * 屏幕方向（0：竖屏/1：横屏）
     */
    private int screenOrientation;

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * NOTE：这里的变量为服务器需要字段
     */
    private String date;
    //老的媒体资源文件大小，多用于视频大小的展示
    private long oldfileSize;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLocal_fileName() {
        return local_fileName;
    }

    public void setLocal_fileName(String local_fileName) {
        this.local_fileName = local_fileName;
    }

    public String getLocal_filePath() {
        return local_filePath;
    }

    public void setLocal_filePath(String local_filePath) {
        this.local_filePath = local_filePath;
    }

    public long getLocal_fileSize() {
        return local_fileSize;
    }

    public void setLocal_fileSize(long local_fileSize) {
        this.local_fileSize = local_fileSize;
    }

    public long getOldfileSize() {
        return oldfileSize;
    }

    public void setOldfileSize(long oldfileSize) {
        this.oldfileSize = oldfileSize;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLocalID() {
        return localID;
    }

    /**
     * The id is regenerated from the current path and size, so calling this before they are set
     * derives it from null or 0. A list that already holds the id gives true; a null list, or one
     * without the id, gives false.
     */
    public void setLocalID(List<String> uploadinq_localid) {
        this.localID = CommonUtils.genLocalID(local_filePath, local_fileSize);
        if ((uploadinq_localid != null) && uploadinq_localid.contains(localID)) {
            imported = true;
        } else {
            imported = false;
        }
    }

    /**
     * Stores the id as given without checking any list, so imported keeps whatever value it had
     * before.
     */
    public void setLocalID(String localId){
        this.localID = localId;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    @Override
    public int compareTo(@NonNull MediaResource another) {
        int ret = 0;
        if (this == null && another == null) {
            return ret;
        }
        if (this == null) {
            return -1;
        }
        if (another == null) {
            return 1;
        }
        // new File throws NullPointerException on a null path, so every item's local_filePath must
        // be set before sorting.
        File me_file = new File(this.getLocal_filePath());
        File o_file = new File(another.getLocal_filePath());

        // The larger lastModified sorts first: files at 2000 and 1000 ms give -1, which puts the
        // newer file ahead. lastModified returns 0 for a missing file, so missing files sort last
        // and tie with each other.
        if (me_file.lastModified() > o_file.lastModified()) {
            ret = -1;
        } else if (me_file.lastModified() == o_file.lastModified()) {
            ret = 0;
        } else {
            ret = 1;
        }
        return ret;
    }
}
