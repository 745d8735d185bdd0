/*
 * Requests a share link for an uploaded media item from the server and hands it to a listener.
 * genShareUrl fails at once, synchronously, when the id is not positive. Otherwise a
 * GenShareUrlImp posts a JSON body holding the id, the numeric share type and the header info to
 * get_media_share_url.php through the app's background task manager. onTaskFinish then reports
 * either the returned "url" field or the server error message to the same listener, later and
 * asynchronously.
 */
package cn.bridaren.shuidi.background.share;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
    /**
     * An id of 0 or below means the item has no server id yet, so the listener is called before
     * this method returns and no request is sent.
     */
    public static void genShareUrl(GenShareUrlListener l, long id, ShareType type) {
        if (id <= 0) {
            l.onGenShareUrl(false, null, "照片还没上传，不能分享");
        } else {
            GenShareUrlImp imp = new GenShareUrlImp(l, type, id);
            imp.execute();
        }
    }

    public enum ShareType {
        kImage(0),
        kVideo(1),
        kStick(5);

        private ShareType(int v) {
            this.value = v;
        }

        public int toInt() {
            return value;
        }

        /**
         * Unknown codes fall back to kImage; for example valueOf(3) returns kImage, while
         * valueOf(5) returns kStick.
         */
        public static ShareType valueOf(int v) {
            ShareType[] ts = values();
            for (ShareType t : ts) {
                if (t.toInt() == v) {
                    return t;
                }
            }

            return kImage;
        }

        private int value;
    }

    private static class GenShareUrlImp implements HttpTask.Listener {
        GenShareUrlImp(GenShareUrlListener l, ShareType type, long id) {
            this.l = l;
            this.type = type;
            this.id = id;
        }

        /**
         * Header info is merged after id and type are put; the task is queued on the background
         * manager rather than run here.
         */
        void execute() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("type", type.toInt());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogEx.i("object: " + jsonObject.toString());
            ServerConfig.fillHeaderInfo(jsonObject);
            HttpEngine httpEngine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_media_share_url.php");
            HttpTask task = new PostTask(url, httpEngine, false, jsonObject, this);
            ShuiDi.instance().backgroundTaskManager().addTask(task);
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            LogEx.e("gen share url res:" + task.m_result._succ + ", msg:" + task.m_result.errMsg());
            if (task.m_result._succ) {
                // optString yields an empty string when "url" is absent, and that case is still
                // reported as success.
                String surl = task.m_result._obj.optString("url");
                l.onGenShareUrl(true, surl, null);
            } else {
                l.onGenShareUrl(false, null, task.m_result.errMsg());
            }
        }

        private GenShareUrlListener l;

        ShareType type;
        long id;
    }

    public interface GenShareUrlListener {
        void onGenShareUrl(Boolean succ, String url, String errMsg);
    }
}
