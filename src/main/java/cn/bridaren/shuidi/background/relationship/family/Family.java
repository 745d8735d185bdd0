/*
 * Defines the family model read from the server. Two enums map server integer codes for members
 * (child, father, mother) and family friends (grandparents) to display labels. MemberBase and its
 * two subclasses hold one person's id, nickname and avatar id. Each member or friend can fetch its
 * photo, record and visit counts: a small request object posts the family id and the person's id,
 * writes the parsed counts back into that person, then calls the listener. The interface accessors
 * expose one family's id, its children and its six named relatives.
 */
package cn.bridaren.shuidi.background.relationship.family;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.avatar.AvatarManager;
import cn.bridaren.shuidi.background.avatar.DefaultAvatar;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.Perm;
import cn.bridaren.shuidi.background.relationship.child.MyChildInfo;

import org.json.JSONException;
import org.json.JSONObject;

public interface Family {
    //family friend types from server
    enum FamilyFriendType {
        /**
         * -1 is not one of the listed server codes; it is the value valueOf returns for any code
         * it cannot match, so valueOf(7) gives kOther and the enum never yields null.
         */
        kOther(-1),
        kGrandPa(3), kGrandMa(4),
        kMaternalGrandPa(5), kMaternalGrandMa(6);

        private int value;

        FamilyFriendType(int v) {
            value = v;
        }

        public int toInt() {
            return value;
        }

        /**
         * Linear scan over the constants comparing stored codes. This overloads the built-in
         * Enum.valueOf(String) rather than replacing it, so both lookups exist. Unknown codes,
         * including 0, fall back to kOther instead of throwing.
         */
        public static FamilyFriendType valueOf(int v) {
            for (FamilyFriendType type : values()) {
                if (type.toInt() == v)
                    return type;
            }
            return kOther;
        }

        /**
         * Replaces the default name-based toString with the display label, so printing a constant
         * shows the label rather than e.g. "kGrandPa". kOther and the default branch share the
         * generic family label.
         */
        public String toString() {
            String s;
            switch (this) {
                case kGrandPa:
                    s = "爷爷";
                    break;
                case kGrandMa:
                    s = "奶奶";
                    break;
                case kMaternalGrandPa:
                    s = "外公";
                    break;
                case kMaternalGrandMa:
                    s = "外婆";
                    break;
                case kOther:
                default:
                    s = "家人";
                    break;
            }
            return s;
        }
    }

    //family member types from server
    enum FamilyMemberType {
        /**
         * Same pattern as FamilyFriendType, but here 0 is a real code: valueOf(0) resolves to
         * kChild, not kOther.
         */
        kOther(-1), kChild(0), kFather(1), kMother(2);
        private int value;

        FamilyMemberType(int v) {
            value = v;
        }

        public int toInt() {
            return value;
        }

        /**
         * Returns kOther for any code outside -1..2; e.g. valueOf(5) gives kOther even though 5 is
         * a FamilyFriendType code.
         */
        public static FamilyMemberType valueOf(int v) {
            for (FamilyMemberType type : values()) {
                if (type.toInt() == v)
                    return type;
            }
            return kOther;
        }

        /**
         * Display label per role; kOther has no case of its own and takes the default generic
         * label.
         */
        public String toString() {
            String s;
            switch (this) {
                case kChild:
                    s = "宝宝";
                    break;
                case kFather:
                    s = "爸爸";
                    break;
                case kMother:
                    s = "妈妈";
                    break;
                default:
                    s = "家人";
                    break;
            }
            return s;
        }
    }

    /**
     * Callback for FamilyMember.getMemberVisitInfo; res is the HTTP task's success flag and
     * errorInfo is its error message, passed through unchanged.
     */
    interface OnGetFamilyMemberVisitInfoListener {
        void notifyResult(boolean res, String errorInfo);
    }

    /**
     * Same contract as the member listener, used by FamilyFriend.getFriendVisitInfo.
     */
    interface OnGetFamilyFriendVisitInfoListener {
        void notifyResult(boolean res, String errorInfo);
    }

    /**
     * Shared by members and friends. The fields are package-private, so the subclasses and
     * FamilyImpl read them directly while other code uses the accessors.
     */
    class MemberBase {
        long id;
        String nickname;
        long avatarId;

        public MemberBase(long uid, long avatarId, String name) {
            id = uid;
            nickname = name;
            this.avatarId = avatarId;
        }

