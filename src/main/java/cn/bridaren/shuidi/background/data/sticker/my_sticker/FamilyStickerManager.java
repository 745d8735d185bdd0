/*
 * Synchronizes one family's stickers with the server in three chained asynchronous steps. First,
 * stickers with upload status kNo are uploaded one at a time. Next, stickers marked kRemove are
 * deleted, either locally or on the server. Last, the family's sticker list is pulled page by page
 * and merged into the local table and the in-memory list. Each step starts the next from its own
 * completion callback, so refresh is the only entry point. The listener given to refresh is called
 * from the final pull callback, and isRefreshing is cleared after it.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* 单个家庭的贴纸同步：
* 上传未上传的贴纸 ——> 删除标记为删除的贴纸 ——> 从服务器拉取数据更新到数据库
*
* 同步进行中时 isRefreshing 置位，同步结束后复位
* */
public class FamilyStickerManager {

    /**
     * Family whose rows are loaded from TableMySticker and whose id is sent with each pull
     * request.
     */
    private long familyId;

    private StickersRefreshListener stickersRefreshListener;
    /**
     * In-memory copy of the family's stickers. It is reloaded at the start of each refresh, then
     * edited in place by the remove and pull steps so it tracks the table.
     */
    private List<StickerOfMine> stickerOfMines;
    private List<StickerOfMine> needUploadStickers = new ArrayList<>();
    private List<StickerOfMine> needRemoveStickers = new ArrayList<>();
    /**
     * Position in needUploadStickers of the sticker being uploaded; it advances only after a
     * successful upload.
     */
    private int needUploadStickerIndex = 0;

    private boolean isRefreshing = false;

    public interface StickersRefreshListener{
        public void onStickersRefreshFinished(boolean res,String tips);
    }

    public  FamilyStickerManager(long familyId){
        this.familyId = familyId;
        stickerOfMines = TableMySticker.familyStickers(ShuiDi.instance().getDB(), familyId);
    }

    /**
     * Resets per-run state so lists from an earlier run don't carry into the next one; refresh
     * reloads stickerOfMines right after this.
     */
    private void clearStickerStates(){
        stickerOfMines.clear();
        needUploadStickerIndex = 0;
        needUploadStickers.clear();
        needRemoveStickers.clear();
    }

    public void refresh(StickersRefreshListener listener){

        // A call made while a run is in progress is ignored, and its listener is not stored.
        if(!isRefreshing) {
            isRefreshing = true;
            stickersRefreshListener = listener;
            clearStickerStates();
            stickerOfMines = TableMySticker.familyStickers(ShuiDi.instance().getDB(), familyId);
            needUploadStickers();
            // With nothing to upload, the upload step is skipped and removal starts directly.
            if (needUploadStickers.size() != 0) {
                uploadOneSticker();
            } else {
                removeStickers();
            }
        }
    }

    /**
     * Adds to needUploadStickers every sticker whose upload status is kNo, in list order.
     */
    private void needUploadStickers(){
        for(int i=0;i<stickerOfMines.size();++i){
            if(StickerOfMine.UploadStatus.kNo == stickerOfMines.get(i).uploadStatus())
                needUploadStickers.add(stickerOfMines.get(i));
        }
    }

    private void uploadOneSticker(){

        StickerOfMine uploadStickerOfMine = needUploadStickers.get(needUploadStickerIndex);

        // Only a sticker whose server id is 0 is uploaded here.
        if(0 == uploadStickerOfMine.serverId()){
            StickerUploader stickerUploader = new StickerUploader();
            stickerUploader.execute(uploadStickerOfMine, new StickerUploader.StickerUploaderListener() {
                @Override
                public void onStickerUploadFinished(boolean res, String tips) {
                    // After a success the next sticker is uploaded if one remains. With three
                    // pending, indexes 0 and 1 each move on, and index 2 goes on to removal. A
                    // failed upload ends the uploads and goes straight to removal.
                    if(res){
                        if(needUploadStickerIndex < needUploadStickers.size() -1){
                            ++needUploadStickerIndex;
                            uploadOneSticker();
                        }
                        else
                            removeStickers();
                    }
                    else
                        removeStickers();
                }
            });
        }
    }

