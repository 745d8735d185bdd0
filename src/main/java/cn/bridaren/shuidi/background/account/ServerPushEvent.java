/*
 * Wraps one push payload as JSON and acts on it at two points. When a push broadcast arrives,
 * buildEvent(String) keeps the "aps" object of a "notify" message, and receiveNotifyProcess
 * refreshes local data or relations by type and op, then posts a system notification. Tapping that
 * notification broadcasts the same JSON. buildEvent(Intent) rebuilds the event from that broadcast
 * so performNotify can open the matching screen, web page or update. The ids of posted
 * notifications are kept in static state that sendNotify and cancelSystemNotify share.
 */
package cn.bridaren.shuidi.background.account;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.manager.IMediaManager;
import cn.bridaren.shuidi.ui.event.ActivityEventWebView;
import cn.bridaren.shuidi.ui.main.ActivityMainTab;

import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPushEvent {
    /**
     * Op codes, compared against op() in receiveNotifyProcess.
     */
    public static final int kOpNone = 0;

    // url
    public static final int kOpOpenUrlInApp = 1;
    public static final int kOpOpenUrlInBrow = 2;

    // invite
    public static final int kOpReceiveFamilyInvite = 2;
    public static final int kOpReceiveFamilyInviteRes = 3;
    public static final int kOpReceiveFriendInvite = 4;
    public static final int kOpReceiveFriendInviteRes = 5;

    // ResUpdate
    public static final int kOpResUpdate = 6;

    // Comment
    public static final int kOpComment = 7;
    public static final int kOpCommentReply = 8;

    // Like
    public static final int kOpLikeReceived = 9;

    // App Update
    public static final int kOpAppUpdate = 11;

    /**
     * Type codes, read from the "type" field by type(); they choose the branches in performNotify,
     * receiveNotifyProcess and onReceiveDataUpdateNotify.
     */
    public static final int kTypeJustNotify = 0;
    public static final int kTypeUrl = 1;
    public static final int kTypeRelationInvite = 2;
    public static final int kTypeMedia = 3;
    public static final int kTypeMediaGroup = 4;
    public static final int kTypeDynamicAlbum = 5;
    public static final int kTypeThemeAlbum = 6;
    public static final int kTypeRecord = 7;
    public static final int kTypeZhufu = 8;
    public static final int kTypeShowDynamicAlbum = 9;
    public static final int kTypeShowThemeAlbum = 10;

    public static final int kTypeAppUpdate = 11;
    public static final int kTypeSoundRecord = 12;
    public static final int kTypeHeight = 13;
    public static final int kTypeWeight = 14;
    public static final int kTypeSticker = 15;

    /**
     * Extra key under which getDefaultPendingIntent stores the payload and buildEvent(Intent)
     * reads it back.
     */
    private static final String kMsgStrInNotifyIntent = "notify_msg_str";
    /**
     * Incremented before each use, so the first notification gets this value plus one and each
     * later one gets one more.
     */
    private static int sLastNotifyID = 19860330;
    /**
     * Ids posted since the last cancelSystemNotify, so that method can remove them all.
     */
    private static final ArrayList<Integer> sNotifyIDs = new ArrayList<Integer>();

    /**
     * For a pushed event this is the "aps" object, and for a tapped notification it is the same
     * object rebuilt from its string, so the accessors work the same for both.
     */
    public JSONObject jsonMsg;

    private ServerPushEvent(JSONObject jsonMsg) {
        this.jsonMsg = jsonMsg;
    }

    /**
     * Only messages whose "type" is "notify" become events; any other message returns null, and so
     * does text that fails to parse.
     */
    static ServerPushEvent buildEvent(String strMsg) {
        ServerPushEvent event = null;
        try {
            JSONObject jsonMsg = new JSONObject(strMsg);
            if (jsonMsg.optString("type").equals("notify")) {
                JSONObject jsonNotify = jsonMsg.optJSONObject("aps");
                event = new ServerPushEvent(jsonNotify);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return event;
    }

    /**
     * Cancels only the notifications this class posted and recorded, then forgets their ids.
     */
    public static void cancelSystemNotify() {
        LogEx.v("enter");
        NotificationManager notification_mgr = (NotificationManager) ShuiDi
                .instance().getSystemService(Context.NOTIFICATION_SERVICE);
        for (int id : sNotifyIDs) {
            notification_mgr.cancel(id);
        }
        sNotifyIDs.clear();
    }

    /**
     * Rebuilds the event from the string getDefaultPendingIntent stored; if the extra is missing,
     * it returns null.
     */
    public static ServerPushEvent buildEvent(Intent intent) {
        ServerPushEvent event = null;
        String strMsg = intent.getStringExtra(kMsgStrInNotifyIntent);
        if (strMsg != null) {
            try {
                JSONObject jsonMsg = new JSONObject(strMsg);
                event = new ServerPushEvent(jsonMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return event;
    }

    private void sendNotify() {
        // A missing alert falls back to null, which isEmpty treats as empty, so no notification is
        // posted.
        String alert = jsonMsg.optString("alert", null);
        if (!TextUtils.isEmpty(alert)) {
            int flag = jsonMsg.optInt("flag");
            Notification notification = new Notification(R.drawable.app_icon,
                    alert, System.currentTimeMillis());
            // The server's flag becomes the defaults bitmask, which selects the default sound,
            // vibration or lights.
            notification.defaults = flag;
            // Auto-cancel removes the notification when it is tapped; the lights blink 500 ms on
            // and 1000 ms off.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS
                    | Notification.FLAG_AUTO_CANCEL;
            notification.ledARGB = 0xFF00FF00;
            notification.ledOnMS = 500;
            notification.ledOffMS = 1000;

            Context context = ShuiDi.instance();
            // The same id serves as the notification id and the PendingIntent request code.
            // Distinct request codes keep each notification's payload apart, because with flags 0
            // a matching existing PendingIntent would be returned with its old extras.
            int notify_id = ++sLastNotifyID;
            PendingIntent pending_intent = getDefaultPendingIntent(notify_id);
            notification.setLatestEventInfo(context, context.getString(
                    R.string.app_name), alert, pending_intent);
            NotificationManager notification_mgr = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notification_mgr.notify(notify_id, notification);
            sNotifyIDs.add(notify_id);
        }
    }

    /**
     * On tap, broadcasts the payload string under the notify action, from which buildEvent(Intent)
     * can recover the event.
     */
    public PendingIntent getDefaultPendingIntent(int notify_id) {
        Intent intent = new Intent("cn.bridaren.shuidi.notify.intent");
        intent.putExtra(kMsgStrInNotifyIntent, jsonMsg.toString());
        return PendingIntent.getBroadcast(ShuiDi.instance()
                .getApplicationContext(), notify_id, intent, 0);
    }

    /**
     * Navigates according to type(): data types open the main tab at this event, URL types open a
     * page, app updates start an update, and anything else brings the app forward.
     */
    public void performNotify() {
        switch (type()) {
            case kTypeMedia:
            case kTypeMediaGroup:
            case kTypeDynamicAlbum:
            case kTypeThemeAlbum:
            case kTypeRecord:
            case kTypeShowDynamicAlbum:
            case kTypeShowThemeAlbum:
            case kTypeSoundRecord:
            case kTypeHeight:
            case kTypeWeight:
            case kTypeSticker:
                ActivityMainTab.openTo(this);
                break;

            // Falls through, so invites are handled like plain notices and just bring the app
            // forward.
            case kTypeRelationInvite:

            case kTypeJustNotify:
                ActivityMainTab.bringAppToFront();
                break;

            case kTypeUrl:
                String url = url();
                if (!TextUtils.isEmpty(url)) {
                    JSONObject jsonDetail = jsonMsg.optJSONObject("detail");
                    if (jsonDetail != null) {
                        // open 1 shows the page in the in-app web view and open 2 hands it to an
                        // external viewer; any other value, a missing detail or an empty url does
                        // nothing.
                        int open = jsonDetail.optInt("open");
                        if (open == 1) {
                            ActivityEventWebView.start(ShuiDi.instance(), url);
                        } else if (open == 2) {
                            try {
                                // Parsing and launching share one try block, so a failure in
                                // either, such as no app able to open the URI, is ignored.
                                Uri uri = Uri.parse(url);
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                // NEW_TASK is needed when the starting context is not an Activity.
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ShuiDi.instance().startActivity(it);
                            } catch (Exception e) {
                            }

                        }
                    }
                }
                break;

            case kTypeAppUpdate:
                ActivityMainTab.bringAppToFront();
                // The app is brought forward first, then the Umeng agent is asked to check for an
                // update.
                UmengUpdateAgent.forceUpdate(ShuiDi.instance());
                break;

            default:
                ActivityMainTab.bringAppToFront();
                break;
        }
    }

    /**
     * Handles a push as it arrives: refreshes local state by type and op, then always calls
     * sendNotify, which itself skips events with no alert text.
     */
    public void receiveNotifyProcess() {
        int op = op();
        switch (type()) {
            case kTypeRelationInvite:
                // 处理关系变更相关
                ShuiDi.instance().getAccountImp().refreshTokenAndInfo();
                if (op == kOpReceiveFriendInviteRes) {
                    ShuiDi.instance().getFriendManager().friendList().update();
                } else if (op == kOpReceiveFriendInvite
                        || op == kOpReceiveFamilyInvite) {
                    ShuiDi.instance().getInviteManager().queryInvite(null);
                }
                break;

            case kTypeMedia:
            case kTypeMediaGroup:
            case kTypeDynamicAlbum:
            case kTypeThemeAlbum:
            case kTypeRecord:
            case kTypeShowDynamicAlbum:
            case kTypeShowThemeAlbum:
            case kTypeSoundRecord:
            case kTypeHeight:
            case kTypeWeight:
            case kTypeSticker:
                // Only kOpResUpdate triggers a data sync; any other op on these types refreshes
                // the message center instead.
                if (op == kOpResUpdate) {
                    onReceiveDataUpdateNotify();
                } else {
                    ShuiDi.instance().getMessageCenter().update();
                }
                break;

            default:
                break;
        }

        sendNotify();
    }

    public int type() {
        // A missing type counts as kTypeJustNotify, which performNotify handles by bringing the
        // app forward.
        return jsonMsg.optInt("type", kTypeJustNotify);
    }

    public int op() {
        // A missing op reads as 0, the value of kOpNone.
        return jsonMsg.optInt("op");
    }

    public String url() {
        JSONObject jsonDetail = jsonMsg.optJSONObject("detail");
        // Returns null with no detail object, but an empty string when detail has no url;
        // performNotify's isEmpty check rejects both.
        return jsonDetail == null ? null : jsonDetail.optString("url");
    }

    public long familyId() {
        JSONObject jsonDetail = jsonMsg.optJSONObject("detail");
        // Comes from detail "rfid" and is 0 when absent; onReceiveDataUpdateNotify treats 0 as no
        // family.
        return jsonDetail == null ? 0 : jsonDetail.optLong("rfid");
    }

    public long srcId() {
        JSONObject jsonDetail = jsonMsg.optJSONObject("detail");
        // Comes from detail "pid" and is 0 when absent.
        return jsonDetail == null ? 0 : jsonDetail.optLong("pid");
    }

    // 数据变更通知，包括相册，视频，文字录音
    private void onReceiveDataUpdateNotify() {
        ShuiDi s = ShuiDi.instance();
        long familyId = familyId();
        // A zero family id skips both the news-feed count and the sync.
        if (familyId != 0) {
            s.getNewsFeedOberver().addCount();
            switch (type()) {
                case ServerPushEvent.kTypeMedia:
                case ServerPushEvent.kTypeMediaGroup: {
                    // Media and media group updates refresh the family's media manager only if one
                    // exists for that family.
                    IMediaManager manager = s.getIMediaManager(familyId);
                    if (manager != null) {
                        IMediaManager fMgr = s.getIMediaManager(familyId);
                        if (fMgr != null)
                            fMgr.refresh(null);
                    }
                }

                break;

                case ServerPushEvent.kTypeDynamicAlbum: {
                    // Album, theme album and sticker updates take no family id, while record,
                    // sound record, height and weight updates sync only the pushed family.
                    s.getAlbumManager().update();
                    break;
                }

                case ServerPushEvent.kTypeThemeAlbum:
                    s.getThemeAlbumManager().getSync().tryPull();
                    break;

                case ServerPushEvent.kTypeRecord:
                    s.getRecordManager().syncFamily(familyId);
                    break;

                case ServerPushEvent.kTypeSoundRecord:
                    s.getSoundRecordManager().synchronizeOneFamily(familyId);
                    break;
                case ServerPushEvent.kTypeHeight:
                    s.getHeightManager().synchronizeOneFamily(familyId);
                    break;
                case ServerPushEvent.kTypeWeight:
                    s.getWeightManager().synchronizeOneFamily(familyId);
                    break;
                case ServerPushEvent.kTypeSticker:
                    s.getMyStickerManager().synchronizeAllFamily(null);
                    break;

                default:
                    break;
            }

        }
    }
}
