/*
 * Holds the in-memory list of sticker templates for the current account, either the recommended
 * ones or the rest, as chosen by the flag given to the constructor and to updateData. updateData
 * reloads the list from the database and then calls notifyListUpdate.
 */
package cn.bridaren.shuidi.background.data.sticker.sticker_template;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;

import java.util.ArrayList;
import java.util.List;

public class StickerTemplateBaseList extends BaseList<StickerTemplate> {
    private ArrayList<StickerTemplate> stickerTemplates = new ArrayList<StickerTemplate>();

    public StickerTemplateBaseList(boolean isRec){
        updateData(isRec);
    }
    public ArrayList<StickerTemplate> getStickerTemplates(){return stickerTemplates;}
    public int itemCount(){
        return stickerTemplates.size();
    }
    public StickerTemplate itemAt(int idx){
        // Returns null only when the list is empty; an out-of-range idx on a non-empty list still
        // throws IndexOutOfBoundsException.
        return stickerTemplates.size() == 0 ? null : stickerTemplates.get(idx);
    }

    public void updateData(boolean isRecTemplate){
        long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
        List<StickerTemplate> stList;
        if(isRecTemplate){
            stList = TableStickerTemplate.stickerTemplatesRec(ShuiDi.instance().getDB() , shuiDiNumber);
        }
        else{
            stList = TableStickerTemplate.stickerTemplatesExpectRec(ShuiDi.instance().getDB() , shuiDiNumber);
        }

        // The table readers return null when there is no database, and iterating null throws, so a
        // database must exist before this runs.
        stickerTemplates.clear();
        for (StickerTemplate st : stList){
            stickerTemplates.add(st);
        }

        notifyListUpdate();
    }


}
