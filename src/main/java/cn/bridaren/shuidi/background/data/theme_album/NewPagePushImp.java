/*
 * Uploads pages in kNew status to the server, one page per request. Each run queries one new page
 * and fills in its media server id. If the page's voice needs uploading, it goes through
 * VoicePushImp first; after that the page content is posted. On success the page becomes kNormal
 * with its server id, the owning album is reported as created once, and execute runs again for the
 * next page. The loop ends with success when no new page is found, or with false on any failed
 * upload.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.media.IMedia;

import org.json.JSONException;
import org.json.JSONObject;

class NewPagePushImp implements HttpTask.Listener,VoicePushImp.OnVoicePushFinishedListener {

    public interface OnNewPagePushFinishedListener {
        void onNewPagePushFinished(boolean succ);
    }
    OnNewPagePushFinishedListener listener;
    VoicePushImp voicePushImp;
    /**
     * This is the page whose upload is in progress; every path that ends or aborts an upload sets
     * it back to null.
     */
    ThemeAlbumPageDataImp page;
    NewPagePushImp(OnNewPagePushFinishedListener l) {
        listener = l;
        voicePushImp = new VoicePushImp();
    }
    HttpTask task;
    public void cancel() {
        voicePushImp.cancel();
        page = null;
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private boolean tryUploadOnePage() {
        boolean uploaded = false;
        // This guard stops a second upload from starting while one is in flight; the method then
        // returns false, and execute reports success to the listener.
        if (page != null) {
            LogEx.e("before page not upload");
        }
        else {
            page = TableThemeAlbumPage.queryOnePageByStatusNew(ShuiDi.instance().getDB());
            if (page != null) {
                LogEx.v("find new theme album page");
                // A page whose media has no server id yet is left for a later run. The
                // page field is cleared so that later runs can query again.
                if (page.getMediaLocolId() != -1) {
                    IMedia media = ShuiDi.instance().getMediaManager().mediaWithID(page.getMediaLocolId());
                    if (media.serverID() <= 0) {
                        page = null;
                        return false;
                    }
                    // The media server id is copied onto the page and saved before any upload, so
                    // pushContent can send it as mid.
                    page.setMediaServerId(media.serverID());
                    page.saveToDb();
                }

                ThemeAlbumVoiceData voice = page.getVoice();
                // The voice is uploaded first so that its server id can be included in the page
                // content.
                if (voice != null && voice.needUpload()) {
                    pushVoice();
                }
                else  {
                    pushContent();
                }
                uploaded = true;
            }
        }
        return uploaded;
    }

    public void execute() {
        if (!tryUploadOnePage()) {
            LogEx.v("not find new theme album page");
            listener.onNewPagePushFinished(true);
        }
    }

    private void pushVoice() {
        ThemeAlbumVoiceData voice = page.getVoice();
        voicePushImp.execute(voice.getSavePath(), voice.getVoiceDuration(), this);
    }

    private void pushContent() {
        JSONObject object = new JSONObject();
        try {
            object.put("tid", page.albumServerId);
            // The taken time is divided by 1000 in integer math, so for example 1234567 becomes
            // 1234.
            object.put("t", page.mediaTakenTime / 1000);
            object.put("mid", page.getMediaServerId());
            object.put("mtype", page.type.toInt());
            if (page.getText() != null) {
                object.put("text", page.getText());
            }
            ThemeAlbumVoiceData voice = page.getVoice();
            if (voice != null) {
                JSONObject jsonVoice = new JSONObject();
                jsonVoice.put("id", voice.getVoiceId());
                jsonVoice.put("t", voice.getVoiceDuration());
                object.put("v", jsonVoice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServerConfig.fillHeaderInfo(object);
        HttpEngine ht = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("add_theme_album_page.php");
        task = new PostTask(url, ht, false, object, this);
        task.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        LogEx.v("upload new page finished res:" + task.m_result._succ);
        if (task.m_result._succ) {
            // optLong returns 0 when the response has no id field.
            long id = task.m_result._obj.optLong("id");
            page.setStatus(Status.kNormal);
            page.setId(id);
            page.saveToDb();

            ThemeAlbumDataImp themeAlbumData = TableThemeAlbum.queryByServerId(ShuiDi.instance().getDB(), page.getAlbumServerId());
            // The hasReportCreated flag makes finish_create_theme get posted only once per album.
            // The flag is saved right after the report request starts, whatever that request's
            // outcome.
            if (!themeAlbumData.hasReportCreated) {
                new ReportCreatedImp(page.getAlbumServerId());
                themeAlbumData.hasReportCreated = true;
                themeAlbumData.saveToDb();
            }

            // The page is cleared before execute so that the in-progress guard in tryUploadOnePage
            // does not block the next query.
            page = null;
            execute();
        }
        else {
            page = null;
            listener.onNewPagePushFinished(false);
        }
    }

    @Override
    public void onVoicePushFinished(boolean res, long voiceId) {
        if (res) {
            ThemeAlbumVoiceData voice = page.getVoice();
            voice.setVoiceId(voiceId);
            page.saveToDb();
            LogEx.v("upload voice succ try push page content");
            pushContent();
        }
        else {
            page = null;
            listener.onNewPagePushFinished(false);
        }
    }

    /**
     * Sends a single POST that starts in the constructor; its response is not acted on.
     */
    private class ReportCreatedImp implements HttpTask.Listener {
        private HttpTask task;

        ReportCreatedImp(long albumServerId) {
            JSONObject object = new JSONObject();
            try {
                object.put("id", albumServerId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            ServerConfig.fillHeaderInfo(object);
            HttpEngine ht = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("finish_create_theme.php");
            task = new PostTask(url, ht, false, object, this);
            task.execute();
        }
        @Override
        public void onTaskFinish(HttpTask task) {
            if (task.m_result._succ) {

            }
        }
    }
}
