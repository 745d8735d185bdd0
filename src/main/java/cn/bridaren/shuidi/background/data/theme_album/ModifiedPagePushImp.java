/*
 * Pushes theme album pages that were edited or marked removed to the server. execute loads those
 * pages from the database and uploads any voice that still needs uploading, one page at a time,
 * through VoicePushImp. Each successful voice upload stores the returned voice id, saves the page
 * and calls execute again, which queries the pages afresh. Once no voice is waiting,
 * updateAllContent sends one POST with the pages grouped by album. onTaskFinish then applies the
 * result locally and tells the listener; a failure at any step reports false.
 */
package cn.bridaren.shuidi.background.data.theme_album;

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

public class ModifiedPagePushImp implements VoicePushImp.OnVoicePushFinishedListener,HttpTask.Listener {
    OnModifiedPagePushFinishedListener listener;
    private VoicePushImp voicePush;
    /**
     * Position in modifiedPages of the page whose voice is being uploaded; onVoicePushFinished
     * reads it to know which page the returned voice id belongs to.
     */
    private int uploadVoiceIndex = 0;

    ArrayList<ThemeAlbumPageDataImp> modifiedPages;
    ModifiedPagePushImp(OnModifiedPagePushFinishedListener l) {
        listener = l;
        voicePush = new VoicePushImp();
    }
    @Override
    public void onVoicePushFinished(boolean res, long voiceId) {
        if (res) {
            ThemeAlbumPageDataImp pageData = modifiedPages.get(uploadVoiceIndex);
            ThemeAlbumVoiceData voice = pageData.getVoice();
            voice.setVoiceId(voiceId);
            pageData.saveToDb();
            // Instead of advancing the index, this re-queries and restarts the scan at index zero,
            // so the next page whose voice still needs uploading is found from a fresh list.
            execute();
        }
        else {
            listener.onModifiedPagePushFinished(false);
        }
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // On success, removed pages are deleted from the page table and every other page is reset
        // to kNormal and saved, so that local state matches what the server accepted.
        if (task.m_result._succ) {
            for (ThemeAlbumPageDataImp pageData : modifiedPages) {
                if (pageData.getStatus() == Status.kRemoved) {
                    TableThemeAlbumPage.removeByDbId(ShuiDi.instance().getDB(), pageData.getDbId());
                }
                else {
                    pageData.setStatus(Status.kNormal);
                    pageData.saveToDb();
                }
            }
            listener.onModifiedPagePushFinished(true);
        }
        else {
            listener.onModifiedPagePushFinished(false);
        }
    }

    public interface OnModifiedPagePushFinishedListener {
        void onModifiedPagePushFinished(boolean succ);
    }

    public void execute() {
        // The pages arrive sorted by album, and updateAllContent depends on that order to keep
        // each album's pages adjacent when it groups them.
        modifiedPages = TableThemeAlbumPage.queryModifiedAndRemovedPagesSortByAlbumDbId(ShuiDi.instance().getDB());
        if (modifiedPages == null || modifiedPages.isEmpty()) {
            LogEx.v("no modified pages, reture");
            listener.onModifiedPagePushFinished(true);
            return;
        }
        // The index is reset because a previous run can leave it at the end of the old list.
        uploadVoiceIndex = 0;
        if (!findNeedUploadVoiceAndUpload()) {
            LogEx.v("no wait voice upload pages modify");
            updateAllContent();
        }
    }

    public void updateAllContent() {
        JSONObject object = new JSONObject();
        long albumServerId = 0;
        JSONArray jsonModifiedPages = null;
        JSONArray jsonAlbums = new JSONArray();
        try {
            object.put("items", jsonAlbums);
            for (ThemeAlbumPageDataImp pageData : modifiedPages) {
                // pages come sorted by album, so a new album entry starts whenever the album changes
                if (pageData.getAlbumServerId() != albumServerId) {
                    JSONObject jsonAbum = new JSONObject();

                    albumServerId = pageData.getAlbumServerId();
                    jsonAbum.put("id", albumServerId);

                    jsonModifiedPages = new JSONArray();
                    jsonAbum.put("pages", jsonModifiedPages);
                    jsonAlbums.put(jsonAbum);
                }

                // For example, pages belonging to albums 5, 5 and 7 in that order yield items
                // [{id:5,pages:[p1,p2]},{id:7,pages:[p3]}].
                JSONObject jsonPage = new JSONObject();
                jsonModifiedPages.put(jsonPage);
                // A removed page carries only its id and del set to 1; an edited page adds its
                // text when present and its voice as v, holding the voice id and the duration t.
                if (pageData.getStatus() == Status.kRemoved) {
                    jsonPage.put("id", pageData.getServerId());
                    jsonPage.put("del", 1);
                }
                else {
                    jsonPage.put("id", pageData.getServerId());
                    if (pageData.getText() != null) {
                        jsonPage.put("text", pageData.getText());
                    }
                    ThemeAlbumVoiceData voice = pageData.getVoice();
                    if (voice != null) {
                        JSONObject jsonVoice = new JSONObject();
                        jsonVoice.put("id", voice.getVoiceId());
                        jsonVoice.put("t", voice.getVoiceDuration());
                        jsonPage.put("v", jsonVoice);
                    }
                }

            }
        }
        catch (JSONException e) {
            // A JSON error is only logged, and the request is still sent with whatever had been
            // built up to that point.
            e.printStackTrace();
        }

        ServerConfig.fillHeaderInfo(object);
        HttpEngine ht = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("modify_theme_album_pages.php");
        // The task is kept in a field so that cancel can abort it.
        task = new PostTask(url, ht, false, object, this);
        task.execute();

    }

    /**
     * Scans forward from uploadVoiceIndex and starts the upload for the first page whose voice
     * needs uploading, leaving the index on that page; it returns false once the index reaches the
     * end of the list.
     */
    public boolean findNeedUploadVoiceAndUpload() {
        boolean finded = false;
        int size = modifiedPages.size();
        while (uploadVoiceIndex != size) {
            ThemeAlbumPageDataImp pageData = modifiedPages.get(uploadVoiceIndex);
            ThemeAlbumVoiceData voice = pageData.getVoice();
            if (voice != null && voice.needUpload()) {
                LogEx.v("modify page find wait voice, upload voice");
                finded = true;
                voicePush.execute(voice.getSavePath(), voice.getVoiceDuration(), this);
                break;
            }
            uploadVoiceIndex++;
        }
        return finded;
    }

    private HttpTask task;
    /**
     * Stops both the voice upload and the content request; cancel itself does not notify the
     * listener.
     */
    public void cancel() {
        voicePush.cancel();
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
}
