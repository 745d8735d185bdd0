/*
 * Builds a comment from one of two server JSON layouts, keeping its ids, names, text, a reply
 * target and an optional voice file id. toJson writes it back out in the second layout.
 * createComment is the public entry point and drops entries whose "ty" is 1. The voice file is
 * created on first request and then reused.
 */
package cn.bridaren.shuidi.background.data.common.comment;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IFile;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements IComment {
    public long _commentID;
    private long _commenTatorId;
    private long _commentToId;
    public long _commentTime;

    private String _commentatorName;
    private String _commentTo;
    private String _text;
    private long _voiceId;
    private IFile _voice;

    public long commentToMemberIdId() {
        return _commentToId;
    }

    @Override
    public long commentatorId() {
        return _commenTatorId;
    }

    @Override
    public long id() {
        return _commentID;
    }

    public static Comment createComment(JSONObject info) {
        // Returns null when "ty" equals 1, so callers must handle a null result; a missing "ty"
        // reads as 0 and still yields a comment.
        return 1 == info.optInt("ty") ? null : new Comment(info);
    }

    protected Comment(JSONObject info) {
        // A zero or missing "cid" selects the layout keyed by "id", "cn", "cmid", "t" and "text";
        // otherwise fields come from "cid", "ct", "n", "mid" and "c". For example, {"id":5,"t":10}
        // gives id 5 and a stored time of 10000.
        if (0 == (_commentID = info.optLong("cid", 0))) {
            _commentID = info.optLong("id");
            _commentatorName = info.optString("cn");
            _commenTatorId = info.optLong("cmid");
            _commentTo = info.optString("reply_n", null);
            _commentTime = info.optLong("t") * 1000;
            _text = info.optString("text", null);
        } else {
            _commentTime = info.optLong("ct") * 1000;
            _commentatorName = info.optString("n");
            _commenTatorId = info.optLong("mid");
            _commentTo = info.optString("reply_n", null);
            // Text defaults to an empty string in this layout but to null in the other one.
            _text = info.optString("c", "");
        }
        // Read the same way for both layouts; 0 means there is no reply target or no voice.
        _commentToId = info.optLong("reply_mid", 0);
        _voiceId = info.optLong("voice", 0);
    }

    /**
     * The recorded voice of a voice comment, downloaded on request; null for a text comment.
     */
    public IFile voice() {
        // The file is built only when a voice id exists and nothing is cached yet, so repeated
        // calls return the same object.
        if (_voice == null && _voiceId != 0)
            _voice = FileBuilder.buildCacheVoiceFile(_voiceId);
        return _voice;
    }

    @Override
    public long commentTimeMillis() {
        return _commentTime * 1000;
    }

    public String commentator() {
        return _commentatorName;
    }

    public String commentTo() {
        return _commentTo;
    }

    public String text() {
        return _text;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("cid", _commentID);
            // Writes seconds under "ct", which the constructor reads as seconds and
            // multiplies back to milliseconds, so a round trip keeps the time.
            jsonInfo.put("ct", _commentTime / 1000);
            jsonInfo.put("n", _commentatorName);
            jsonInfo.put("mid", _commenTatorId);
            if (_commentTo != null)
                jsonInfo.put("reply_n", _commentTo);
            jsonInfo.put("c", _text);
            if (_voiceId != 0)
                jsonInfo.put("voice", _voiceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }
}
