/*
 * Keeps the app-wide sticker list, sorted newest first, and one FamilyStickerManager per family.
 * It runs the family syncs one after another: synchronizeAllFamily gathers the family ids and
 * starts the first family, and each finish callback arrives in onStickersRefreshFinished, which
 * starts the next family or reports the overall result. allStickers is loaded by initAllStickers
 * and edited by the add and remove methods; syncing does not reload it. It also reads and sets two
 * first-time flags in user preferences.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class MyStickerManager implements FamilyStickerManager.StickersRefreshListener {

    /**
     * Preference keys for the two first-time flags.
     */
    public static final String kFirstSticker = "first_sticker";
    public static final String kFirstCreateSticker = "create_first_sticker";

    public interface MyStickerManagerListener{
        public void onAllFamilySynchronizeFinished(boolean res,String tips);
    }

    /**
     * Index in fids of the family being synced.
     */
    private int synchronizedIndex = 0;
    private MyStickerManagerListener listener;
    private List<Long> fids = new ArrayList<>();
    private List<StickerOfMine> allStickers = new ArrayList<>();
    /**
     * Maps a family id to its manager; filled in the constructor and topped up later for families
     * added since.
     */
    private TreeMap<Long,FamilyStickerManager> familyStickerManagers = new TreeMap<>();

    public MyStickerManager(){
        Set<Long> familys = ShuiDi.instance().getChildManagerImp().allFamily();
        Iterator<Long> i = familys.iterator();
        while(i.hasNext()){
            long id = i.next();
            familyStickerManagers.put(id,new FamilyStickerManager(id));
        }
    }

    /**
     * Loads stickers of every family and sorts them newest first: compare returns -1 when the
     * first has the larger create time, so times 300, 100, 200 end as 300, 200, 100. Equal times
     * keep their order because Collections.sort is stable.
     */
    public void initAllStickers(){
        allStickers = TableMySticker.allStickers(ShuiDi.instance().getDB());

        Comparator<StickerOfMine> comparator = new Comparator<StickerOfMine>() {
            @Override
            public int compare(StickerOfMine stickerOfMine, StickerOfMine stickerOfMine2) {
                if (stickerOfMine.createTime() == stickerOfMine2.createTime())
                    return 0;
                return stickerOfMine.createTime() > stickerOfMine2.createTime() ? -1 : 1;
            }
        };
        Collections.sort(allStickers, comparator);
    }

    public List<StickerOfMine> getAllStickers(){
        return allStickers;
    }

    /**
     * Returns up to the first four stickers in a new list: indexes 0 to 3 out of 6, or both out of
     * 2.
     */
    public List<StickerOfMine> getFrontFourthStickers(){
        List<StickerOfMine> sts = new ArrayList<>();
        if(allStickers.size() != 0){
            int i=0;
            int j=0;
            while(i != allStickers.size() && j < 4){
                sts.add(allStickers.get(i));
                ++j;
                ++i;
            }
        }
        return sts;
    }

    /**
     * Inserted at the front to keep newest-first order without sorting again.
     */
    public void addNewSticker(StickerOfMine sticker){
        allStickers.add(0,sticker);
    }

    public void removeSticker(StickerOfMine stickerOfMine){
        allStickers.remove(stickerOfMine);
    }

    /**
     * Removes only the first sticker with that server id.
     */
    public void removeStickerByServerId(long serverId){
        for(int i=0;i<allStickers.size();++i){
            if(serverId == allStickers.get(i).serverId){
                allStickers.remove(i);
                break;
            }
        }
    }

    public void removeStickers(List<StickerOfMine> stickerOfMines){
        allStickers.removeAll(stickerOfMines);
    }

    /**
     * A manager is created on demand only for a family the child manager still lists; otherwise
     * null is returned.
     */
    public FamilyStickerManager familyStickerManager(long familyId){

        FamilyStickerManager fm = familyStickerManagers.get(familyId);
        if(fm == null){
            Set<Long> familys = ShuiDi.instance().getChildManagerImp().allFamily();
            if(familys.contains(familyId)){
                fm = new FamilyStickerManager(familyId);
                familyStickerManagers.put(familyId,fm);
            }
            else
                fm = null;
        }

        return fm;
    }

    public StickerOfMine localStickerByServerId(long serverId){
        return TableMySticker.getStickerOfMineByServerID(ShuiDi.instance().getDB(),serverId);
    }

    public void synchronizeAllFamily(MyStickerManagerListener listener){
        // The whole sync is skipped while any sticker in allStickers is uploading, and the
        // listener is then not called.
        if(!hasStickerIsUploading()) {
            this.listener = listener;

            Set<Long> s = ShuiDi.instance().getChildManagerImp().allFamily();

            Iterator<Long> i = s.iterator();
            while (i.hasNext()) {
                Long id = i.next();
                if (!familyStickerManagers.containsKey(id)) {
                    familyStickerManagers.put(id, new FamilyStickerManager(id));
                }
            }

            // fids is rebuilt from the same set used above, so every id in it already has a
            // manager.
            fids.clear();
            synchronizedIndex = 0;
            i = s.iterator();
            while (i.hasNext()) {
                long id = i.next();
                fids.add(id);
            }
            // With no families nothing starts and the listener is not called.
            if (fids.size() != 0) synchronizeOneFamily(fids.get(synchronizedIndex));
        }
    }

    private boolean hasStickerIsUploading(){

        boolean isUploading = false;

        for(int i=0;i<allStickers.size();++i){
            if(allStickers.get(i).isUploading){
                isUploading = true;
                break;
            }
        }

        return isUploading;
    }

    /**
     * An unknown family is ignored, so no callback follows for it.
     */
    public void synchronizeOneFamily(long fid){
        FamilyStickerManager fm = familyStickerManager(fid);
        if(fm != null){
            fm.refresh(this);
        }
    }

    /**
     * Families are synced in fids order, and the first failure ends the run and reports its tips.
     * Success is reported only after the last family: with 3 families the index goes 0, 1, 2, and
     * success on 2 reports true.
     */
    @Override
    public void onStickersRefreshFinished(boolean res, String tips) {
        if(res){
            if(synchronizedIndex < fids.size() - 1){
                ++synchronizedIndex;
                synchronizeOneFamily(fids.get(synchronizedIndex));
            }
            else{
                if(listener != null)
                    listener.onAllFamilySynchronizeFinished(true,null);
            }
        }
        else{
            if(listener != null)
                listener.onAllFamilySynchronizeFinished(false,tips);
        }
    }

    public static Boolean isFirstIntoSticker(){
        return UserPerferences.perference().getBoolean(kFirstSticker,false);
    }

    public static void signFirstIntoSticker(){
        UserPerferences.perference().edit().putBoolean(kFirstSticker,true).commit();
    }

    public static Boolean isFristCreateSticker(){
        return UserPerferences.perference().getBoolean(kFirstCreateSticker,false);
    }

    public static void signCreateFirstSticker(){
        UserPerferences.perference().edit().putBoolean(kFirstCreateSticker,true).commit();
    }
}
