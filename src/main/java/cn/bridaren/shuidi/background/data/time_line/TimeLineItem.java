/*
 * Holds one timeline entry. Each constructor stores exactly one source (a record, media group,
 * sound record, height or weight, or nothing for the birthday card), along with the child and a
 * matching Type. Only the field for that type is set, so the getters for the other kinds return
 * null. time() picks a timestamp according to the type, and compareItem orders entries by that
 * time, then by type value, then by hash code.
 */
package cn.bridaren.shuidi.background.data.time_line;

import cn.bridaren.shuidi.background.data.height.IHeight;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.background.data.sound_record.ISoundRecord;
import cn.bridaren.shuidi.background.data.weight.IWeight;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;

public class TimeLineItem {
    /**
     * Each kind carries an int value that orders items with equal times, lower value first, and
     * that valueOf(int) maps back to a kind.
     */
    public enum Type {
        kUnKnow(-2),
        kGroupMedia(-1),
        kRecord(2),
        kHeight(3),
        kWeight(4),
        kSoundRecord(5),
        kBirthDayCard(6);

        private int value;
        Type(int v) { value = v; }
        public int toInt() { return value; }

        public static Type valueOf(int value) {
            for (Type type : values()) {
                if (type.toInt() == value) {
                    return type;
                }
            }
            // Any int matching no constant maps to kUnKnow. No constructor here produces that
            // type.
            return kUnKnow;
        }
    }

    protected TimeLineItem(IRecord record, ChildInfo child) {
        this.record = record;
        type = Type.kRecord;
        this.child = child;
    }

    protected TimeLineItem(MediaGroup group, ChildInfo child) {
        this.mediaGroup = group;
        type = Type.kGroupMedia;
        this.child = child;
    }

    protected TimeLineItem(ISoundRecord soundRecord, ChildInfo child) {
        this.soundRecord = soundRecord;
        type = Type.kSoundRecord;
        this.child = child;
    }

    protected TimeLineItem(IHeight h, ChildInfo child) {
        height = h;
        type = Type.kHeight;
        this.child = child;
    }

    protected TimeLineItem(IWeight w, ChildInfo child) {
        weight = w;
        type = Type.kWeight;
        this.child = child;
    }

    protected TimeLineItem(ChildInfo child) {
        type = Type.kBirthDayCard;
        this.child = child;
    }

    public Type type() {
        return type;
    }

    public IRecord getRecord() {
        return record;
    }

    public MediaGroup getMedias() {
        return mediaGroup;
    }

    public ISoundRecord getSoundRecord() {
        return soundRecord;
    }

    public IHeight getHeight() { return height; }

    public IWeight getWeight() { return weight; }

    public long time() {
        // Heights and weights use age() rather than a creation time. kRecord, and any type not
        // listed, falls through to record.getCreateTime().
        return type() == Type.kGroupMedia ? mediaGroup.time()
                : type() == Type.kSoundRecord ? soundRecord.createTime()
                : type() == Type.kHeight ? height.age()
                : type() == Type.kWeight ? weight.age()
                : type() == Type.kBirthDayCard ? child.birthTime()
                : record.getCreateTime();
    }

    /**
     * Never returns 0. With equal times of 100, a kHeight item (3) compared with a kRecord item
     * (2) returns 1, so the record sorts first. Two items with the same time and type are ordered
     * by hashCode.
     */
    public int compareItem(TimeLineItem otherItem) {
        long timeThis = time();
        long timeOther = otherItem.time();

        // newer items come first
        if (timeThis > timeOther) {
            return -1;
        }

        if (timeOther > timeThis) {
            return 1;
        }
        // when time equal, compare type
        Type typeThis = type();
        Type typeOther = otherItem.type();
        if (typeThis.toInt() > typeOther.toInt()) {
            return 1;
        }

        // By this point typeThis is not greater than typeOther, so this condition holds only when
        // the two types are equal.
        if (typeThis.toInt() >= typeOther.toInt()) {
            // compare hash codes when type still equal
            return hashCode() > otherItem.hashCode() ? 1 : -1;
        }
        return -1;
    }

    public ChildInfo child() {
        return child;
    }

    private Type type;
    protected MediaGroup mediaGroup;
    protected ISoundRecord soundRecord;
    protected IRecord record;
    protected IHeight height;
    protected IWeight weight;
    private ChildInfo child;
}
