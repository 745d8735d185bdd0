/*
 * Wraps one AlbumPageData and defines the int codes for a page's media type, 0 for photo and 1 for
 * video.
 */
package cn.bridaren.shuidi.bg.data.theme_album;

public class ThemeAlbumPage {

    public enum PageMediaType {
        kPhoto(0), kVideo(1);
        private int value = 0;
        private PageMediaType(int value) {
            this.value = value ;
        }
        /**
         * An unmatched code returns null rather than a default constant, so callers must handle a
         * null type.
         */
        public static PageMediaType valueOf(int value) {  // 手写的从int到enum的转换函数
            for (PageMediaType s : values() ) {
                if (s.value == value)
                    return s;
            }
            return null;
        }
        public int toInt() {
            return value;
        }
    }

    AlbumPageData page;
    public ThemeAlbumPage(AlbumPageData page) {
        this.page = page;
    }

    AlbumPageData getPage() {
        return page;
    }
}
