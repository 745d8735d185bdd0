/*
 * Lists the user's own albums from the local table, in the table's create-time order, wrapping
 * each one in ThemeAlbumOfMine. The constructor loads the list once; updateData reloads it,
 * rebuilds it and notifies listeners.
 */
package cn.bridaren.shuidi.background.data.theme_album;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.relationship.child.ChildManagerImp;

import java.util.ArrayList;

class ThemeAlbumListOfMine extends BaseList<ThemeAlbum> {
    private ArrayList<ThemeAlbum> albums = new ArrayList<>();

    ThemeAlbumListOfMine() {
        updateData();
    }

    @Override
    public int itemCount() {
        return albums.size();
    }

    @Override
    public ThemeAlbum itemAt(int index) {
        return albums.get(index);
    }

    void updateData() {
        ArrayList<ThemeAlbumDataImp> albumDatas = TableThemeAlbum.querySortByCreateTime(ShuiDi.instance().getDB());
        albums.clear();
        ChildManagerImp childManagerImp = ShuiDi.instance().getChildManagerImp();
        for (ThemeAlbumDataImp albumData : albumDatas) {
            // A familyId of zero or less means the album has no family.
            if (albumData.familyId <= 0 || childManagerImp.hasFamily(albumData.familyId)) {
                //相册没有所属家庭，或所属家庭是当前用户所在的家庭
                albums.add(new ThemeAlbumOfMine(albumData));
            }
        }
        notifyListUpdate();
    }

    /**
     * Searches linearly by srcId and returns null when no album matches.
     */
    ThemeAlbum albumWithServerId(long serverId) {
        for (ThemeAlbum album : albums) {
            if (album.srcId() == serverId)
                return album;
        }
        return null;
    }
}
