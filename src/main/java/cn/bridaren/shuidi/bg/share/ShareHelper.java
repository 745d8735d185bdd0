/*
 * Requests a share link for an uploaded media item from the server and hands the outcome to a
 * caller-supplied callback. shareMedia rejects non-positive ids at once with a failure message.
 * Otherwise it builds a ShareUrlFetcher, which posts the id and the share type's integer code as
 * JSON. The fetcher is also its own HTTP listener and turns the response into either a URL or an
 * error message. The callback therefore fires synchronously on the rejection path and later, from
 * onResponse, on the request path.
 */
package cn.bridaren.shuidi.bg.share;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.Logger;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.bg.server.ShareUrlHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareHelper {
    public interface ShareCallback {
        /**
         * Receives either retSuc true with the link and a null message, or false with a null link
         * and a message.
         */
        void onResult(Boolean retSuc, String shareUrl, String retMsg);
    }

    public static void shareMedia(ShareCallback callback, long aMediaId, ShareType aShareType) {
        // An id of zero or below is treated as not yet uploaded, so no request is sent.
        if (aMediaId <= 0) {
            callback.onResult(false, null, ShuiDi.getApplication().getString(R.string.cant_share_photo_not_upload));
            return;
        }
        new ShareUrlFetcher(callback, aShareType, aMediaId).requestUrl();
    }

    public enum ShareType {
        kImage(0),
        kVideo(1),
        kStick(5);

        private int value;

        ShareType(int aValue) {
            value = aValue;
        }

        public int toInt() {
            return value;
        }

        /**
         * Looks codes up linearly and falls back to kImage for unknown ones, e.g. 1 gives kVideo
         * but 2 gives kImage.
         */
        public static ShareType valueOf(int aValue) {
            ShareType[] ids = ShareType.values();
            for (ShareType id : ids) {
                if (id.toInt() == aValue) {
                    return id;
                }
            }
            return kImage;  // default
        }
    }

    private static class ShareUrlFetcher implements HttpTask.Listener {
        private ShareCallback callback;
        ShareType shareType;
        long mediaId;

        ShareUrlFetcher(ShareCallback retCallback, ShareType aShareType, long aMediaId) {
            callback = retCallback;
            shareType = aShareType;
            mediaId = aMediaId;
        }

        void requestUrl() {
            JSONObject object = new JSONObject();
            try {
                object.put("id", mediaId);
                object.put("type", shareType.toInt());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.debug("object: " + object.toString());
            // Common parameters are added after id and type, into the same object that is posted.
            ShareUrlHelper.addCommonParams(object);

            HttpEngine client = ShuiDi.getManager().getHttpEngine();
            String httpUrl = ShareUrlHelper.getUrl("get_media_share_url.php");
            PostTask aRequest = new PostTask(httpUrl, client, false, object, this);
            ShuiDi.getManager().getApplication().addTask(aRequest);
        }

        @Override
        public void onResponse(HttpTask response) {
            Logger.info("gen share url res:" + response.result.success + ", msg:" + response.result.errMsg());
            if (response.result.success) {
                String shareUrl = response.result.data.optString("url");
                callback.onResult(true, shareUrl, null);
            } else {
                callback.onResult(false, null, response.result.errMsg());
            }
        }
    }
}
