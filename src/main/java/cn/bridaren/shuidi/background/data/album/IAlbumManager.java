/*
 * Contract for the album list: refresh, lookup by id, tracking the most recently created album,
 * deletion, and a creator for each family id.
 */
package cn.bridaren.shuidi.background.data.album;

import cn.bridaren.shuidi.background.base.BaseList;

public interface IAlbumManager {
    void update();
    BaseList<IAlbum> getAlbums();
    IAlbum albumWithId(long albumId);

    IAlbum recentlyCreatedAlbum();
    void addCreatedAlbum(IAlbum album);
    void deleteAlbum(IAlbum album);

    IAlbumCreator getAlbumCreator(long familyId);
}
