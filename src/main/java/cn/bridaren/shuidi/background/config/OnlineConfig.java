/*
 * Keeps a versioned JSON config that comes from the server and is saved in the "OnlineConfig"
 * SharedPreferences under the "data" key. The constructor loads the saved blob. Each getter reads
 * _config and falls back to a built-in or caller-given default. update() posts the current
 * version. onTaskFinish replaces the config and saves the whole reply only when the returned
 * version differs.
 */
package cn.bridaren.shuidi.background.config;

import android.content.Context;
import android.content.SharedPreferences;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.cydevex.util.LogEx;
import cn.bridaren.shuidi.background.ShuiDi;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineConfig implements IOnlineConfig, HttpTask.Listener {
    private static final String kFeedbackTips = "feedback_tips";
    private static final String kShareText = "share_photo";
    private static final String kShareAlbumText = "share_album_1";
    private static final String kkeyMaxVideoSizeMB = "max_video_mb";
    private static final String kkeyMaxMusicSizeMB = "max_music_mb";
    private static final String kkeyMaxFriendCount = "max_friend_count";
    private static final String kkeyRecommendAppText = "recommend_app_text";
    
    private static final int kDefaultMaxVideoSizeMB = 50;
    private static final int kDefaultMaxMusicSizeMB = 20;
    private static final int kDefaultMaxFriendCount = 25;
    private static final int kDefaultExportMax = 100;
    private static final String kDefaultFeedbackTips = "可加入水滴QQ群123456789直接提问";
    private static final String kDefaultRecommendAppText = "我正在使用水滴宝宝，把照片放进去后，会自动按宝宝月份分类，永久免费存储，还可以一家人一起看、一起传宝宝照片！下载地址：http://app.example";
    private static final String kSaveKey = "data";
    private static final String kConfig = "cfg";
    private static final String kVersion = "ver";

    // server地址
    private static final String kKeyServeAddr = "server";
    // 文件服务地址
    private static final String kKeyFileServeAddr = "file_server";
    // 推送服务地址
    private static final String kKeyPushServeAddr = "push_server";
    // 广告服务地址
    private static final String kKeyADServeAddr = "ad_server";
    // 一次批量导出的最大图片数量
    private static final String kKeyExportMax = "export_max_one_time";

    /**
     * Version of the held config, 0 when nothing usable was saved; it is sent with each update.
     */
    private int _version;
    /**
     * Never null after construction, so getters can call opt methods without checks.
     */
    private JSONObject _config;

    /**
     * Non-null while a request is in flight, which makes update() a no-op.
     */
    private HttpTask _updateTask;

    private SharedPreferences getPreferencese() {
        return ShuiDi.instance().getSharedPreferences("OnlineConfig", Context.MODE_PRIVATE);
    }

    public OnlineConfig() {
        // 读取本地版本信息和配置
        SharedPreferences pref = getPreferencese();
        String data = pref.getString(kSaveKey, "");
        JSONObject js = null;
        try {
            // If nothing is saved or the saved text is not valid JSON, the parse throws, the
            // exception is swallowed, and _version stays 0 with an empty config.
            js = new JSONObject(data);
            _version = js.optInt(kVersion);
            _config = js.optJSONObject(kConfig);
        } catch (JSONException e) {
        }
        if (_config == null)
            _config = new JSONObject();
    }

    @Override
    public String feedbackTips() {
        return _config.optString(kFeedbackTips, kDefaultFeedbackTips);
    }

    @Override
    public String shareText() {
        // Returns null when the server has not supplied a share text.
        return _config.optString(kShareText, null);
    }

    @Override
    public String shareAlbumText() {
        return _config.optString(kShareAlbumText, null);
    }

    @Override
    public int maxVideoSizeMB() {
        return _config.optInt(kkeyMaxVideoSizeMB, kDefaultMaxVideoSizeMB);
    }

    @Override
    public int maxMusicSize() {
        // Converts MB to bytes; the default gives 20 * 1048576 = 20971520.
        return _config.optInt(kkeyMaxMusicSizeMB, kDefaultMaxMusicSizeMB) * 1048576;
    }

    @Override
    public int maxExportCount() {
        return _config.optInt(kKeyExportMax, kDefaultExportMax);
    }
    
    /**
     * Not part of IOnlineConfig, so callers need the concrete type.
     */
    public int maxFriendCount() {
        return _config.optInt(kkeyMaxFriendCount, kDefaultMaxFriendCount);
    }

    /**
     * Each server address falls back to the default passed in by the caller.
     */
    public String serverAddr(String defaultServer) {
        return _config.optString(kKeyServeAddr, defaultServer);
    }

    public String fileServerAddr(String defaultFileServer) {
        return _config.optString(kKeyFileServeAddr, defaultFileServer);
    }

    public String pushServerAddr(String defaultPushServer) {
        return _config.optString(kKeyPushServeAddr, defaultPushServer);
    }

    public String adServerAddr(String defaultADServer) {
        return _config.optString(kKeyADServeAddr, defaultADServer);
    }

    @Override
    public void update() {
        if (_updateTask != null)
            return;

        JSONObject obj = new JSONObject();
        try {
            // The current version is posted together with the header fields from ServerConfig.
            obj.put(kVersion, _version);
        } catch (JSONException e) {
        }
        ServerConfig.fillHeaderInfo(obj);
        String url = ServerConfig.onlineConfigUrl();
        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        _updateTask = new PostTask(url, engine, true, obj, this);
        _updateTask.execute();
    }

    @Override
    public void onTaskFinish(HttpTask task) {
        // Cleared first so that a later update() can run even after a failure.
        _updateTask = null;
        if (task.m_result._succ) {
            JSONObject obj = task.m_result._obj;
            // A reply without a version keeps the current one, so nothing is replaced.
            int version = obj.optInt(kVersion, _version);
            LogEx.i("_version: " + _version + ", version: " + version);
            if (_version != version) {
                _version = version;
                // A missing cfg becomes an empty config, so all getters fall back to their
                // defaults.
                _config = obj.optJSONObject(kConfig);
                if (_config == null)
                    _config = new JSONObject();

                SharedPreferences.Editor editor = getPreferencese().edit();
                // The whole reply is saved, so the constructor later reads both the version and
                // the config from it. commit() writes synchronously.
                editor.putString(kSaveKey, obj.toString());
                editor.commit();
            }
        }
    }

	@Override
	public String recommendAppText() {
		// Falls back to the built-in recommendation text.
		return _config.optString(kkeyRecommendAppText, kDefaultRecommendAppText);
	}
}
