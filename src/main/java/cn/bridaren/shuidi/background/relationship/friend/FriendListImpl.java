/*
 * Keeps the current account's friends as FriendInfoImpl items. At construction they are seeded
 * from a JSON array cached in SharedPreferences, and update() refreshes them from the server.
 * update posts a request and ignores calls while one is pending. On success, updateInfo replaces
 * the items, rewrites the cache with the raw array and notifies list observers.
 * handleFriendDeleted removes one friend locally without a server call.
 */
package cn.bridaren.shuidi.background.relationship.friend;

import android.content.Context;
import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendListImpl extends FriendList implements HttpTask.Listener {
    private final static String kPreferenceName = "FriendListImpl";
    private final static String kFriendsPrefix = "friends";
    /**
     * Static, so it is fetched once and shared by every instance.
     */
    private static SharedPreferences sPreference;
    private HttpTask _task;

    private final ArrayList<FriendInfoImpl> _items = new ArrayList<FriendInfoImpl>();

    /**
     * The cache is read synchronously, so items exist before any update(). This needs the current
     * account to be available, because the cache key depends on it.
     */
    public FriendListImpl() {
        loadFriends();
    }

    private SharedPreferences getPreference() {
        if (sPreference == null) {
            sPreference = ShuiDi.instance().getSharedPreferences(kPreferenceName, Context.MODE_PRIVATE);
        }
        return sPreference;
    }

    /**
     * The key is per account: the prefix followed by the account's number, for example
     * "friends123". Each account therefore reads and writes its own cache entry.
     */
    private String genKeyFriends() {
        return kFriendsPrefix + ShuiDi.instance().getAccount().getShuidiNum();
    }

    private void loadFriends() {
        String key = genKeyFriends();
        // If nothing is cached, the list stays empty. Malformed JSON throws before parseFriends
        // runs, and the exception is swallowed, which also leaves the list empty.
        String val = getPreference().getString(key, null);
        try {
            if (val != null) {
                JSONArray friends = new JSONArray(val);
                parseFriends(friends);
            }
        } catch (JSONException e) {
        }
    }

    private void saveFriends(JSONArray friends) {
        String key = genKeyFriends();
        SharedPreferences.Editor e = getPreference().edit();
        e.putString(key, friends.toString());
        // commit writes synchronously before returning.
        e.commit();
    }

    @Override
    public int itemCount() {
        return _items.size();
    }

    @Override
    public FriendInfo itemAt(int index) {
        // An index outside 0..size-1 yields null instead of throwing.
        return index >= 0 && index < _items.size()
                ? _items.get(index) : null;
    }

    @Override
    public void update() {
        // A non-null _task means a request is in flight, so repeated calls are ignored until
        // onTaskFinish clears it.
        if (_task == null) {
            JSONObject data = new JSONObject();
            ServerConfig.fillHeaderInfo(data);
            String url = ServerConfig.urlWithSuffix("update_friends.php");
            HttpEngine he = ShuiDi.instance().getHttpEngine();
            _task = new PostTask(url, he, false, data, this);
            _task.execute();
        }
    }

    @Override
    public boolean hasFriendWithID(long id) {
        for (FriendInfoImpl fi : _items) {
            if (fi.id() == id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public FriendInfo getFriendWithID(long id) {
        if (hasFriendWithID(id)) {
            for (FriendInfoImpl fi : _items) {
                if (fi.id() == id) {
                    return fi;
                }
            }
        }
        return null;
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // _task is cleared before the result is checked, so a failed request also allows the next
        // update().
        _task = null;
        if (task.m_result._succ) {
            {
                LogEx.i("obj: " + task.m_result._obj.toString());
            }
            updateInfo(task.m_result._obj);
        }
    }

    /**
     * If "friends" is absent, the items and the cache stay as they were. If it is present, even as
     * an empty array, the items are replaced, the array is cached and observers are notified.
     */
    public void updateInfo(JSONObject obj) {
        JSONArray friends = obj.optJSONArray("friends");
        if (friends != null) {
            parseFriends(friends);
            saveFriends(friends);
            notifyListUpdate();
        }
    }

    /**
     * Entries that are not objects are skipped. Every item is a new FriendInfoImpl, so FriendInfo
     * objects handed out earlier are no longer in the list after a reparse.
     */
    private void parseFriends(JSONArray friends) {
        _items.clear();
        for (int i = 0; i < friends.length(); ++i) {
            JSONObject friend = friends.optJSONObject(i);
            if (friend != null) {
                FriendInfoImpl item = new FriendInfoImpl(friend);
                _items.add(item);
            }
        }
    }

    /**
     * Removes the first friend with a matching id and notifies observers. Breaking right after
     * remove stops the for-each before it advances over the modified list, which would otherwise
     * throw ConcurrentModificationException. If no friend matches, no notification is sent.
     */
    public void handleFriendDeleted(long friendID) {
        for (FriendInfo fi : _items) {
            if (fi.id() == friendID) {
                _items.remove(fi);
                notifyListUpdate();
                break;
            }
        }
    }
}