    /**
     * A kRemove sticker with no server id (id <= 0) has its row and file deleted at once; the
     * others are sent to the server together in one request. Pulling starts when that request
     * finishes, or at once when nothing needs the server.
     */
    private void removeStickers(){

        List<StickerOfMine> localRemove = new ArrayList<>();
        List<Long> srcIds = new ArrayList<>();
        StickerOfMine sticker;

        for(int i=0;i!=stickerOfMines.size();++i){
            sticker = stickerOfMines.get(i);
            if(StickerOfMine.UploadStatus.kRemove == sticker.uploadStatus()){
                if(sticker.serverId() <= 0){
                    TableMySticker.removeByDBId(ShuiDi.instance().getDB(), sticker.dbId());
                    localRemove.add(sticker);
                }
                else{
                    srcIds.add(sticker.serverId());
                    needRemoveStickers.add(sticker);
                }
            }
        }

        removeStickerFile(localRemove);
        // Drops the locally deleted stickers from the in-memory list so the later steps no longer
        // see them.
        stickerOfMines.removeAll(localRemove);

        if(srcIds.size() > 0){
            StickerRemover remover = new StickerRemover();
            remover.execute(new StickerRemover.StickerRemoverListener() {
                @Override
                public void onStickerRemovedFinished(boolean res, String tips, List<Long> srcIds) {

                    // Table rows are deleted only when the server reports success, using the ids
                    // handed back to this callback. Files and in-memory entries are dropped in
                    // either case.
                    if(res){
                        for(int i=0;i!=srcIds.size();++i)
                            TableMySticker.removeByServerId(ShuiDi.instance().getDB(),srcIds.get(i));
                    }
                    removeStickerFile(needRemoveStickers);
                    stickerOfMines.removeAll(needRemoveStickers);
                    pullStickers();
                }
            }, srcIds);
        }
        else
            pullStickers();
    }

    /**
     * Deletes the file of each sticker in the given list; the parameter hides the field of the
     * same name, so any list can be passed.
     */
    private void removeStickerFile(List<StickerOfMine> needRemoveStickers){
        for(int i=0;i<needRemoveStickers.size();++i)
            needRemoveStickers.get(i).removeFile();
    }

    private void pullStickers(){

        MyStickerPuller puller = new MyStickerPuller();
        // Each page is fetched by a new puller.
        puller.execute(familyId, new MyStickerPuller.MyStickerPullListener() {
            @Override
            public void onMyStickerPullFinished(boolean res, String tips, JSONObject obj) {
                if(res){
                    // update_t is saved before the items are written; the next page request reads
                    // it back as its starting point.
                    long update_t = obj.optLong("update_t",0);
                    // While has_more is 1 the next page is fetched before the listener runs.
                    boolean hasMore = obj.optInt("has_more",0) == 1;
                    JSONArray jsonStickers = obj.optJSONArray("items");
                    boolean hasItems = jsonStickers != null && jsonStickers.length() != 0;
                    UpdateTPerference.saveUpdateT(familyId,"sticker",update_t);
                    if(hasItems)
                        saveJsonStickersToDb(jsonStickers);
                    if(hasMore){
                        pullStickers();
                        return;
                    }
                }

                // Reached on a failed request or after the last page; the res and tips of that
                // last response are passed on.
                if(stickersRefreshListener != null)
                    stickersRefreshListener.onStickersRefreshFinished(res,tips);

                isRefreshing = false;
            }
        });
    }

    /**
     * Merges one page of server items into the table and the list. Items with a del key are
     * deleted by server id, and known ids update their existing row. Unknown ids are inserted with
     * status kYes.
     */
    private void saveJsonStickersToDb(JSONArray jsonStickers){

        int len = jsonStickers.length();
        for(int i=0;i != len; ++i){
            // A JSONException in one item skips that item, and the loop goes on with the next.
            try {
                JSONObject info = jsonStickers.getJSONObject(i);
                long id = info.optLong("id");

                if(info.has("del")){
                    TableMySticker.removeByServerId(ShuiDi.instance().getDB(),id);
                    StickerOfMine s = containsServerId(id);
                    if(s != null)
                        stickerOfMines.remove(s);
                }
                else{
                    StickerOfMine old = containsServerId(id);
                    if(old != null){
                        old.updateInfo(info);
                        TableMySticker.updateByDBId(ShuiDi.instance().getDB(),old.dbId(),old.serverId(),old.genJsonInfo());
                    }
                    else{
                        long cId = info.optLong("cid");
                        String titile = info.optString("title");
                        // The server's ct is multiplied by 1000 before it is stored, so a ct of 12
                        // stores 12000.
                        long ct = 1000 * info.optLong("ct");
                        JSONObject map = new JSONObject();

                        try {
                            map.put("family_id", familyId);
                            map.put("upload_status", StickerOfMine.UploadStatus.kYes.toInt());
                            map.put("child_id", cId);
                            map.put("title", titile);
                            map.put("create_time", ct);
                        } catch (JSONException e) {

                        }

                        long dbId = TableMySticker.insert(ShuiDi.instance().getDB(),id,map);
                        stickerOfMines.add(new StickerOfMine(dbId,id,map));
                    }
                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Linear search by server id that returns the first match, or null.
     */
    private StickerOfMine containsServerId(long srcID){

        StickerOfMine stickerOfMine = null;

        for(int i=0;i<stickerOfMines.size();++i){
            if(srcID == stickerOfMines.get(i).serverId()){
                stickerOfMine = stickerOfMines.get(i);
                break;
            }
        }

        return stickerOfMine;
    }
}
