/*
 * Keeps a local queue of invites fetched from the server and sends invite-related requests.
 * queryInvite merges overlapping calls: listeners gather in a set while a single query task is in
 * flight, and when it finishes the task field is cleared, the response is parsed into the queue,
 * and each gathered listener gets the same result. Callers then drain the queue with hasInvite and
 * popInvite. Answering an invite first removes it from the queue, then posts the answer through
 * RespondInviteImpl. close cancels an in-flight query and drops the got-invite listener.
 */
package cn.bridaren.shuidi.background.relationship;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteManagerImp implements InviteManager {


    /**
     * Called from parseResult whenever a query yields a non-empty list; while null, no
     * notification is sent.
     */
    InviteManager.OnGotInviteListener _onGotInviteListener;
    /**
     * Invites in the order the server listed them; replaced wholesale whenever a response carries
     * an "invites" array, and consumed from the front by popInvite.
     */
    private final ArrayList<InviteInfo> _invites = new ArrayList<InviteInfo>();
    /**
     * A set, so adding the same listener twice before a query finishes still produces one
     * callback.
     */
    private final HashSet<InviteManager.QueryInviteListener> listeners = new HashSet<InviteManager.QueryInviteListener>();
    /**
     * Non-null only while a query is in flight; it is also the guard that stops queryInvite from
     * starting a second request.
     */
    private HttpTask _queryTask;

    public void close(){
        if (_queryTask != null) {
            _queryTask.cancel();
            // Clearing the field lets a later queryInvite start a fresh request.
            _queryTask = null;
        }
        _onGotInviteListener = null;
    }

    @Override
    public void setOnGotInviteListener(OnGotInviteListener l) {
        this._onGotInviteListener = l;
    }

    @Override
    public void queryInvite(QueryInviteListener l){
        if (l != null) {
            listeners.add(l);
        }
        // When a query is already running, only the listener is registered; it is called when that
        // running query finishes.
        if (_queryTask == null) {
            JSONObject postData = new JSONObject();
            ServerConfig.fillHeaderInfo(postData);

            String url = ServerConfig.urlWithSuffix("query_invites.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            _queryTask = new PostTask(url, httpEngine, false, postData,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            // Cleared before the listeners run, so a listener that calls
                            // queryInvite again starts a new request instead of joining the
                            // finished one.
                            _queryTask = null;
                            // Parsing comes first so listeners see the updated queue; the
                            // got-invite listener may fire before any query listener.
                            parseResult(task.m_result);
                            // Iterating a copy and clearing the set first lets a listener register
                            // again during its callback without modifying the set being iterated.
                            ArrayList<QueryInviteListener> tempListener = new ArrayList<QueryInviteListener>(listeners);
                            listeners.clear();
                            for (QueryInviteListener l : tempListener) {
                                l.onQueryInviteFinish(task.m_result._succ, task.m_result.errMsg());
                            }
                        }
                    });
            _queryTask.execute();
        }
    }

    /**
     * Runs whether or not the request succeeded. A response with no "invites" array leaves the
     * queue untouched. An empty array clears the queue and sends no notification.
     */
    private void parseResult(HttpEngine.Result result) {
        JSONArray arr = result._obj.optJSONArray("invites");
        if (arr != null) {
            _invites.clear();
            for(int i = 0; i < arr.length(); ++i) {
                JSONObject obj = arr.optJSONObject(i);
                if (obj != null) {
                    InviteInfo inviteInfo = new InviteInfo();
                    inviteInfo.inviteID = obj.optLong("id");
                    inviteInfo.msg = obj.optString("msg");
                    inviteInfo.perm = obj.optInt("perm_wanted");
                    // needSetPerm is set only when the user's family already exists and the type
                    // is neither kFriendType nor kFamilyType. For example, type 3 with a created
                    // family gives true, so RespondInviteImpl later sends perm back as
                    // perm_given_to_inviter.
                    if (ShuiDi.instance().getMyFamily().familyCreated()) {
                        int type = obj.optInt("type");
                        final int kFriendType = 1;
                        final int kFamilyType = 7;
                        if (kFriendType !=  type
                                && kFamilyType != type) {
                            inviteInfo.needSetPerm = true;
                        }
                    }

                    _invites.add(inviteInfo);
                }
            }

            if (!_invites.isEmpty()) {
                notifyReceivedInvite();
            }
        }
    }

    private void notifyReceivedInvite() {
        if (_onGotInviteListener != null) {
            _onGotInviteListener.onGotInvite();
        }
    }

    @Override
    public boolean hasInvite() {
        return !_invites.isEmpty();
    }

    @Override
    public InviteInfo popInvite(){
        InviteInfo inviteInfo = null;
        if (!_invites.isEmpty()) {
            inviteInfo = _invites.get(0);
            _invites.remove(0);
        }
        return inviteInfo;
    }

    @Override
    public void respondInvite(InviteInfo invite, boolean isAccept) {
        // Removed locally before the request, so the invite leaves the queue even if the server
        // call fails; no listener is attached here.
        removeInvite(invite.inviteID);
        new RespondInviteImpl(invite, isAccept).execute();
    }

    @Override
    public void respondInvite(long inviteID, boolean accept, String identity, int role, RespondInviteListener listener) {
        // A bare InviteInfo carries only the id, so needSetPerm is false and no permission is
        // sent, even if the queued copy had it set.
        InviteInfo invite = new InviteInfo();
        invite.inviteID = inviteID;
        removeInvite(inviteID);
        RespondInviteImpl imp = new RespondInviteImpl(invite, accept);
        imp.identity = identity;
        imp.role = role;
        imp.listener = listener;
        imp.execute();
    }

    /**
     * Removes only the first match. Returning right after remove keeps the for-each loop from
     * continuing over a modified list, which would throw ConcurrentModificationException.
     */
    private void removeInvite(long id){
        for(InviteInfo invite : _invites){
            if (id == invite.inviteID){
                _invites.remove(invite);
                return;
            }
        }
    }

    @Override
    public void requestInviteMsg(boolean inviteFamilyMember, boolean inviteFriend, String phone, final RequestInviteMsgListener listener) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("invite_family_member", inviteFamilyMember ? 1 : 0);
            postData.put("invite_family_friend", inviteFriend ? 1 : 0);
            if (phone != null) {
                postData.put("phone", phone);
            }
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(postData);
        String url = ServerConfig.urlWithSuffix("gen_invite_msg.php");
        HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
        PostTask task = new PostTask(url, httpEngine, false, postData,
                new HttpTask.Listener() {
                    @Override
                    public void onTaskFinish(HttpTask task) {
                        // On success only inviteMsg is filled; on failure only retMsg; the other
                        // one stays null.
                        String retMsg = null;
                        String inviteMsg = null;
                        if (task.m_result._succ) {
                            inviteMsg = task.m_result._obj.optString("msg");
                        } else {
                            retMsg = task.m_result.errMsg();
                        }
                        if (listener != null) {
                            listener.onRequestInviteMsgFinish(task.m_result._succ, retMsg, inviteMsg);
                        }
                    }
                });
        task.execute();
    }

    /**
     * identity and role default to null and 0 and are set by the caller before execute. At those
     * defaults they are left out of the request.
     */
    public class RespondInviteImpl {
        private InviteInfo invite;
        private boolean isAccept;
        private String identity;
        private int role;
        private RespondInviteListener listener;

        public RespondInviteImpl(InviteInfo invite, boolean isAccept) {
            this.invite = invite;
            this.isAccept = isAccept;
        }

        public void execute() {
            JSONObject postData = new JSONObject();
            try {
                postData.put("id", invite.inviteID);
                postData.put("accept", isAccept ? 1 : 0);

                if (invite.needSetPerm) {
                    postData.put("perm_given_to_inviter", invite.perm);
                }
                if (identity != null) {
                    postData.put("r", identity);
                }
                // A role of 0 keeps the inviter's choice, so no "invitee" field is sent.
                if (role != 0) {
                    postData.put("invitee", role);
                }
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(postData);

            String url = ServerConfig.urlWithSuffix("respond_invite_agent.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            PostTask task = new PostTask(url, httpEngine, false, postData,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            // Only a successful acceptance changes local state: the account token
                            // is refreshed, and the family and friend lists are both updated from
                            // the same response object. A decline or failure only reaches the
                            // listener.
                            if (task.m_result._succ && isAccept) {
                                ShuiDi.instance().getAccountImp().refreshTokenAndInfo();

                                ShuiDi.instance().getFamilyManagerImpl().updateInfo(task.m_result._obj);
                                ShuiDi.instance().getFriendManagerImpl().friendListImpl().updateInfo(task.m_result._obj);
                            }
                            if (listener != null) {
                                // The invite id is passed back so a caller with several answers in
                                // flight can match each result.
                                listener.onRespondInviteFinish(invite.inviteID, task.m_result._succ, task.m_result.errMsg());
                            }
                        }
                    });
            task.execute();
        }
    }
}
