/*
 * Stages edits to a ThemeAlbumPageDataImp and applies them only in commit. The text starts as the
 * page's current text. A new voice path, a voice removal or a page removal is just recorded until
 * commit. commit writes to the page, saves it when its status is no longer kNormal, and calls
 * cancelPush on the album sync object. releaseEditor clears the page's cached editor, so the next
 * getEditor builds a fresh one.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.bridaren.shuidi.background.ShuiDi;

public class ThemeAlbumPageEditor implements ThemeAlbumPage.Editor{

    private ThemeAlbumPageDataImp data;
    private String text;
    private String voicePath;
    private int duration;
    private boolean removeVoice = false;
    private boolean removePage = false;

    ThemeAlbumPageEditor(ThemeAlbumPageDataImp data) {
        this.data = data;
        this.text = data.getText();
    }

    @Override
    public void releaseEditor() {
        if (data != null) {
            data.editor = null;
        }
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return text;
    }

    /**
     * A voice that is pending but not committed takes precedence over the saved voice; a removed
     * saved voice is no longer returned.
     */
    @Override
    public String getVoice() {
        return voicePath != null ? voicePath :
                (!removeVoice && data.getVoice() != null ? data.getVoice().getSavePath() : null);
    }

    @Override
    public int getVoiceDuration() {
        // Same precedence as getVoice, and 0 when there is no voice.
        return voicePath != null ? duration : (!removeVoice && data.getVoice() != null ? data.getVoice().getVoiceDuration() : 0);
    }

    @Override
    public void setVoice(String voicePath, int duration) {
        this.voicePath = voicePath;
        this.duration = duration;
    }

    @Override
    public void removeVoice() {
        // Also drops any pending voice. A later setVoice still wins, because voicePath is checked
        // before removeVoice.
        this.removeVoice = true;
        this.voicePath = null;
        this.duration = 0;
    }

    @Override
    public long getMediaId() {
        return 0;
    }

    @Override
    public void commit() {
        // A page removal overrides every other staged edit.
        if (removePage) {
            data.setStatus(Status.kRemoved);
            data.saveToDb();
            ShuiDi.controller().getThemeAlbumManager().getSync().cancelPush();
        } else {
            data.setText(text);
            if (voicePath != null) {
                data.setVoice(voicePath, duration);
            } else if (removeVoice) {
                data.setVoice(null, 0);
            }
            // kNew and kModified pages are saved. A kNormal page whose text and voice did not
            // change is not saved, because setText and setVoice leave its status untouched.
            if (data.getStatus() != Status.kNormal) {
                data.saveToDb();
                ShuiDi.controller().getThemeAlbumManager().getSync().cancelPush();
            }
        }
    }

    @Override
    public void remove() {
        removePage = true;
    }
}
