/*
 * Holds one friend's data parsed from a server JSON object and runs two kinds of server requests
 * for that friend. queryLastMedias posts the friend id; on success it replaces the contents of
 * lastMediaThumbnails with cache thumbnails built from the returned media ids, then tells the
 * listener. Each new query cancels the one held before it, so at most one query is tracked.
 * modifyRemarkName and modifyFriendEditPerm post the change. Only after the server reports success
 * do they write the new value into this object and ask the friend list to notify its observers.
 */
package cn.bridaren.shuidi.background.relationship.friend;

import android.text.TextUtils;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.avatar.Avatar;
import cn.bridaren.shuidi.background.avatar.AvatarManager;
import cn.bridaren.shuidi.background.avatar.DefaultAvatar;
import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Thumbnail;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.relationship.Perm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoImpl implements FriendInfo {

    private final long _friendID; //member id
    private String _nickName;
    private String _remarkName;
    private int _perm;//成员自定的给对方的权限
    private long _memberAvatarID;

    /**
     * Only parseLastMedias fills this list, and lastMediaThumbnails returns this same instance.
     * Callers therefore see it change in place when a later query succeeds.
     */
    private final ArrayList<IThumbnail> lastMediaThumbnails = new ArrayList<IThumbnail>();

    /**
     * Missing keys fall back to 0 from optLong/optInt and to "" from optString. A friend sent
     * without "r" therefore has an empty remark, and remarkName returns the nickname.
     */
    public FriendInfoImpl(
            JSONObject serverInfo) {
        _friendID = serverInfo.optLong("id");
        _nickName = serverInfo.optString("n");
        _remarkName = serverInfo.optString("r");
        _perm = serverInfo.optInt("perm");
        _memberAvatarID = serverInfo.optLong("avatar");
    }

    @Override
    public long id() {
        return _friendID;
    }

    @Override
    public String remarkName() {
        // TextUtils.isEmpty treats null and "" alike. For example, nickname "A" with remark ""
        // returns "A", and remark "B" returns "B".
        return TextUtils.isEmpty(_remarkName)
                ? _nickName : _remarkName;
    }

    @Override
    public String nickName() {
        return _nickName;
    }

    @Override
    public boolean hasEditPerm() {
        return Perm.hasEditPerm(_perm);
    }


    @Override
    public Avatar avatar() {
        // The lookup uses the avatar id from the server and passes kCommon as the default avatar
        // type.
        return AvatarManager.getAvatar(_memberAvatarID, DefaultAvatar.Type.kCommon);
    }

    @Override
    public List<IThumbnail> lastMediaThumbnails() {
        return lastMediaThumbnails;
    }

    /**
     * Wraps one media query: it posts this friend's id plus header info and keeps the task so the
     * query can be cancelled.
     */
    private class QueryLastMediasImpl {
        private HttpTask task;
        private QueryLastMediaListener listener;
        public QueryLastMediasImpl(QueryLastMediaListener listener) {
            this.listener = listener;
        }

        public void execute() {
            JSONObject data = new JSONObject();
            try {
                data.put("id", _friendID);
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(data);

            String url = ServerConfig.urlWithSuffix("get_friend_lastest_medias.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            task = new PostTask(url, httpEngine, false, data, new HttpTask.Listener() {
                @Override
                public void onTaskFinish(HttpTask task) {
                    // The response is parsed before the listener runs, so on success the listener
                    // already sees the updated thumbnails. On failure the previous list is kept
                    // unchanged.
                    if (task.m_result._succ) {
                        parseLastMedias(task.m_result._obj);
                    }
                    if (listener != null) {
                        listener.onQueryLastMediaFinish(task.m_result._succ);
                    }
                }
            });
            task.execute();
        }

        public void cancel() {
            if (task != null) {
                task.cancel();
                // Dropping the task reference makes a second cancel a no-op.
                task = null;
            }
        }
    }
    private QueryLastMediasImpl queryLastMediasImpl;

    @Override
    public void queryLastMedias(QueryLastMediaListener l) {
        // Cancelling first means only the newest query is held in queryLastMediasImpl and can be
        // cancelled by cancelQuery.
        cancelQuery();
        queryLastMediasImpl = new QueryLastMediasImpl(l);
        queryLastMediasImpl.execute();
    }

    @Override
    public void cancelQuery() {
        if (queryLastMediasImpl != null) {
            queryLastMediasImpl.cancel();
            queryLastMediasImpl = null;
        }
    }

    /**
     * Clears the list first, so a successful response without "medias" leaves it empty. Parsing
     * stops at the first entry that is not an object and keeps the entries added before it. For
     * example, medias [{"i":5}, 7, {"i":9}] yields only the thumbnail for id 5. Each entry's "i"
     * becomes a cache thumbnail through FileBuilder.
     */
    private void parseLastMedias(JSONObject obj) {
        lastMediaThumbnails.clear();
        JSONArray mediasArray = obj.optJSONArray("medias");
        if (mediasArray != null) {
            for (int i = 0; i < mediasArray.length(); ++i) {
                JSONObject media = mediasArray.optJSONObject(i);
                if (media == null) {
                    return;
                }
                long mediaID = media.optLong("i");
                Thumbnail m = FileBuilder.buildCacheThumbnailFile(mediaID);
                lastMediaThumbnails.add(m);
            }
        }
    }

    private enum ModifyFriendInfoType {
        kRemarkName, kPerm;
    }
    /**
     * Wraps one change request. The constructor used fixes the type, and the type decides which
     * field is sent ("r" for the remark, "perm_given" for the permission) and which field is
     * written back on success.
     */
    private class ModifyFriendInfoImpl {
        private ModifyFriendInfoType type;
        private ModifyFriendInfoListener listener;

        private String newRemarkName;
        private int newPerm;

        ModifyFriendInfoImpl(String newRemarkName, final ModifyFriendInfoListener l) {
            type = ModifyFriendInfoType.kRemarkName;
            // A null remark becomes "". After success the stored remark is then empty, and
            // remarkName shows the nickname instead.
            this.newRemarkName = newRemarkName == null ? "" : newRemarkName;
            listener = l;
        }

        ModifyFriendInfoImpl(int newPerm, final ModifyFriendInfoListener l) {
            type = ModifyFriendInfoType.kPerm;
            this.newPerm = newPerm;
            listener = l;
        }

        public void execute() {
            JSONObject data = new JSONObject();
            try {
                data.put("id", _friendID);
                if (ModifyFriendInfoType.kRemarkName == type) {
                    data.put("r", newRemarkName);
                } else if (ModifyFriendInfoType.kPerm == type) {
                    data.put("perm_given", newPerm);
                } else {
                    notifyResult(false, "未设置修改类型");
                }
            } catch (JSONException e) {
            }
            ServerConfig.fillHeaderInfo(data);

            String url = ServerConfig.urlWithSuffix("set_friend_info.php");
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            HttpTask task = new PostTask(url,
                    httpEngine,
                    false,
                    data,
                    new HttpTask.Listener() {
                        @Override
                        public void onTaskFinish(HttpTask task) {
                            // The local field changes only after the server confirms. The friend
                            // list is then notified so views re-read the new value. The listener
                            // gets the success flag and the result's error message in both
                            // outcomes.
                            if (task.m_result._succ) {
                                if (ModifyFriendInfoType.kRemarkName == type) {
                                    _remarkName = newRemarkName;
                                } else if (ModifyFriendInfoType.kPerm == type) {
                                    _perm = newPerm;
                                }
                                ShuiDi.instance().getFriendManager().friendList().notifyListUpdate();
                            }
                            notifyResult(task.m_result._succ, task.m_result.errMsg());
                        }
                    });
            task.execute();
        }

        private void notifyResult(boolean res, String tips) {
            if (listener != null) {
                listener.onModifyFriendInfoFinish(res, tips);
            }
        }
    }

    @Override
    public void modifyRemarkName(String newRemarkName, final ModifyFriendInfoListener l) {
        // Each call starts an independent request. Unlike media queries, earlier modify requests
        // are not cancelled, and every one that succeeds writes its value.
        new ModifyFriendInfoImpl(newRemarkName, l).execute();
    }

    @Override
    public void modifyFriendEditPerm(boolean newEditPerm, final ModifyFriendInfoListener l) {
        // The value to send is computed from the current _perm and the requested flag through
        // Perm.setEditPerm. The whole resulting value goes out as perm_given, and _perm itself
        // changes only once the request succeeds.
        int np = Perm.setEditPerm(_perm, newEditPerm);
        new ModifyFriendInfoImpl(np, l).execute();
    }
}
