/*
 * Owns the single friend list and issues the friend-related server requests: invitations, deletion
 * and queries for another user's info. Each request builds a JSON body, adds header info from
 * ServerConfig, posts it through the shared HttpEngine and reports to a listener. Deletion and
 * user-info queries keep the latest request in a field and cancel the previous task before
 * starting a new one. Invite tasks are not stored. A successful deletion also removes the friend
 * from the local list and refreshes the account token and info.
 */
package cn.bridaren.shuidi.background.relationship.friend;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.family.Family;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendManagerImp implements FriendManager {
    /**
     * Created together with the manager, so the cached friends are loaded at that point.
     */
    private final FriendListImpl _friendList;

    public FriendManagerImp() {
        _friendList = new FriendListImpl();
    }

    @Override
    public FriendList friendList() {
        return _friendList;
    }

    /**
     * Exposes the concrete type for callers that need updateInfo or handleFriendDeleted.
     */
    public FriendListImpl friendListImpl() {
        return _friendList;
    }

    @Override
    public void inviteFriend(long familyMemberID, int permGiven, int permWanted,
                             String msg, final SendInviteListener l) {
        new SendInviteImpl(familyMemberID, null, permGiven, permWanted, msg, l).execute();
    }

    @Override
    public void inviteFriends(ArrayList<String> phones,  final SendInviteListener l) {
        // Phone invites pass id 0, both permissions 0 and a null message.
        new SendInviteImpl(0, phones, 0, 0, null, l).execute();
    }

    private DeleteFriendImp deleteFriendImp;
    /**
     * Wraps one delete request for a friend id and acts as its own task listener.
     */
    private class DeleteFriendImp implements HttpTask.Listener {
        private long friendId;
        private HttpTask task;
        private DeleteFriendListener listener;
        public DeleteFriendImp(final long friendId, final DeleteFriendListener listener) {
            this.friendId = friendId;
            this.listener = listener;
        }

        public void execute() {
            JSONObject data = new JSONObject();
            try {
                data.put("id", friendId);
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(data);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("delete_friend.php");
            task = new PostTask(url, httpEngine, false, data, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            HttpEngine.Result result = task.m_result;
            if (result._succ) {
                _friendList.handleFriendDeleted(friendId);
                // The listener is called without a null check, so callers must pass one. The
                // account refresh runs only on success, after the local list has already dropped
                // the friend.
                listener.onDeleteFriendFinished(true, null);
                ShuiDi.instance().getAccountImp().refreshTokenAndInfo();
            } else {
                listener.onDeleteFriendFinished(false, result.errMsg());
            }
        }
    }
    @Override
    public void deleteFriend(long friendId, final DeleteFriendListener listener) {
        // The task is set in execute, which always runs right after construction, so the previous
        // request always has a task to cancel.
        if (deleteFriendImp != null) {
            deleteFriendImp.task.cancel();
        }
        deleteFriendImp = new DeleteFriendImp(friendId, listener);
        deleteFriendImp.execute();
    }

    private QueryUserInfoImp queryUserInfoImp;

    private class QueryUserInfoImp implements HttpTask.Listener {
        private long userId;
        private String phoneNumber;
        private HttpTask task;
        private QueryUserInfoListener listener;

        public QueryUserInfoImp(long userId, String phoneNumber, QueryUserInfoListener listener) {
            this.phoneNumber = phoneNumber;
            this.userId = userId;
            this.listener = listener;
        }

        public void execute() {
            JSONObject data = new JSONObject();
            try {
                // The id is sent only when positive and the phone only when non-null, so either or
                // both may be sent. With neither, the body carries only the header info.
                if (userId > 0) {
                    data.put("id", userId);
                }
                if (phoneNumber != null) {
                    data.put("phone", phoneNumber);
                }
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(data);

            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_family_info_of_other.php");
            task = new PostTask(url, httpEngine, false, data, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            HttpEngine.Result result = task.m_result;
            if (result._succ) {
                UserInfo userInfo = createUserInfo(result._obj);
                listener.onQueryUserInfoFinished(true, null, userInfo);
            } else {
                listener.onQueryUserInfoFinished(false, result.errMsg(), null);
            }
        }

        /**
         * Missing "id" gives -1 and missing "name" gives null. Each entry of family_info.m is
         * matched by its "mt" against the child, father and mother type values. For example, m =
         * [{"mt": child value}] sets only hasChild, and the other flags stay false.
         */
        private UserInfo createUserInfo(JSONObject data) {
            UserInfo info = new UserInfo();
            info.id = data.optLong("id", -1);
            info.name = data.optString("name", null);
            JSONObject familyInfo = data.optJSONObject("family_info");
            if (familyInfo != null) {
                JSONArray familyArray = familyInfo.optJSONArray("m");
                if (familyArray != null) {
                    int count = familyArray.length();
                    for (int i = 0; i < count; ++i) {
                        JSONObject familyObj = familyArray.optJSONObject(i);
                        if (familyObj != null) {
                            int mt = familyObj.optInt("mt");
                            if (Family.FamilyMemberType.kChild.toInt() == mt) {
                                info.hasChild = true;
                            } else if (Family.FamilyMemberType.kFather.toInt() == mt) {
                                info.hasFatherInFamily = true;
                            } else if (Family.FamilyMemberType.kMother.toInt() == mt) {
                                info.hasMotherInFamily = true;
                            }
                        }
                    }
                }
            }
            return info;
        }
    }
    @Override
    public void queryUserInfo(long userId, String phoneNumber, QueryUserInfoListener listener) {
        if (queryUserInfoImp != null) {
            queryUserInfoImp.task.cancel();
        }
        queryUserInfoImp = new QueryUserInfoImp(userId, phoneNumber, listener);
        queryUserInfoImp.execute();
    }

    /**
     * Static nested class, so it uses no manager state. It builds either a member-id invite or a
     * phone-list invite.
     */
    private static class SendInviteImpl {
        private long memberId;
        private ArrayList<String> phones;
        private int permGiven;
        private int permWanted;
        private String msg;
        private SendInviteListener listener;

        public SendInviteImpl(long memberId, ArrayList<String> phones, int permGiven, int permWanted, String msg, SendInviteListener l) {
            this.memberId = memberId;
            this.phones = phones;
            this.permGiven = permGiven;
            this.permWanted = permWanted;
            this.msg = msg;
            listener = l;
            }

        public void execute() {
            JSONObject data = new JSONObject();
            try {
                // A null phone list selects the member-id payload. Otherwise every phone string is
                // copied into a JSON array under "phones".
                if (phones == null) {
                    data.put("id", memberId);
                } else {
                    JSONArray array = new JSONArray();
                    for (String phone : phones) {
                        array.put(phone);
                    }
                    data.put("phones", array);
                }
                // Android's JSONObject.put with a null value removes the key, so phone invites
                // from inviteFriends send no "msg".
                data.put("msg", msg);
                data.put("perm_given", permGiven);
                data.put("perm_wanted", permWanted);
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(data);
            // The endpoint is chosen by the same null check as the payload, so the id form and the
            // phones form always reach their matching endpoints.
            String url = ServerConfig.urlWithSuffix(phones == null
                    ? "invite_friend.php"
                    : "invite_friend_by_phone.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            // The task is not kept, so invites cannot be cancelled and several can run at once.
            new PostTask(url,
                    httpEngine,
                    false,
                    data,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            if (listener != null) {
                                listener.onInviteFinished(task.m_result._succ, task.m_result.errMsg());
                            }
                        }
                    }).execute();
        }

    }
}
