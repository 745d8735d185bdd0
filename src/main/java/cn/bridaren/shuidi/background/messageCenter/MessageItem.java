/*
 * Builds a message from its server JSON: type code, time in seconds, owner id, thumbnail id and
 * content, with 0 for missing numbers. The thumbnail file object is created on first request and
 * reused after that.
 */
package cn.bridaren.shuidi.background.messageCenter;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Thumbnail;

import org.json.JSONObject;

public class MessageItem implements IMessageItem {

    private int _type;
    private long _timeMillis;
    private long _ownerID;
    private String _content;
    private long _thumbnailID;
    private Thumbnail _thumbnail;

    public MessageItem(JSONObject info) {
        _type = info.optInt("type");
        // The time comes in seconds and is multiplied by 1000L in long arithmetic, so
        // 1,000,000,000 s becomes 1,000,000,000,000 ms without int overflow.
        _timeMillis = (1000L * info.optInt("t"));
        _ownerID = info.optLong("owner_id");
        _thumbnailID = info.optLong("thumbnail");
        _content = info.optString("content");
    }

    @Override
    public Type type() {
        return Type.valueOf(_type);
    }

    @Override
    public String text() {
        return _content;
    }

    @Override
    public long timeMillis() {
        return _timeMillis;
    }

    @Override
    public IThumbnail thumbnail() {
        // A thumbnail id of 0 or less yields null. Otherwise the object is built on the first call
        // and then reused.
        if (_thumbnail == null && _thumbnailID > 0) {
            _thumbnail = FileBuilder.buildCacheThumbnailFile(_thumbnailID);
        }
        return _thumbnail;
    }

    @Override
    public long ownerID() {
        return _ownerID;
    }
}
