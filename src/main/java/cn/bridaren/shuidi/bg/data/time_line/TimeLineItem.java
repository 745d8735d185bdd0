/*
 * A timeline entry that wraps exactly one kind of record, chosen by the constructor used, which
 * also fixes its Type. getTime dispatches on that Type to the wrapped object's time, or to the
 * relation's birthday for a birthday card. compareTo orders entries by that time with the newest
 * first, breaking ties by type code and then by hash code.
 */
package cn.bridaren.shuidi.bg.data.time_line;

import cn.bridaren.shuidi.bg.data.media.group.MediaGroup;
import cn.bridaren.shuidi.bg.data.height.HeightRecord;
import cn.bridaren.shuidi.bg.data.record.BabyRecord;
import cn.bridaren.shuidi.bg.data.sound_record.SoundRecord;
import cn.bridaren.shuidi.bg.data.weight.WeightRecord;
import cn.bridaren.shuidi.bg.relationship.member.Relation;

public class TimeLineItem {
    public enum Type {
        /**
         * At equal times compareTo uses these codes as the order: kGroupMedia (-1) comes before
         * kRecord (2), and so on up to kBirthDayCard (6). No constructor sets kUnKnow; it is only
         * valueOf's fallback.
         */
        kUnKnow(-2), kGroupMedia(-1), kRecord(2), kHeight(3), kWeight(4), kSoundRecord(5), kBirthDayCard(6);
        private int value = 0;

        private Type(int value) {
            this.value = value;
        }

        public static Type valueOf(int value) { // 手写的从int到enum的转换函数
            for (Type s : values()) {
                if (s.toInt() == value)
                    return s;
            }
            return kUnKnow;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Only the field that matches type is set and the others stay null, so code reading one of
     * them must check the type first.
     */
    protected MediaGroup mediaGroup;
    protected BabyRecord record;
    protected HeightRecord height;
    protected WeightRecord weight;
    protected SoundRecord soundRecord;
    private Type type;
    private Relation relation;

    protected TimeLineItem(MediaGroup group, Relation relation) {
        mediaGroup = group;
        type = Type.kGroupMedia;
        this.relation = relation;
    }

    protected TimeLineItem(HeightRecord heightRecord, Relation relation) {
        height = heightRecord;
        type = Type.kHeight;
        this.relation = relation;
    }

    protected TimeLineItem(BabyRecord record, Relation relation) {
        this.record = record;
        type = Type.kRecord;
        this.relation = relation;
    }

    protected TimeLineItem(SoundRecord soundRecord, Relation relation) {
        this.soundRecord = soundRecord;
        type = Type.kSoundRecord;
        this.relation = relation;
    }

    protected TimeLineItem(WeightRecord weightRecord, Relation relation) {
        weight = weightRecord;
        type = Type.kWeight;
        this.relation = relation;
    }

    /**
     * A birthday card holds no record; its time comes from relation, so relation must not be null
     * here.
     */
    protected TimeLineItem(Relation relation) {
        type = Type.kBirthDayCard;
        this.relation = relation;
    }

    /**
     * Returns -1 when this entry is later, so a sort puts the newest first; for example, times 200
     * and 100 give -1. At equal times the smaller type code goes first, and at equal types hash
     * codes decide. No branch returns 0.
     */
    public int compareTo(TimeLineItem item) {
        int ret = -1;
        long ta = getTime();
        long tb = item.getTime();
        if (ta > tb)
            ret = -1;
        else if (tb > ta)
            ret = 1;
        else {
            TimeLineItem.Type ta1 = getType();
            TimeLineItem.Type tb1 = item.getType();
            if (ta1.toInt() > tb1.toInt()) ret = 1;
            else if (ta1.toInt() < tb1.toInt()) ret = -1;
            else
                ret = hashCode() > item.hashCode() ? 1 : -1;
        }
        return ret;
    }

    public Type getType() {
        return type;
    }

    /**
     * Any type not tested here, including kRecord, reads the time from record.
     */
    public long getTime() {
        long ret = 0l;

        if (getType() == Type.kGroupMedia) {
            ret = mediaGroup.getTime();
        } else if (getType() == Type.kSoundRecord) {
            ret = soundRecord.getTime();
        } else if (getType() == Type.kHeight) {
            ret = height.getTime();
        } else if (getType() == Type.kWeight) {
            ret = weight.getTime();
        } else if (getType() == Type.kBirthDayCard) {
            ret = relation.getBirthday();
        } else {
            ret = record.getTime();
        }
        return ret;
    }
}
