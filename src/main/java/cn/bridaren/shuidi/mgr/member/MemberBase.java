/*
 * Holds a member's record id, user id and nickname, set in the constructor and read through
 * getters, and defines two enums that map numeric relation codes to constants and display labels.
 * Each enum's valueOf(int) scans values() and falls back to kOther for unknown codes. Each
 * toString() reads a localized string through the application instance, so it can only run once
 * that instance exists. The enums use separate code ranges: 0 to 2 for child and parents, 3 to 6
 * for grandparents, with -1 as "other" in both.
 */
package cn.bridaren.shuidi.mgr.member;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseApplication;

/**
 * 成员的基础信息：用户ID、昵称
 */
public class MemberBase {
    /**
     * Package-private, so classes in this package can read or change these directly as well as
     * through the getters.
     */
    long userId;
    long id;
    String nickname;//昵称

    /**
     * The argument order is id then userId, the reverse of the field order; both are long, so
     * swapping them at a call site still compiles.
     */
    public MemberBase(long id, long userId, String nickname){
        this.id = id;
        this.nickname = nickname;
        this.userId = userId;
    }

    public long getId(){
        return id;
    }

    public String getNickname(){
        return nickname;
    }

    public long getUserId() {
        return userId;
    }

    //家庭成员：孩子、爸爸、妈妈
    public enum FamilyMemberType {
        kOther(-1),
        kChild(0),
        kFather(1),
        kMother(2),
        ;
        private int value;

        FamilyMemberType(int v) {
            value = v;
        }

        public static FamilyMemberType valueOf(int v) {
            // A code with no match, such as 3, which belongs to FamilyFriendType, comes back as
            // kOther.
            FamilyMemberType fmt = kOther;
            FamilyMemberType[] fmts = FamilyMemberType.values();
            for (FamilyMemberType f : fmts) {
                if (f.toInt() == v) {
                    fmt = f;
                    break;
                }
            }
            return fmt;
        }

        public int toInt() {
            return value;
        }

        @Override
        public String toString() {
            // This generic family label is what kOther returns, since no case below handles it.
            String s = BaseApplication.getInstances().getString(R.string.family);
            switch (this) {
                case kChild:
                    s = BaseApplication.getInstances().getString(R.string.baby);
                    break;
                case kFather:
                    s = BaseApplication.getInstances().getString(R.string.dad);
                    break;
                case kMother:
                    s = BaseApplication.getInstances().getString(R.string.mom);
                    break;
            }
            return s;
        }
    }

    //家庭关系类型
    public enum FamilyFriendType {
        kOther(-1),
        kGrandPa(3),
        kGrandMa(4),
        kMaternalGrandPa(5),
        kMaternalGrandMa(6);
        private int value;

        FamilyFriendType(int v) {
            value = v;
        }

        public static FamilyFriendType valueOf(int v) {
            // A parent code such as 1 maps to kOther here, not to a FamilyMemberType constant.
            FamilyFriendType fft = kOther;
            FamilyFriendType[] ffts = FamilyFriendType.values();
            for (FamilyFriendType f : ffts) {
                if (f.toInt() == v) {
                    fft = f;
                    break;
                }
            }
            return fft;
        }

        public int toInt() {
            return value;
        }

        @Override
        public String toString() {
            // kOther again keeps this default label, because the switch has no case for it.
            String s = BaseApplication.getInstances().getString(R.string.family);
            switch (this) {
                case kGrandPa:
                    s = BaseApplication.getInstances().getString(R.string.grandfather);
                    break;
                case kGrandMa:
                    s = BaseApplication.getInstances().getString(R.string.grandmother);
                    break;
                case kMaternalGrandPa:
                    s = BaseApplication.getInstances().getString(R.string.maternal_grandfather);
                    break;
                case kMaternalGrandMa:
                    s = BaseApplication.getInstances().getString(R.string.maternal_grandmother);
                    break;
            }
            return s;
        }
    }
}