        /**
         * Compares this person's id with the ShuiDi number of the account held by the app
         * controller; FamilyImpl.isMine relies on this for the father and mother.
         */
        public boolean isMe() {
            return id == ShuiDi.controller().getAccount().getShuidiNum();
        }

        public long id() {
            return id;
        }

        public String nickname() {
            return nickname;
        }
    }

    class FamilyMember extends MemberBase {
        /**
         * Set once by the constructor and used to pick the default avatar type.
         */
        FamilyMemberType type;
        /**
         * The three counts start at 0 and change only when a visit-info request succeeds.
         */
        protected int photoCount;
        protected int recordCount;
        protected int visitCount;

        public FamilyMemberType type() {
            return type;
        }

        /**
         * Looks up the avatar by id, together with a default-avatar type derived from the role.
         */
        public Avatar avatar() {
            return AvatarManager.getAvatar(avatarId, avatarType());
        }

        private DefaultAvatar.Type avatarType() {
            // Only kFather maps to the father default; every other type, including kChild and
            // kOther, gets the mother default.
            return FamilyMemberType.kFather == type ? DefaultAvatar.Type.kFather : DefaultAvatar.Type.kMother;
        }

        public FamilyMember(long uid, long avatarId, String name, FamilyMemberType type) {
            super(uid, avatarId, name);
            this.type = type;
        }

        public void setPhotoCount(int count) {
            photoCount = count;
        }

        public void setRecordCount(int count) {
            recordCount = count;
        }

        public void setVisitCount(int count) {
            visitCount = count;
        }

        public int getPhotoCount() {
            return photoCount;
        }

        public int getRecordCount() {
            return recordCount;
        }

        public int getVisitCount() {
            return visitCount;
        }

        /**
         * Starts the asynchronous request and returns at once, so the counts are current only
         * after the listener fires with true. The counts are written to the member argument, which
         * need not be this object.
         */
        public void getMemberVisitInfo(Family family, FamilyMember member, OnGetFamilyMemberVisitInfoListener listener) {
            new GetFamilyMemberInfoVisitInfo(family, member, listener).execute();
        }

        /**
         * Non-static inner class, so each instance is bound to an enclosing FamilyMember, but the
         * request uses only the family and member passed in.
         */
        public class GetFamilyMemberInfoVisitInfo {
            private OnGetFamilyMemberVisitInfoListener listener;
            private FamilyMember member;
            private Family family;

            public GetFamilyMemberInfoVisitInfo(Family family, FamilyMember member, OnGetFamilyMemberVisitInfoListener listener) {
                this.listener = listener;
                this.member = member;
                this.family = family;
            }

            public void execute() {
                JSONObject jBody = new JSONObject();
                // If put throws, the exception is only printed and the request is still sent with
                // whatever fields were already set.
                try {
                    jBody.put("fid", family.familyId());
                    jBody.put("uid", member.id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ServerConfig.fillHeaderInfo(jBody);

                String url = ServerConfig.urlWithSuffix("get_member_visit_media_num.php");
                HttpEngine engine = ShuiDi.instance().getHttpEngine();
                PostTask task = new PostTask(url, engine, false, jBody, new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        // Counts are written only on success, but the listener is called either
                        // way, so a failed call leaves the previous counts in place.
                        if (task.m_result._succ) {
                            prase(task.m_result._obj);
                        }
                        notifyResult(task.m_result._succ, task.m_result.errMsg());
                    }
                });
                task.execute();
            }

            private void notifyResult(boolean res, String tips) {
                // A null listener is allowed; the result is then dropped.
                if (listener != null) {
                    listener.notifyResult(res, tips);
                }
            }

            /**
             * optInt yields 0 for a missing or non-numeric key, so a successful response without
             * e.g. "visit" sets visitCount to 0 rather than keeping the old value.
             */
            private void prase(JSONObject jsonObject) {
                int picCount = jsonObject.optInt("pic");
                int recordCount = jsonObject.optInt("record");
                int visitCount = jsonObject.optInt("visit");
                member.setPhotoCount(picCount);
                member.setRecordCount(recordCount);
                member.setVisitCount(visitCount);
            }
        }
    }

    /**
     * Like FamilyMember, but it carries a friend type and a permission value; the counts and the
     * visit-info request follow the member version.
     */
    class FamilyFriend extends Family.MemberBase {
        private FamilyFriendType type;
        /**
         * Raw "perm" value from the server, interpreted only through Perm.hasEditPerm.
         */
        int perm;
        protected int photoCount;
        protected int recordCount;
        protected int visitCount;

