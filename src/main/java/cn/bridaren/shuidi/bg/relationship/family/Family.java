/*
 * Describes a family: an interface that gives its id and its members by index, plain holders for a
 * member or a friend with family id, user id and nickname, and two enums of roles. Each enum maps
 * fixed int codes both ways and turns a role into a localized label from the app's string
 * resources. Member codes run from -1 to 2 and friend codes are -1 and 3 to 6, so kOther is the
 * only code the two enums share.
 */
package cn.bridaren.shuidi.bg.relationship.family;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.relationship.member.RelationMember;

public interface Family {
    long getId();
    int getMemberCount();
    RelationMember getMember (int index);

    /**
     * Classes nested in an interface are implicitly public and static, so a Member can be created
     * without a Family. Its fields are package-private and have no getters.
     */
    class Member {
        long familyId;
        long userId;
        String nickname;

        public Member(long userId, long familyId, String nickname) {
            this.userId = userId;
            this.nickname = nickname;
            this.familyId = familyId;
        }
    }

    class FamilyMember extends Member {
        FamilyMemberType memberType;

        public FamilyMember(long userId, long familyId, String nickname, FamilyMemberType memberType) {
            super(userId, familyId, nickname);
            this.memberType = memberType;
        }
    }

    class FamilyFriend extends Member {
        /**
         * friendTypeValue is stored as given alongside friendType; nothing here derives one from
         * the other.
         */
        private FamilyFriendType friendType;
        int friendTypeValue;

        public FamilyFriend(long userId, long familyId, String nickname, FamilyFriendType friendType, int friendTypeValue) {
            super(userId, familyId, nickname);
            this.friendType = friendType;
            this.friendTypeValue = friendTypeValue;
        }

        public FamilyFriendType getFriendType() {
            return friendType;
        }
    }

    public enum FamilyMemberType {
        kOther(-1), kChild(0), kFather(1), kMother(2);
        private int value = -1;

        private FamilyMemberType(int value) {
            this.value = value;
        }

        /**
         * An unmatched code becomes kOther; for example, friend code 3 gives kOther here.
         */
        public static FamilyMemberType valueOf(int value) { // 手写的从int到enum的转换函数
            for (FamilyMemberType s : FamilyMemberType.values()) {
                if (s.toInt() == value)
                    return s;
            }
            return kOther;
        }

        public int toInt() {
            return value;
        }

        /**
         * Starts from the generic family label, so kOther keeps it. Android resolves each string
         * for the current locale when it is called.
         */
        @Override
        public String toString() {
            String ret = ShuiDi.getApplication().getString(R.string.family);
            switch (this) {
                case kFather:
                    ret = ShuiDi.getApplication().getString(R.string.dad);
                    break;
                case kMother:
                    ret = ShuiDi.getApplication().getString(R.string.mom);
                    break;
                case kOther:
                    break;
                case kChild:
                    ret = ShuiDi.getApplication().getString(R.string.baby);
                    break;
            }
            return ret;
        }
    }

    public enum FamilyFriendType {
        kOther(-1), kGrandPa(3), kGrandMa(4), kMaternalGrandPa(5), kMaternalGrandMa(6);
        private int value = -1;

        private FamilyFriendType(int value) {
            this.value = value;
        }

        /**
         * Member codes 0 to 2, like any other unmatched code, give kOther.
         */
        public static FamilyFriendType valueOf(int value) { // 手写的从int到enum的转换函数
            for (FamilyFriendType s : FamilyFriendType.values()) {
                if (s.toInt() == value)
                    return s;
            }
            return kOther;
        }

        public int toInt() {
            return value;
        }

        /**
         * Same pattern as FamilyMemberType: kOther keeps the generic family label and each
         * grandparent gets its own string.
         */
        @Override
        public String toString() {
            String ret = ShuiDi.getApplication().getString(R.string.family);
            switch (this) {
                case kGrandPa:
                    ret = ShuiDi.getApplication().getString(R.string.grandfather);
                    break;
                case kGrandMa:
                    ret = ShuiDi.getApplication().getString(R.string.grandmother);
                    break;
                case kMaternalGrandPa:
                    ret = ShuiDi.getApplication().getString(R.string.maternal_grandfather);
                    break;
                case kMaternalGrandMa:
                    ret = ShuiDi.getApplication().getString(R.string.maternal_grandmother);
                    break;
                case kOther:
                    break;
            }
            return ret;
        }
    }
}
