/*
 * Starts and stops the background push service and routes the messages it broadcasts back into
 * ServerPushEvent. startPushService registers a receiver for the app's push action, then starts
 * PushService with the server, account and token. stopPushService unregisters that receiver and
 * stops the push. The receiver lives in a static field shared by both, so start can run repeatedly
 * while only one receiver exists.
 */
package cn.bridaren.shuidi.background.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import cn.bridaren.push.PushService;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

public class PushServiceObserver {
    private static BroadcastReceiver pushMsgReceiver = null;
    private static final String kIntentPushMsg = "cn.bridaren.shuidi.pushmsg";

    static void startPushService(long shuidiNum, String token) {
        Context context = ShuiDi.instance().getApplicationContext();
        // Registering only while the field is null keeps repeated starts from adding a second
        // receiver, which would handle each push twice.
        if (pushMsgReceiver == null) {
            pushMsgReceiver = new PushMsgReceiver();
            IntentFilter filter = new IntentFilter(kIntentPushMsg);
            // From API 33 the registration can state whether other apps may reach the receiver,
            // and RECEIVER_NOT_EXPORTED limits it to this app; older versions lack that flag and
            // use the two-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(pushMsgReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(pushMsgReceiver, filter);
            }
        }

        String pushServer = ServerConfig.pushServerAddr();
        // PushService reads its server, account and the action of the message broadcast from
        // the start intent (see PushService.onStartCommand).
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra("server", pushServer);
        intent.putExtra("mid", shuidiNum);
        intent.putExtra("pwd", token);
        intent.putExtra("bci", kIntentPushMsg);
        context.startService(intent);
    }

    public static void stopPushService() {
        Context context = ShuiDi.instance().getApplicationContext();
        if (pushMsgReceiver != null) {
            context.unregisterReceiver(pushMsgReceiver);
            // Clearing the field lets the next startPushService register a new receiver.
            pushMsgReceiver = null;
        }
        PushService.stopPush(context);
    }

    public static void cancelSystemNotify() {
        ServerPushEvent.cancelSystemNotify();
    }

    private static class PushMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strMsg = intent.getStringExtra("msg");
            // Messages whose type is not "notify", or that fail to parse, give null and are
            // dropped.
            ServerPushEvent event = ServerPushEvent.buildEvent(strMsg);
            if (event != null) {
                event.receiveNotifyProcess();
            }
        }
    }
}
