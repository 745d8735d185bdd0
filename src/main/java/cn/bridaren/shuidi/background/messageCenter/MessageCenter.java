/*
 * Holds the message list in memory, backed by the message table, and keeps the new-message count
 * in user preferences as a small JSON string. Construction loads the count first, then every
 * stored message. update() posts one request at a time to get_messages.php. onTaskFinish stores
 * each returned message under a fresh local id inside a transaction, puts it at the front of the
 * list, caps the list and the count, and deletes old rows. Items stay sorted newest first by time.
 * New-count listeners are kept in a set; the list-update listener is a single field.
 */
package cn.bridaren.shuidi.background.messageCenter;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.db.TableMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenter implements IMessageCenter, HttpTask.Listener {
    /**
     * One limit serves three purposes: the in-memory list size, the highest new-message count, and
     * the width of the id window kept in the table.
     */
    final private static int kMaxRetainMsgCount = 99;
    final private static String kSaveKey = "MessageCenter";
    final private static String kMessageNewCount = "nc";

    /**
     * This is the highest local id in the message table. Ids are handed out locally by
     * incrementing it, not taken from the server.
     */
    private int _maxMsgID;
    private int _msgNewCount;
    final private ArrayList<MessageItem> _items = new ArrayList<MessageItem>();
    private UpdateListener _updateListener;
    private HttpTask _updateTask;
    private Set<NewCountUpdateListener> listeners;

    public MessageCenter() {
        listeners = new HashSet<NewCountUpdateListener>();
        loadFromPreference();
        loadFromDB();
    }

    private void loadFromPreference() {
        SharedPreferences sharedPreferences = UserPerferences.perference();
        final String infoString = sharedPreferences.getString(kSaveKey, null);
        if (infoString != null) {
            try {
                JSONObject info = new JSONObject(infoString);
                // optInt gives 0 when the key is missing; a parse error leaves the count at its
                // default of 0.
                _msgNewCount = info.optInt(kMessageNewCount);
            } catch (JSONException e) {
            }
        }
    }

    private void saveToPreference() {
        JSONObject info = new JSONObject();
        try {
            info.put(kMessageNewCount, _msgNewCount);
        } catch (JSONException e) {
        }
        SharedPreferences sharedPreferences = UserPerferences.perference();
        sharedPreferences.edit().putString(kSaveKey, info.toString()).commit();
    }

    private void loadFromDB() {
        final String[] cols = {TableMessage.COL_ID, TableMessage.COL_INFO};
        final String orderBy = TableMessage.COL_ID + " desc";
        Cursor cursor = ShuiDi.instance().getDB().query(TableMessage.TABLE_NAME,
                cols, null, null, null, null, orderBy);
        while (cursor.moveToNext()) {
            int msgID = cursor.getInt(0);
            String info = cursor.getString(1);
            // The maximum is taken before parsing, so a row with bad JSON still reserves its id.
            _maxMsgID = Math.max(_maxMsgID, msgID);
            try {
                JSONObject infoObj = new JSONObject(info);
                MessageItem item = new MessageItem(infoObj);
                _items.add(item);
            } catch (JSONException e) {
            }
        }
        cursor.close();
        sortItems();
    }

    private void sortItems() {
        Collections.sort(_items, new Comparator<MessageItem>() {
            @Override
            public int compare(MessageItem item1, MessageItem item2) {
                // Explicit comparisons avoid casting a long difference to int. A larger time sorts
                // first, and ties keep their order because Collections.sort is stable.
                return item1.timeMillis() == item2.timeMillis() ? 0
                        : (item1.timeMillis() > item2.timeMillis() ? -1 : 1);
            }
        });
    }

    @Override
    public int messageNewCount() {
        return _msgNewCount;
    }

    @Override
    public void resetMessageNewCount() {
        // When the count is already 0, nothing is saved and no listener is called.
        if (_msgNewCount != 0) {
            _msgNewCount = 0;
            saveToPreference();
            notifyNewCountUpdate();
        }
    }

    @Override
    public void registerNewMsgUpdateListener(NewCountUpdateListener l) {
        listeners.add(l);
    }

    @Override
    public void unregisterNewMsgUpdateListener(NewCountUpdateListener l) {
        listeners.remove(l);
    }

    @Override
    public void setUpdateListener(UpdateListener listener) {
        this._updateListener = listener;
    }

    @Override
    public int itemCount() {
        return _items.size();
    }

    @Override
    public IMessageItem itemAtIndex(int pos) {
        // An out-of-range position returns null instead of throwing.
        return (pos >= 0 && pos < _items.size()) ? _items.get(pos) : null;
    }

    public void update() {
        // A call made while a request is still pending does nothing; onTaskFinish clears the field
        // so the next call can start one.
        if (_updateTask == null) {
            JSONObject param = new JSONObject();
            ServerConfig.fillHeaderInfo(param);
            String url = ServerConfig.urlWithSuffix("get_messages.php");
            _updateTask = new PostTask(url, ShuiDi.instance().getHttpEngine(),
                    false, param, this);
            ShuiDi.instance().backgroundTaskManager().addTask(_updateTask);
        }
    }

    public void notifyNewCountUpdate() {
        // Listeners sit in a HashSet, so they are called in no fixed order.
        for (NewCountUpdateListener l : listeners) {
            l.onMessageNewCountUpdate();
        }
    }

    private void notifyUpdate() {
        if (_updateListener != null) {
            _updateListener.onMessageListUpdate();
        }
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // The task is cleared before the result is checked, so a failed request does not block
        // later updates.
        _updateTask = null;
        if (task.m_result._succ) {
            JSONArray msgs = task.m_result._obj.optJSONArray("msgs");
            if (msgs != null && msgs.length() != 0) {
                SQLiteDatabase db = ShuiDi.instance().getDB();
                // All inserts and the trim of old rows commit together in one transaction.
                db.beginTransaction();
                parseMessages(db, msgs);
                db.setTransactionSuccessful();
                db.endTransaction();

                // The count is saved, and both kinds of listener are told, only when at least one
                // message came back.
                saveToPreference();
                notifyUpdate();
                notifyNewCountUpdate();
            }
        }
    }

    private void parseMessages(SQLiteDatabase db, JSONArray msgs) {
        for (int i = 0; i < msgs.length(); ++i) {
            JSONObject msg = msgs.optJSONObject(i);
            if (msg != null) {
                // The id is incremented before the insert, so ids continue from the highest stored
                // one; with _maxMsgID 120, two messages get 121 and 122.
                TableMessage.insert(db, ++_maxMsgID, msg.toString());
                MessageItem item = new MessageItem(msg);
                // Each message goes to the front, and the last list entry is dropped past 99.
                // Order by time is restored only by sortItems at the end.
                _items.add(0, item);
                if (_items.size() > kMaxRetainMsgCount)
                    _items.remove(_items.size() - 1);
                // The new count stops rising at 99 however many messages arrive.
                if (_msgNewCount < kMaxRetainMsgCount)
                    _msgNewCount++;
            }
        }
        if (_maxMsgID > kMaxRetainMsgCount)
        {
        }
        // With _maxMsgID 150, ids below 51 are deleted and 51 to 150 are kept. With 80, the
        // threshold is -19, so no positive id is deleted.
        TableMessage.removeLessThan(db, _maxMsgID - kMaxRetainMsgCount);

        sortItems();
    }
}
