/*
 * Represents a weight record made on this device and mirrored into the local weight table through
 * TableWeight. dbID stays -1 until saveToDB inserts the row and keeps the returned id. After that,
 * updateByDBID writes back changes made through updateInfo. creator() shows a parent label in
 * place of the stored name when the user's father or mother made the record for their own child.
 */
package cn.bridaren.shuidi.background.data.weight;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.relationship.family.Family;

public class WeightOfMine extends IWeight{
    /**
     * Each constant carries the int stored in the database column, so these codes must stay
     * stable.
     */
    public enum UploadStatus {
        kYes(0), kNo(1), kRemove(2), kNone(3);

        private int value;

        UploadStatus(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * Unknown codes fall back to kNone; for example, valueOf(5) checks all four constants,
         * finds no match and returns kNone.
         */
        public static UploadStatus valueOf(int value) {
            for (UploadStatus item : UploadStatus.values()) {
                if (item.toInt() == value) {
                    return item;
                }
            }
            return kNone;
        }
    }


    /**
     * -1 means the record is not yet inserted; saveToDB and updateByDBID both test against it.
     */
    private long dbID = -1;
    private UploadStatus uploadStatus = UploadStatus.kNo;

    @Override
    public String creator() {
        // Father is checked before mother; a creatorId that matches neither, or a missing parent,
        // keeps the stored name.
        Family.FamilyMember father = ShuiDi.instance().getMyFamilyImp().father();
        String result;
        if (father == null || father.id() != creatorId) {
            Family.FamilyMember mother =  ShuiDi.instance().getMyFamilyImp().mother();
            if (mother == null || mother.id() != creatorId) {
                result = creator;
            } else {
                // A child that childWithId does not find keeps the stored name.
                result = ShuiDi.instance().getChildManager().childWithId(childId) != null
                        && ShuiDi.instance().getChildManager().childWithId(childId).isMyChild() ? "妈妈" : creator;
            }
        } else {
            // The label is used only when the child is found and isMyChild is true.
            result = ShuiDi.instance().getChildManager().childWithId(childId) != null
                    && ShuiDi.instance().getChildManager().childWithId(childId).isMyChild() ? "爸爸" : creator;
        }
        return result;
    }

    public WeightOfMine(long dbID, long srcId, long childId, long createTime, float weight, long age, int uploadStatus, String creator, long creatorId) {
        this.dbID = dbID;
        this.srcId = srcId;
        this.childId = childId;
        this.createTime = createTime;
        this.weight = weight;
        this.age = age;
        this.creator = creator;
        this.creatorId = creatorId;
        this.uploadStatus = UploadStatus.valueOf(uploadStatus);
    }

    /**
     * Unlike the constructor, this leaves creator and creatorId unchanged.
     */
    public void updateInfo(long dbID, long srcId, long childId, long createTime, float weight, long age, int uploadStatus) {
        this.dbID = dbID;
        this.srcId = srcId;
        this.childId = childId;
        this.createTime = createTime;
        this.weight = weight;
        this.age = age;
        this.uploadStatus = UploadStatus.valueOf(uploadStatus);
    }

    public void saveToDB() {
        // Guarded so that calling it twice inserts only one row.
        if (-1 == dbID) {
            dbID = TableWeight.insert(ShuiDi.instance().getDB(),
                    srcId, childId, createTime, weight, age, uploadStatus.toInt(), creator, creatorId);
        }
    }

    public void updateByDBID() {
        // Does nothing for a record that was never inserted, so saveToDB must run first.
        if (-1 != dbID) {
            TableWeight.updateByDBID(ShuiDi.instance().getDB(),
                    dbID, srcId, childId, createTime, weight, age, uploadStatus.toInt());
        }
    }

    public long dbID() {
        return dbID;
    }

    public UploadStatus uploadStatus() {
        return uploadStatus;
    }


}
