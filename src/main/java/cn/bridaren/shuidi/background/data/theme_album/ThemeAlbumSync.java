/*
 * Drives theme album synchronisation. tryPull starts at most one pull at a time. When the pull
 * reports back, the album data is refreshed and an upload attempt follows, and the upload result
 * goes to every registered OnSyncFinishedListener. The puller field doubles as the in-progress
 * flag, so it must be cleared on finish or close before another pull can run. ReportShareImp posts
 * an album's server id to one of two endpoints, turning its showing on or off, and hands the
 * success flag to an optional callback.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeAlbumSync implements ThemeAlbumPull.OnThemeAlbumPullFinishedListener,
        ThemeAlbumPush.OnPushFinishedListener {
    public static final String kThemeAlbumPullUpdateTime = "theme_album_pull_update_time";

    private ThemeAlbumPull puller;
    private ThemeAlbumPush pusher;
    private ArrayList<OnSyncFinishedListener> listeners = new ArrayList<>();

    /**
     * The pusher lives as long as this object, so cancelPush, tryPush and close use it without
     * null checks; the puller is only created on demand.
     */
    ThemeAlbumSync() {
        pusher = new ThemeAlbumPush(this);
    }

    public void close() {
        if (puller != null) {
            puller.cancel();
            puller = null;
        }
        pusher.cancel();
    }

    /**
     * A call made while a pull is pending is ignored; a new ThemeAlbumPull is made only after
     * onThemeAlbumPullFinished or close has reset puller to null.
     */
    public void tryPull() {
        LogEx.i("theme album try pull");

        if (puller == null) {
            puller = new ThemeAlbumPull(this);
            puller.doPull();
        }
    }

    public void cancelPush() {
        LogEx.i("theme album cancel push");
        pusher.cancel();
    }

    // 尝试上传
    public void tryPush() {
        LogEx.i("theme album try push");
        pusher.tryPush();
    }

    public void addOnSyncFinishedListener(OnSyncFinishedListener l) {
        listeners.add(l);
    }

    public void removeSyncFinishedListener(OnSyncFinishedListener l) {
        listeners.remove(l);
    }

    public interface OnSyncFinishedListener {
        void onSyncFinished(boolean res);
    }

    @Override
    public void onThemeAlbumPullFinished(boolean res) {
        LogEx.i("theme album pull finished res:" + res);

        ShuiDi.instance().getThemeAlbumManager().albums.updateData();
        // Cleared before the push starts so that a later tryPull can begin a fresh pull.
        puller = null;
        pusher.tryPush();   // 尝试开始进行上传
    }

    @Override
    public void onPushFinished(boolean res) {
        // Listeners run in registration order; a listener must not add or remove listeners inside
        // onSyncFinished, since that changes the list during this iteration.
        for (OnSyncFinishedListener l : listeners) {
            l.onSyncFinished(res);
        }
    }

    interface ReportShareToShowListener {
        void onReportFinished(boolean res);
    }

    private class ReportShareImp implements HttpTask.Listener {
        private HttpTask task;
        long id;
        boolean shareTo;
        ReportShareToShowListener l;

        ReportShareImp(long id, boolean shareTo, ReportShareToShowListener l) {
            this.id = id;
            this.shareTo = shareTo;
            this.l = l;
        }

        void execute() {
            JSONObject req = new JSONObject();
            try {
                req.put("id", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(req);

            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            // shareTo picks the endpoint: true enables showing, false disables it. Both endpoints
            // receive the same body of the id plus the header info.
            String url = ServerConfig.urlWithSuffix(shareTo ? "enable_theme_baby_show.php" : "disable_theme_baby_show.php");
            task = new PostTask(url, engine, false, req, this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            if (l != null) {
                l.onReportFinished(task.m_result._succ);
            }
        }
    }

    void reportShareToShow(long serverId, ReportShareToShowListener l) {
        ReportShareImp report = new ReportShareImp(serverId, true, l);
        report.execute();
    }

    void reportCancelShareToShow(long serverId, ReportShareToShowListener l) {
        ReportShareImp report = new ReportShareImp(serverId, false, l);
        report.execute();
    }
}
