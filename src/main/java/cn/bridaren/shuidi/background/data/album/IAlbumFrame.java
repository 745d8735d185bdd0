/*
 * Contract for one album page: photo paths, title, text and media, plus a per-frame downloader
 * whose result comes back through OneFrameDownloadFinishied.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

public interface IAlbumFrame {
    public interface OneFrameDownloadFinishied {
        void oneFrameDownloadFinishen(boolean success);
    }

    ArrayList<String> photos();
    String getTitle();
    void setTitle(String title);
    String text();
    ArrayList<IMedia> medias();
    AlbumOneFrameDownloader getDownloader();
}
