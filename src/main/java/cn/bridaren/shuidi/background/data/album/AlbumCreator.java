/*
 * Collects the settings for a new album and builds it in create(), which allocates a local ID and
 * applies title, template and music before adding the media. An empty media list makes create()
 * return null and leaves album() unchanged.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;

import java.util.ArrayList;

public class AlbumCreator implements IAlbumCreator {
    private final ArrayList<IMedia> _medias = new ArrayList<IMedia>();
    private long familyId;
    private String _title;
    private long _templateId;
    private int _musicID;
    private boolean _needShow;

    private Album album;

    AlbumCreator(long familyId) {
        this.familyId = familyId;
    }

    @Override
    public boolean needShow() {
        return _needShow;
    }

    @Override
    public void setNeedShow() {
        _needShow = true;
    }

    /**
     * Copies the caller's list, so changing that list afterwards does not affect the album.
     */
    @Override
    public void setMedias(ArrayList<IMedia> medias) {
        _medias.clear();
        for (IMedia m : medias) {
            _medias.add(m);
        }
    }

    @Override
    public void setMusicID(int musicID) {
        _musicID = musicID;
    }

    @Override
    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public void setTemplateId(long templateId) {
        _templateId = templateId;
    }

    @Override
    public IAlbum create() {
        IAlbum ret = null;
        if (!_medias.isEmpty()) {
            final int localID = ShuiDi.instance().getAlbumManager().newAlbumID();
            album = new Album(localID, familyId);
            // Album.setTitle ignores a null or empty title.
            album.setTitle(_title);
            // The template must be set before addMedias, which chooses the template or no-template
            // layout from it; a template ID of 0 leaves the album without one.
            album.setTemplateId(_templateId);
            album.setMusicID(_musicID);
            album.addMedias(_medias, null);

            ret = album;
        }

        return ret;
    }

    @Override
    public IAlbum album() {
        return album;
    }
}
