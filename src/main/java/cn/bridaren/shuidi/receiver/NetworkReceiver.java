package cn.bridaren.shuidi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cydevex.net.NetworkUtil;
import cn.cydevex.util.LogUtil;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.data.upload.UploadTask;

import java.util.ArrayList;

public class NetworkReceiver extends BroadcastReceiver {

    /**
     * 监听网络状态变化
     * @param c context
     * @param i intent
     */
    @Override
    public void onReceive(Context c, Intent i) {
        boolean isConnected = NetworkUtil.isConnected(c);//得到是否连上网络
        LogUtil.debug("connected: " + isConnected);
        if (isConnected) {
            ShuiDi.getApplication().getAccount().revalidate(false);//验证是否登录成功
            //将所有等到出错队列里面的项目重新上传
            if (ShuiDi.getApplication().getFileManager().getFailedCount() > 0) {
                // The failed tasks are copied into a new list before the failed list is cleared,
                // because handing over the live list and then clearing it would empty the tasks
                // being re-added.
                ArrayList<UploadTask> tasks = new ArrayList<UploadTask>();
                tasks.addAll(ShuiDi.getApplication().getFileManager().getFailedTasks());
                ShuiDi.getApplication().getFileManager().getFailedTasks().clear();
                ShuiDi.getApplication().getFileManager().addTasks(tasks);
            }
            // Upload is started on every reconnect, even when no failed tasks were re-queued.
            ShuiDi.getApplication().getFileManager().startUpload();
        } else {
            cn.bridaren.shuidi.bg.account.AccountHelper.onNetworkDisconnected();
        }
    }

}
