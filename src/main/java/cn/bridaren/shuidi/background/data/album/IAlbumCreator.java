/*
 * Builder-style contract for a new album: the setters gather title, music id, media and template
 * id, then create() produces the IAlbum.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

public interface IAlbumCreator {
    void setTitle(String title);

    void setMusicID(int id);

    void setMedias(ArrayList<IMedia> medias);

    void setNeedShow();

    boolean needShow();

    void setTemplateId(long templateId);

    IAlbum create();
    IAlbum album();
}
