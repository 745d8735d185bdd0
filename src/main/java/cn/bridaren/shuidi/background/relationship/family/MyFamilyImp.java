/*
 * Implements the user's family on top of FamilyImpl. The constructor restores the last saved
 * family JSON from user preferences. Every mutating operation builds a JSON body, adds the common
 * header through ServerConfig.fillHeaderInfo, and posts it with a PostTask to a server script.
 * Most completion callbacks then pass a successful response to the family manager's updateInfo,
 * which parses "family_info", saves it and notifies the media and child managers. The caller's
 * listener runs last, so it sees refreshed data. Invite sending is the exception: it does not
 * refresh family info.
 */
package cn.bridaren.shuidi.background.relationship.family;

import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.Perm;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilyImp extends FamilyImpl implements MyFamily {
    /**
     * All writes go to this key. kSaveKeyOld is only read, as a fallback when this key holds
     * nothing.
     */
    private static final String kSaveKey = "MyFamily";
    private static final String kSaveKeyOld = "FamilyManager";

    public MyFamilyImp() {
        // Loading here means familyCreated and hasChild reflect cached data before any server
        // response arrives.
        loadFormPreference();
    }

    private void loadFormPreference() {
        SharedPreferences sp = UserPerferences.perference();
        String str = sp.getString(kSaveKey, null);
        // The new key wins when both exist. If neither is stored, the method returns and the
        // fields keep their inherited defaults.
        if (str == null) {
            str = sp.getString(kSaveKeyOld, null);
            if (str == null) {
                return;
            }
        }

        // A JSONException from bad cached text is swallowed, so construction never fails on it.
        try {
            JSONObject jsonObject = new JSONObject(str);
            parseInfo(jsonObject);
        } catch (JSONException e) {
        }
    }

    private void saveToPreference(JSONObject jsonObject) {
        SharedPreferences sp = UserPerferences.perference();
        // Stores only the family_info object, the same shape parseInfo reads back in
        // loadFormPreference. commit() writes synchronously and its boolean result is ignored.
        sp.edit().putString(kSaveKey, jsonObject.toString()).commit();
    }

    /**
     * A response without a "family_info" object changes nothing and notifies no one.
     */
    void updateInfo(JSONObject obj) {
        JSONObject familyInfoObj = obj.optJSONObject("family_info");
        if (familyInfoObj != null) {
            // Cleared before parsing so the flag reflects only this parse, not an earlier one.
            updatedNewChild = false;
            parseInfo(familyInfoObj);
            if (updatedNewChild) { // reset the stored update time when a new child was added
                UpdateTPerference.clearUpdateT(familyId);
            }
            // Saving happens before the media and child managers are notified, so they run after
            // the new state is both parsed and persisted.
            saveToPreference(familyInfoObj);
            ShuiDi.instance().getMediaManager().addFamily(familyId);
            ShuiDi.instance().getChildManagerImp().handleChildsUpdate();
        }
    }

    @Override
    public boolean hasChild() {
        return this.myChildCount() > 0;
    }

    @Override
    public boolean familyCreated() {
        // A familyId of 0 is treated as no family yet.
        return familyId != 0;
    }

    @Override
    public boolean hasMemberOrFriendWithID(long uniqueID) {
        // The long argument is autoboxed to Long for the lookup.
        return memberAndFriendIds.contains(uniqueID);
    }

    @Override
    public void sendFamilyMemberInvite(long uidOrSize, FamilyMemberType memberType, String inviteMsg, SendFamilyInviteListener listener) {
        // toMyFamily is true for invites into this family and false for requests to join someone
        // else's. ID-based calls pass no phone and exactly one of the two type arguments.
        SendFamilyInviteImpl imp = new SendFamilyInviteImpl(true, uidOrSize, null, memberType, null, inviteMsg, listener);
        imp.execute();
    }

    @Override
    public void sendFamilyFriendInvite(long uidOrSize, FamilyFriendType friendType, String inviteMsg, SendFamilyInviteListener listener) {
        SendFamilyInviteImpl imp = new SendFamilyInviteImpl(true, uidOrSize, null, null, friendType, inviteMsg, listener);
        imp.execute();
    }

    @Override
    public void sendInviteWantToBeFamilyMember(long uidOrSize, FamilyMemberType memberType, String inviteMsg, SendFamilyInviteListener listener) {
        // The false flag changes both the endpoint and the permission key, and on success
        // increments the unresponded-invite count.
        SendFamilyInviteImpl imp = new SendFamilyInviteImpl(false, uidOrSize, null, memberType, null, inviteMsg, listener);
        imp.execute();
    }

    @Override
    public void sendInviteWantToBeFamilyFriend(long uidOrSize, FamilyFriendType friendType, String inviteMsg, SendFamilyInviteListener listener) {
        SendFamilyInviteImpl imp = new SendFamilyInviteImpl(false, uidOrSize, null, null, friendType, inviteMsg, listener);
        imp.execute();
    }

    @Override
    public void sendFamilyMemberInvite(String phone, FamilyMemberType memberType, SendFamilyInviteListener listener) {
        // Phone invites pass id 0, which is never sent because phone is non-null, and a null
        // message.
        SendFamilyInviteImpl imp = new SendFamilyInviteImpl(true, 0, phone, memberType, null, null, listener);
        imp.execute();
    }

    @Override
    public void sendFamilyFriendInvite(String phone, FamilyFriendType friendType, SendFamilyInviteListener listener) {
        SendFamilyInviteImpl imp = new SendFamilyInviteImpl(true, 0, phone, null, friendType, null, listener);
        imp.execute();
    }

    /**
     * Holds one invite request's parameters until execute posts it. If memberType is null,
     * friendType must be non-null, or execute throws NullPointerException at friendType.toInt().
     */
    private class SendFamilyInviteImpl {
        private boolean toMyFamily;
        private long id;
        private String phone;
        private FamilyMemberType memberType;
        private FamilyFriendType friendType;
        private String inviteMsg;
        private SendFamilyInviteListener listener;

        public SendFamilyInviteImpl(boolean toMyFamily, long id, String phone, FamilyMemberType memberType, FamilyFriendType friendType, String inviteMsg, SendFamilyInviteListener l) {
            this.toMyFamily = toMyFamily;
            this.id = id;
            this.phone = phone;
            this.memberType = memberType;
            this.friendType = friendType;
            this.inviteMsg = inviteMsg;
            this.listener = l;
        }

        public void execute() {
            JSONObject obj = new JSONObject();
            try {
                // The phone, when present, replaces the ID in the body. The two are never both
                // sent.
                if (null == phone) {
                    obj.put("id", id);
                } else {
                    obj.put("phone", phone);
                }

                // A non-null memberType makes this a member invite with no permission key.
                // Otherwise it is a friend invite carrying "perm_given" 1 when inviting into this
                // family, or "perm_wanted" 1 when asking to join.
                if (null != memberType) {
                    obj.put("invitee", memberType.toInt());
                } else {
                    obj.put("invitee", friendType.toInt());
                    if (toMyFamily) {
                        obj.put("perm_given", 1);
                    } else {
                        obj.put("perm_wanted", 1);
                    }
                }
                obj.put("msg", inviteMsg);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(obj);

            // Six endpoints come from three choices: ID or phone, member or friend, and
            // toMyFamily. Phone endpoints ignore toMyFamily. For example,
            // sendInviteWantToBeFamilyFriend has a null phone, a null memberType and toMyFamily
            // false, so it posts to invite_want_to_be_family_friend.php.
            String postFix;
            if (null == phone) {
                if (null != memberType) {
                    if (toMyFamily) {
                        postFix = "invite_family_member.php";
                    } else {
                        postFix = "invite_want_to_add_to_family.php";
                    }
                } else {
                    if (toMyFamily) {
                        postFix = "invite_family_friend.php";
                    } else {
                        postFix = "invite_want_to_be_family_friend.php";
                    }
                }
            } else {
                if (null != memberType) {
                    postFix = "invite_family_member_by_phone.php";
                } else {
                    postFix = "invite_family_friend_by_phone.php";
                }
            }
            String url = ServerConfig.urlWithSuffix(postFix);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            final HttpTask task = new PostTask(url, engine, false, obj, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // Only a successful outgoing join request counts as an unresponded invite.
                    // Invites into this family leave the count and the cached family unchanged.
                    if (task.m_result._succ && !toMyFamily) {
                        ShuiDi.instance().getAccountImp().incUnrespondedInvites();
                    }
                    if (SendFamilyInviteImpl.this.listener != null) {
                        SendFamilyInviteImpl.this.listener.onSendFamilyInviteListener(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void deleteFamilyMember(FamilyMember familyMember, final DeleteFamilyMemberListener deleteFamilyMemberListener) {
        // Reads the member's id immediately, so a null member throws before any request is made.
        DeleteFamilyMemberImp imp = new DeleteFamilyMemberImp(familyMember.id(), deleteFamilyMemberListener);
        imp.execute();
    }

    /**
     * Posts the friend's id to the delete endpoint. It follows the same request and callback
     * pattern as DeleteFamilyMemberImp, but inline.
     */
    @Override
    public void deleteFamilyFriend(FamilyFriend familyFriend, final DeleteFamilyFriendListener deleteFamilyFriendListener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("id", familyFriend.id());
        } catch (JSONException e) {
        }

        ServerConfig.fillHeaderInfo(obj);
        String url = ServerConfig.urlWithSuffix("delete_family_friend.php");
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        final HttpTask task = new PostTask(url, engine, false, obj, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                // Family info is refreshed only on success. The listener is told the outcome
                // either way.
                if (task.m_result._succ) {
                    ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                }
                if (deleteFamilyFriendListener != null) {
                    deleteFamilyFriendListener.onDeleteFamilyFriendFinished(task.m_result._succ, task.m_result.errMsg());
                }
            }
        });
        task.execute();
    }

    /**
     * Carries one member deletion. The server's reply on success is fed to updateInfo, so the
     * local member list changes only after the server confirms.
     */
    private class DeleteFamilyMemberImp {
        private long _memberID;
        private DeleteFamilyMemberListener _listener;

        public DeleteFamilyMemberImp(long memberID, DeleteFamilyMemberListener listener) {
            _memberID = memberID;
            _listener = listener;
        }

        public void execute() {
            JSONObject obj = new JSONObject();
            try {
                obj.put("id", _memberID);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(obj);
            String url = ServerConfig.urlWithSuffix("delete_family_member.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            final HttpTask task = new PostTask(url, engine, false, obj, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                    }
                    if (_listener != null) {
                        _listener.onDeleteFamilyMemberFinished(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * Carries one add-child request. _adderType is null when the caller did not say whether the
     * adder is father or mother.
     */
    public class AddChildImp {
        private Family.FamilyMemberType _adderType;
        private String _name;
        private boolean _isGirl;
        private Calendar _birthday;
        MyFamily.AddChildListener _listener;

        public AddChildImp(Family.FamilyMemberType adderType, String name, boolean isGirl, Calendar birthday, AddChildListener listener) {
            _adderType = adderType;
            _name = name;
            _isGirl = isGirl;
            _birthday = birthday;
            _listener = listener;
        }

        public void execute() {
            // The birthday is normalized by TimeUtil.dayBeginningOf and sent in whole seconds.
            // Integer division drops leftover milliseconds: 86,400,999 ms becomes 86,400.
            final long millis = TimeUtil.dayBeginningOf(_birthday.getTimeInMillis());
            JSONObject postParam = new JSONObject();
            try {
                // "mt" is omitted entirely when no adder type was given.
                if (_adderType != null) {
                    postParam.put("mt", _adderType.toInt());
                }
                JSONObject childObj = new JSONObject();
                childObj.put("n", _name);
                // Encodes sex as 1 for a girl and 0 otherwise.
                childObj.put("s", _isGirl ? 1 : 0);
                childObj.put("b", millis / 1000);
                postParam.put("child", childObj);
            } catch (JSONException e) {
            }

            ServerConfig.fillHeaderInfo(postParam);
            String url = ServerConfig.urlWithSuffix("add_child.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            final HttpTask task = new PostTask(url, engine, false, postParam, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // cid stays 0 on failure or when the reply has no "child" object. optLong also
                    // yields 0 if "i" is missing.
                    long cid = 0;
                    if (task.m_result._succ) {
                        JSONObject childObj = task.m_result._obj.optJSONObject("child");
                        if (childObj != null) {
                            cid = childObj.optLong("i");
                        }
                        // The cid is read before the refresh, and the listener runs after it, so
                        // the new child is already in the updated family.
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                    }
                    _listener.onAddChildFinish(task.m_result._succ, task.m_result.errMsg(), cid);
                }
            });
            task.execute();
        }
    }

    @Override
    public void addChild(String name, boolean isGirl, Calendar birthday, boolean isFather, AddChildListener listener) {
        // Any false isFather records the adder as kMother.
        Family.FamilyMemberType t = isFather ? Family.FamilyMemberType.kFather : Family.FamilyMemberType.kMother;
        AddChildImp imp = new AddChildImp(t, name, isGirl, birthday, listener);
        imp.execute();
    }

    @Override
    public void addChild(String name, boolean isGirl, Calendar birthday, AddChildListener listener) {
        AddChildImp imp = new AddChildImp(null, name, isGirl, birthday, listener);
        imp.execute();
    }

    /**
     * Carries one child deletion by child ID. On success the reply refreshes family info before
     * the listener runs.
     */
    public class DeleteChildImp {
        private long _childID;
        DeleteChildListener _listener;

        public DeleteChildImp(long childID, DeleteChildListener listener) {
            _childID = childID;
            _listener = listener;
        }

        public void execute() {
            JSONObject param = new JSONObject();
            try {
                param.put("id", _childID);
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(param);
            String urlString = ServerConfig.urlWithSuffix("delete_child.php");
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            PostTask task = new PostTask(urlString, engine, false, param, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    if (task.m_result._succ) {
                        ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                    }
                    if (_listener != null) {
                        _listener.onDeleteChildFinish(task.m_result._succ, task.m_result.errMsg());
                    }
                }
            });
            task.execute();
        }
    }

    @Override
    public void deleteChild(long cid, DeleteChildListener listener) {
        new DeleteChildImp(cid, listener).execute();
    }

    @Override
    public void modifyFamilyFriendEditPerm(final FamilyFriend familyFriend, final boolean editPerm, final ModifyFamilyFriendInfoListener l) {
        // The value is computed from the friend's current perm before sending. On success it is
        // written back to familyFriend.perm, so a failed request leaves the local object
        // untouched.
        final int perm = Perm.setEditPerm(familyFriend.perm, editPerm);

        JSONObject param = new JSONObject();
        try {
            param.put("id", familyFriend.id());
            param.put("perm_given", perm);
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(param);
        String urlString = ServerConfig.urlWithSuffix("set_family_friend_info.php");
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        HttpTask task = new PostTask(urlString, engine, false, param, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    // The local field is set before updateInfo runs with the server's reply.
                    familyFriend.perm = perm;
                    ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                }
                if (l != null) {
                    l.onModifyFamilyFriendInfoFinish(task.m_result._succ, task.m_result.errMsg());
                }
            }
        });
        task.execute();
    }

    @Override
    public void modifyFamilyMemberType(final FamilyMember familyMember, final FamilyMemberType type, final ModifyFamilyMemberTypeListener l) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", familyMember.id());
            param.put("mt", type.toInt());
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(param);
        String urlString = ServerConfig.urlWithSuffix("change_family_member_type.php");
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        HttpTask task = new PostTask(urlString, engine, false, param, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    familyMember.type = type;
                    ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                }
                if (l != null) {
                    l.onModifyFamilyMemberTypeFinish(task.m_result._succ, task.m_result.errMsg());
                }
            }
        });
        task.execute();
    }

    @Override
    public void addFamilyMemberFromFriend(long friendUID, FamilyMemberType memberType, AddFamilyFromFriendListener l) {
        addFamilyFromFriend(friendUID, memberType, null, l);
    }

    @Override
    public void addFamilyFriendFromFriend(long friendUID, FamilyFriendType friendType, AddFamilyFromFriendListener l) {
        addFamilyFromFriend(friendUID, null, friendType, l);
    }

    @Override
    public FamilyMember getMember(int i) {
        // Any value other than 1 returns the mother, for example 0 or 2.
        return i == 1 ? father() : mother();
    }

    @Override
    public FamilyFriend getFriend(int i) {
        // Values are checked in order 3, 4, 5. Anything else, such as 0 or 6, falls through to
        // maternalGrandMa.
        return i == 3 ? grandPa() : (i == 4 ? grandMa() : (i == 5 ? maternalGrandPa() : maternalGrandMa()));
    }

    /**
     * Exactly one of memberType and friendType is expected. memberType decides both the "invitee"
     * value and the endpoint, and a friend promotion always grants "perm_given" 1.
     */
    private void addFamilyFromFriend(long friendUID, FamilyMemberType memberType, FamilyFriendType friendType, final AddFamilyFromFriendListener l) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", friendUID);
            if (memberType != null) {
                param.put("invitee", memberType.toInt());
            } else {
                param.put("invitee", friendType.toInt());
                param.put("perm_given", 1);
            }
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(param);
        String postfix = memberType != null ? "promote_friend_to_family_member.php" : "promote_friend_to_family_friend.php";
        String urlString = ServerConfig.urlWithSuffix(postfix);
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        HttpTask task = new PostTask(urlString, engine, false, param, new HttpTask.Listener() {
            @Override
            public void onTaskFinish(HttpTask task) {
                if (task.m_result._succ) {
                    ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                    // A promoted friend changes the contact list as well as the family, so both
                    // are refreshed on success.
                    ShuiDi.instance().getFriendManager().friendList().update(); // update contact list
                }
                if (l != null) {
                    l.onAddFamilyFromFriendFinish(task.m_result._succ, task.m_result.errMsg());
                }
            }
        });
        task.execute();
    }
}
