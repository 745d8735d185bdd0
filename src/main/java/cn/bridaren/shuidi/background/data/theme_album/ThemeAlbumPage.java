/*
 * Wraps a ThemeAlbumPageData and forwards each query to it, so all of a page's media, text, voice
 * and editing behaviour comes from the concrete data object it is given. PageMediaType maps photo
 * and video pages to int codes. Editor is the interface the album editors use to stage page
 * changes and then call commit followed by releaseEditor.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.bridaren.shuidi.background.base.file.IFile;
import cn.bridaren.shuidi.background.base.file.IThumbnail;
import cn.bridaren.shuidi.background.base.file.Voice;

public class ThemeAlbumPage {
    public enum PageMediaType {
        kPhoto(0),
        kVideo(1),
        ;
        private int value;

        PageMediaType(int value) {
            this.value = value;
        }

        /**
         * Scans the constants for a matching code and returns null for any other code, for example
         * 2.
         */
        public static PageMediaType valueOf(int value) {
            PageMediaType[] list = PageMediaType.values();
            for (PageMediaType v : list) {
                if (v.value == value) return v;
            }
            return null;
        }

        public int toInt() {
            return value;
        }
    }

    public interface Editor {
        String getText();

        void setText(String text);

        void setVoice(String path, int duration);

        void removeVoice();

        String getVoice();

        int getVoiceDuration();

        void commit();

        void remove();

        void releaseEditor();

        long getMediaId();
    }

    ThemeAlbumPageData data;

    public PageMediaType getType() {
        return data.getMediaType();
    }

    public ThemeAlbumPage(ThemeAlbumPageData data) {
        this.data = data;
    }

    public Voice getVoice() {
        return data.getUserVoice();
    }

    ThemeAlbumPageData getData() {
        return data;
    }

    public boolean editAble() {
        return data.editAble();
    }

    public IFile getMedia() {
        return data.getMedia();
    }

    public IThumbnail getThumbnail() {
        return data.getThumbnail();
    }

    /**
     * The editor comes from the data object, so its behaviour depends on the concrete data class.
     */
    public Editor getEditor() {
        return data.getEditor();
    }

    public String getText() {
        return data.getText();
    }

    public long getMediaTime() {
        // Read directly from the data field rather than through a method.
        return data.mediaTakenTime;
    }

    public String getDataText() {
        return data.getDataText();
    }
}
