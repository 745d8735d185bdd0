/*
 * A weight record that also carries a server id and an upload state. The constructor and update
 * take that state as an int code and convert it with valueOf. upload writes the fields to the
 * database through WeightRecordStore.
 */
package cn.bridaren.shuidi.bg.data.weight;

import cn.bridaren.shuidi.app.ShuiDi;

public class WeightOfMine extends WeightRecord {
    public enum UploadStatus {
        kYes(0), kNo(1), kRemove(2), kNone(3);
        private int value = 0;

        private UploadStatus(int value) {
            this.value = value;
        }

        /**
         * Any code outside 0 to 3 becomes kNone.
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
     * -1 means no server id; upload does nothing while it holds -1.
     */
    private long serverId = -1;
    private UploadStatus uploadStatus = UploadStatus.kNo;

    public WeightOfMine(long sId, long familyId, long childId, long time, float weight, long createTime, int uploadStatus, String note, long localId) {
        this.serverId = sId;
        this.familyId = familyId;
        this.childId = childId;
        this.time = time;
        this.weight = weight;
        this.createTime = createTime;
        this.note = note;
        this.localId = localId;
        this.uploadStatus = UploadStatus.valueOf(uploadStatus);
    }

    /**
     * Unlike the constructor, this leaves note and localId unchanged.
     */
    public void update(long sId, long familyId, long childId, long time, float weight, long createTime, int uploadStatus) {
        this.serverId = sId;
        this.familyId = familyId;
        this.childId = childId;
        this.time = time;
        this.weight = weight;
        this.createTime = createTime;
        this.uploadStatus = UploadStatus.valueOf(uploadStatus);
    }

    /**
     * note and localId are not passed to save, so only the other fields reach the database here.
     */
    public void upload() {
        if (-1 != serverId)
            WeightRecordStore.save(ShuiDi.getApplication().getDatabase(), serverId, familyId, childId, time, weight, createTime, uploadStatus.toInt());
    }

    public long getServerId() {
        return serverId;
    }

    public UploadStatus getUploadStatus() {
        return uploadStatus;
    }
}