        public FamilyFriend(long uid, long avatarId, String name, FamilyFriendType type, int perm) {
            super(uid, avatarId, name);
            this.type = type;
            this.perm = perm;
        }

        public FamilyFriendType type() {
            return type;
        }

        public boolean hasEditPerm() {
            return Perm.hasEditPerm(perm);
        }

        public Avatar avatar() {
            return AvatarManager.getAvatar(avatarId, avatarType());
        }

        /**
         * Gives each grandparent type its own default avatar, and kOther falls back to the common
         * default. Unlike the member version, this method is public.
         */
        public DefaultAvatar.Type avatarType() {
            DefaultAvatar.Type t;
            switch (type) {
                case kGrandPa:
                    t = DefaultAvatar.Type.kGrandPa;
                    break;
                case kGrandMa:
                    t = DefaultAvatar.Type.kGrandMa;
                    break;
                case kMaternalGrandPa:
                    t = DefaultAvatar.Type.kMaternalGrandPa;
                    break;
                case kMaternalGrandMa:
                    t = DefaultAvatar.Type.kMaternalGrandMa;
                    break;
                case kOther:
                default:
                    t = DefaultAvatar.Type.kCommon;
                    break;
            }
            return t;
        }

        public void setPhotoCount(int count) {
            photoCount = count;
        }

        public void setRecordCount(int count) {
            recordCount = count;
        }

        public void setVisitCount(int count) {
            visitCount = count;
        }

        public int getPhotoCount() {
            return photoCount;
        }

        public int getRecordCount() {
            return recordCount;
        }

        public int getVisitCount() {
            return visitCount;
        }

        /**
         * Sends the same fid/uid body to the same endpoint as the member request.
         */
        public void getFriendVisitInfo(Family family, FamilyFriend friend, OnGetFamilyFriendVisitInfoListener listener) {
            new GetFamilyFriendInfoVisitInfo(family, friend, listener).execute();
        }


        public class GetFamilyFriendInfoVisitInfo {
            private OnGetFamilyFriendVisitInfoListener listener;
            private FamilyFriend member;
            private Family family;

            public GetFamilyFriendInfoVisitInfo(Family family, FamilyFriend member, OnGetFamilyFriendVisitInfoListener listener) {
                this.listener = listener;
                this.member = member;
                this.family = family;
            }

            public void execute() {
                JSONObject jBody = new JSONObject();
                try {
                    jBody.put("fid", family.familyId());
                    jBody.put("uid", member.id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ServerConfig.fillHeaderInfo(jBody);

                String url = ServerConfig.urlWithSuffix("get_member_visit_media_num.php");
                HttpEngine engine = ShuiDi.instance().getHttpEngine();
                PostTask task = new PostTask(url, engine, false, jBody, new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        // Same handling as the member request: the counts change only on success,
                        // and the listener runs in both cases.
                        if (task.m_result._succ) {
                            prase(task.m_result._obj);
                        }
                        notifyResult(task.m_result._succ, task.m_result.errMsg());
                    }
                });
                task.execute();
            }

            private void notifyResult(boolean res, String tips) {
                if (listener != null) {
                    listener.notifyResult(res, tips);
                }
            }

            private void prase(JSONObject jsonObject) {
                int picCount = jsonObject.optInt("pic");
                int recordCount = jsonObject.optInt("record");
                int visitCount = jsonObject.optInt("visit");
                member.setPhotoCount(picCount);
                member.setRecordCount(recordCount);
                member.setVisitCount(visitCount);
            }
        }
    }

    /**
     * FamilyImpl takes this from the server's "i" field; it is 0 after a reset or when the field
     * is absent.
     */
    long familyId();

    /**
     * FamilyImpl returns true only for the app's own family, and only when the logged-in account
     * is its father or mother.
     */
    boolean isMine();

    /**
     * FamilyImpl returns null for an out-of-range index.
     */
    MyChildInfo myChildAt(int i);

    int myChildCount();

    /**
     * In FamilyImpl each relative accessor returns null when the last parse had no entry of that
     * type.
     */
    FamilyMember father();

    FamilyMember mother();

    FamilyFriend grandPa();

    FamilyFriend grandMa();

    FamilyFriend maternalGrandPa();

    FamilyFriend maternalGrandMa();
}
