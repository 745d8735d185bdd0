/*
 * Owns the sync object, the template manager and the list of the user's own albums. All three are
 * created with the manager, so the album list loads from the table at construction. close shuts
 * down only the sync object.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.theme_album.theme_album_template.ThemeAlbumTemplateManager;

public class ThemeAlbumManager {
    private ThemeAlbumSync sync = new ThemeAlbumSync();
    private ThemeAlbumTemplateManager templateMgr = new ThemeAlbumTemplateManager();
    ThemeAlbumListOfMine albums = new ThemeAlbumListOfMine();

    public void close() {
        sync.close();
    }

    public BaseList<ThemeAlbum> getAlbums() {
        return albums;
    }

    /**
     * Called after local table changes to reload the list and notify its listeners.
     */
    void localAlbumUpdate() {
        if (albums != null)
            albums.updateData();
    }

    public ThemeAlbumSync getSync() {
        return sync;
    }

    public ThemeAlbumTemplateManager getTemplateMgr() {
        return templateMgr;
    }

    public ThemeAlbum themeAlbumWithServerId(long serverId){
        this.getAlbums();
        return albums.albumWithServerId(serverId);
    }
}
