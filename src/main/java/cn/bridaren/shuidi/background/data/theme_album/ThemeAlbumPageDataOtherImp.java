/*
 * A read-only page built from one server JSON entry, with no database row and no local media
 * record. createFormJson fills in the inherited text, time and voice, and builds the date label
 * once. Media and thumbnail files are built on first use from the media server id through
 * FileBuilder, and then cached. editAble is false and getEditor returns null.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.bridaren.shuidi.background.base.file.FileBuilder;
import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Voice;
import cn.bridaren.shuidi.ui.config.DateFormat;

import org.json.JSONObject;

public class ThemeAlbumPageDataOtherImp extends ThemeAlbumPageData {

    private IFile media;
    private long mediaId;
    private String dataText;
    private IThumbnail thumbnail;

    public static ThemeAlbumPageDataOtherImp createFormJson(JSONObject jsonPage) {
        String text = jsonPage.optString("text");

        ThemeAlbumPageDataOtherImp imp = new ThemeAlbumPageDataOtherImp();

        // The server time is in seconds and is stored in milliseconds.
        long createTime = jsonPage.optLong("t") * 1000;
        long mediaServerId = jsonPage.optLong("mid");
        imp.mediaId = mediaServerId;
        imp.text = text;
        imp.mediaTakenTime = createTime;

        // The voice is built from its server id and duration, and userVoice mirrors it.
        if (jsonPage.has("v")) {
            JSONObject jsonVoice = jsonPage.optJSONObject("v");
            long voiceId = jsonVoice.optLong("id");
            int duration = jsonVoice.optInt("t");

            imp.voice = new ThemeAlbumVoiceData(voiceId, duration);
            imp.userVoice = new Voice(imp.voice.getVoiceId(), imp.voice.getSavePath(), imp.voice.getCachePath(), imp.voice.getVoiceDuration());
        }

        // The time never changes after creation, so the label is computed once here and not on
        // each call.
        DateFormat df = DateFormat.instance(imp.mediaTakenTime);
        StringBuilder sb = new StringBuilder();
        sb.append(df.year()).append("年");
        sb.append(df.month()).append('月');
        sb.append(df.day()).append('日');
        imp.dataText = sb.toString();

        return imp;
    }

    @Override
    public ThemeAlbumPage.PageMediaType getMediaType() {
        // The media type is not read from the JSON, so it is always null for these pages.
        return null;
    }

    @Override
    public String getDataText() {
        return dataText;
    }

    /** 获取页所对应的媒体文件的服务器(id) */
    @Override
    public long pageMediaId() {
        return mediaId;
    }

    /** 获取语音 */
    @Override
    public ThemeAlbumVoiceData getVoice() {
        return voice;
    }

    /** 获取媒体缩略图 */
    @Override
    public IThumbnail getThumbnail() {
        // Built from the media server id on the first call and then reused.
        if (this.thumbnail == null) {
            thumbnail = FileBuilder.buildCacheThumbnailFile(mediaId);
        }
        return thumbnail;
    }

    /** 获取媒体文件 */
    @Override
    public IFile getMedia() {
        if (this.media == null) {
            media = FileBuilder.buildCacheLargePhotoFile(mediaId);
        }
        return media;
    }

    @Override
    public boolean editAble() {
        return false;
    }

    @Override
    public ThemeAlbumPage.Editor getEditor() {
        return null;
    }

    @Override
    public long getMediaServerId() {
        return mediaId;
    }
}
