/*
 * Maps family-member relation codes stored as integers to enum constants and to localized display
 * names. valueOf(int) turns a stored code back into a constant, and toName resolves a constant to
 * a string resource through the supplied Context.
 */
package cn.bridaren.shuidi.entity.other;

import android.content.Context;

import cn.bridaren.shuidi.R;

public enum MemberType {
    kOther(-1),
    kChild(0),
    kFather(1),
    kMother(2),
    kGrandPa(3),
    kGrandMa(4),
    kMaternalGrandPa(5),
    kMaternalGrandMa(6);
    private int value;

    MemberType(int value) {
        this.value = value;
    }

    public int toInt() {
        return value;
    }

    /**
     * Linear scan over values(). Any code with no match, such as 7 or -5, yields kOther rather
     * than null.
     */
    public static MemberType valueOf(int v) {
        for (MemberType t : values()) {
            if (t.toInt() == v) return t;
        }
        return kOther;
    }

    /**
     * kOther falls to the default branch and shows the familyfriend string. A non-null Context is
     * needed to read the string resources.
     */
    public String toName(Context context) {
        String result;
        switch (this) {
            case kChild:
                result = context.getString(R.string.baby);
                break;
            case kFather:
                result = context.getString(R.string.dad);
                break;
            case kMother:
                result = context.getString(R.string.mom);
                break;
            case kGrandPa:
                result = context.getString(R.string.grandfather);
                break;
            case kGrandMa:
                result = context.getString(R.string.grandmother);
                break;
            case kMaternalGrandPa:
                result = context.getString(R.string.maternal_grandfather);
                break;
            case kMaternalGrandMa:
                result = context.getString(R.string.maternal_grandmother);
                break;
            default:
                result = context.getString(R.string.familyfriend);
                break;
        }
        return result;
    }
}
