/*
 * Abstract state for one album page. Subclasses supply the media, thumbnail, type, editor, ids and
 * data text. The shared fields here hold the text, the two voices, the media's taken time and the
 * album's server id, which ThemeAlbumPage and the album editor read or set.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Voice;

public abstract class ThemeAlbumPageData {
    public abstract ThemeAlbumPage.Editor getEditor();

    public abstract IFile getMedia();

    public abstract IThumbnail getThumbnail();

    public abstract ThemeAlbumPage.PageMediaType getMediaType();

    public abstract boolean editAble();

    public abstract long pageMediaId();

    public abstract long getMediaServerId();

    public abstract String getDataText();

    protected ThemeAlbumPage.PageMediaType type;
    /**
     * userVoice is what ThemeAlbumPage.getVoice returns. The separate voice field is returned by
     * getVoice here.
     */
    protected Voice userVoice;
    protected ThemeAlbumVoiceData voice;
    protected long mediaTakenTime;
    protected long albumServerId;
    protected String text;

    public Voice getUserVoice() {
        return userVoice;
    }

    public ThemeAlbumVoiceData getVoice() {
        return voice;
    }

    public String getText() {
        return text;
    }
}
