/*
 * Holds one theme album voice clip in one of two states. In the uploaded state a non-zero server
 * id names the clip and its path is derived from that id. In the pending state the id is 0 and the
 * path points at the local recording. toJson and createFromInfo persist this state, needUpload
 * reports which state applies, and setVoiceId moves a clip to the uploaded state.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import org.json.JSONException;
import org.json.JSONObject;

class ThemeAlbumVoiceData {
    private long voiceId;
    private String path;    // 当voice_id为0时，path有效
    private int voiceDuration;

    private static final long kNoneId = 0;
    private static final String kVoiceId = "voice id";
    private static final String kPath = "path";
    private static final String kDuration = "duration";

    ThemeAlbumVoiceData(long voiceId, int voiceDuration) {
        this.voiceId = voiceId;
        path = ThemeAlbum.buildVoicePath(voiceId);
        this.voiceDuration = voiceDuration;
    }

    ThemeAlbumVoiceData(String path, int voiceDuration) {
        this.voiceId = kNoneId;
        this.path = path;
        this.voiceDuration = voiceDuration;
    }

    public static ThemeAlbumVoiceData createFromInfo(JSONObject jsonInfo) {
        ThemeAlbumVoiceData res;
        int duration = jsonInfo.optInt(kDuration, 0);
        // The presence of the path key alone selects the pending state; otherwise the id is read
        // with 0 as fallback. E.g. {"voice id":42,"duration":3} gives an uploaded clip whose path
        // is buildVoicePath(42).
        if (jsonInfo.has(kPath)) {
            String path = jsonInfo.optString(kPath, null);
            res = new ThemeAlbumVoiceData(path, duration);
        } else {
            long voiceId = jsonInfo.optLong(kVoiceId, kNoneId);
            res = new ThemeAlbumVoiceData(voiceId, duration);
        }
        return res;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // Exactly one of voice id or path is written, mirroring createFromInfo, so saving and
        // reloading keeps the state.
        if (kNoneId != voiceId) {
            try {
                jsonObject.put(kVoiceId, voiceId);
                jsonObject.put(kDuration, voiceDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                jsonObject.put(kPath, path);
                jsonObject.put(kDuration, voiceDuration);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public String getSavePath() {
        return path;
    }

    /**
     * Unlike getSavePath, this is null for a pending clip and id-derived otherwise, even after
     * setVoiceId on a clip built from a local path.
     */
    public String getCachePath() {
        return 0 == voiceId ? null : ThemeAlbum.buildVoicePath(voiceId);
    }

    public int getVoiceDuration() {
        return voiceDuration;
    }

    public long getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(long id) {
        voiceId = id;
    }

    public boolean needUpload() {
        return voiceId == kNoneId;
    }
}
