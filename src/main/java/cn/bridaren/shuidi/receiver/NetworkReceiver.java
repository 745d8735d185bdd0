package cn.bridaren.shuidi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.netlib.Util;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * 监听网络状态变化
     * @param c context
     * @param i intent
     */
    @Override
    public void onReceive(Context c, Intent i) {
        boolean isConnected = Util.isNetWorkConnected(c);//得到是否连上网络
        LogEx.d("connected: " + isConnected);
        if (isConnected) {
            ShuiDi.instance().getAccountImp().refreshTokenAndInfo();//验证是否登录成功
            // Media whose upload failed stays queued in the upload manager; a reconnect retries it
            // as the upload timer does, keeping the user's pause and the Wi-Fi rule.
            ShuiDi.instance().getUploadManager().tryUpload();
        }
    }

}
