/*
 * Holds one of the user's own height measurements together with its local database row id and
 * upload state. The constructor and update fill the inherited HeightRecord fields from stored
 * values. upload writes them back through HeightDatabase, but only once a row id is known.
 */
package cn.bridaren.shuidi.bg.data.height;

import cn.bridaren.shuidi.app.ShuiDi;

public class HeightOfMine extends HeightRecord {
    /**
     * -1 means no database row yet, and upload does nothing while it stays -1.
     */
    private long heightId = -1;
    private UploadStatus uploadStatus = UploadStatus.kNo;

    public HeightOfMine(long dbId, long userId, long measureTime, long createTime, float height, long babyId, int uploadStatusValue, String picPath, long cid) {
        heightId = dbId;
        this.userId = userId;
        this.measureTime = measureTime;
        this.createTime = createTime;
        this.height = height;
        this.babyId = babyId;
        this.picPath = picPath;
        this.cid = cid;
        // A stored status number that matches no constant becomes kNone instead of failing.
        uploadStatus = UploadStatus.valueOf(uploadStatusValue);
    }

    /**
     * Unlike the constructor, this leaves picPath and cid as they were.
     */
    public void update(long dbId, long userId, long measureTime, long createTime, float height, long babyId, int uploadStatusValue) {
        heightId = dbId;
        this.userId = userId;
        this.measureTime = measureTime;
        this.createTime = createTime;
        this.height = height;
        this.babyId = babyId;
        uploadStatus = UploadStatus.valueOf(uploadStatusValue);
    }

    public void upload() {
        // The -1 check keeps upload from writing before a row exists.
        if (-1 != heightId) {
            HeightDatabase.update(ShuiDi.getApplication().getDatabase(), heightId, userId, measureTime, createTime, height, babyId, uploadStatus.toInt());
        }
    }

    public long getHeightId() {
        return heightId;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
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
         * Linear search over the four constants. For example, 1 gives kNo, while 7 matches none
         * and gives kNone.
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
