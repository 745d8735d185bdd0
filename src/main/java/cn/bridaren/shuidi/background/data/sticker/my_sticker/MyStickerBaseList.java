/*
 * Exposes a list of stickers through BaseList as a count and indexed access, and notifies
 * listeners when the backing list is replaced.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.bridaren.shuidi.background.base.BaseList;

import java.util.ArrayList;
import java.util.List;

public class MyStickerBaseList extends BaseList<StickerOfMine> {

    private List<StickerOfMine> stickerOfMines = new ArrayList<>();

    /**
     * A null list keeps the empty default, so itemCount returns 0.
     */
    public MyStickerBaseList(List<StickerOfMine> stickerOfMines){
        if(stickerOfMines != null)
            this.stickerOfMines = stickerOfMines;
    }

    /**
     * Stores the given list itself, not a copy, then tells listeners the data changed.
     */
    public void updateData(List<StickerOfMine> stickerOfMines){
        this.stickerOfMines = stickerOfMines;

        notifyListUpdate();
    }

    @Override
    public int itemCount() {
        return stickerOfMines.size();
    }

    @Override
    public StickerOfMine itemAt(int index) {
        return stickerOfMines.get(index);
    }
}
