/*
 * Keeps the recommended and non-recommended template lists for the current account and syncs them
 * with the server. doPull starts a fresh StickerTemplatePuller, whose result comes back in
 * onStickerTemplatePullFinished. On success, the returned update_t is stored in preferences, the
 * changed items are written to the database, both lists reload, and another pull starts while the
 * server reports has_more. The listener is called when that chain ends or when a pull fails, so
 * setListener must be called before doPull.
 */
package cn.bridaren.shuidi.background.data.sticker.sticker_template;

import android.util.Log;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UserPerferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickerTemplateManager implements StickerTemplatePuller.StickerTemplatePullListener {
    /**
     * Read once when the manager is built; every database write here uses this account number.
     */
    private long shuiDiNumber = ShuiDi.instance().getAccount().getShuidiNum();
    private StickerTemplatePuller puller = new StickerTemplatePuller();
    /**
     * Preference key shared with StickerTemplatePuller: the manager stores the server's update_t
     * under it, and the puller sends that value in the next request.
     */
    public static final String kKeyForUpdateT = "sticker_template_update_t";
    private StickerTemplateBaseList stickerTemplateExpectedRec = new StickerTemplateBaseList(false);
    private StickerTemplateBaseList stickerTemplateRec = new StickerTemplateBaseList(true);

    private StickerTemplateManagerListener listener ;

    public void setListener(StickerTemplateManagerListener listener){
        this.listener = listener;
    }

    public void doPull(){
        // puller is set at construction and only ever replaced, so each call builds a new puller
        // and sends a new request.
        if(puller != null){
            puller = null;
            puller = new StickerTemplatePuller();
            puller.execute(this);  //拉取结束后回调this.onStickerTemplatePullFinished()
        }
    }

    public StickerTemplateBaseList getStickerTemplatesExpectedRec(){return  stickerTemplateExpectedRec;}
    public StickerTemplateBaseList getStickerTemplateRec(){return stickerTemplateRec;}

    @Override
    public void onStickerTemplatePullFinished(boolean res, String tips, JSONObject obj) {
        //拉取成功时更新本地数据库
        if(res){
            // Missing fields default to update_t 0 and has_more false.
            long update_t = obj.optLong("update_t" , 0);
            boolean has_more = obj.optInt("has_more" , 0) == 1 ? true : false;
            JSONArray items = obj.optJSONArray("items");

            // A missing or empty items array means nothing to save and no reload.
            boolean hasUpdated = !(items == null || items.length() == 0);

            // update_t is stored even when no items came back, so the next request always carries
            // the newest value from the server.
            UserPerferences.perference().edit().putLong(kKeyForUpdateT , update_t).commit();

            if(hasUpdated){
                saveStickerTemplateToDb(items);
                stickerTemplateExpectedRec.updateData(false);
                stickerTemplateRec.updateData(true);
            }

            // Each page chains another request; only the last page (has_more not 1) reaches the
            // listener, so it hears once per chain.
            if(has_more){ //继续自动下载贴纸模板
                doPull();
            }
            else{
                listener.pullFinished(res , tips);
            }
        }
        else {
            // On failure the listener is told at once.
            Log.e("TEST",tips);
            listener.pullFinished(res , tips);
        }
    }

    private void saveStickerTemplateToDb(JSONArray items){
        int size = items.length();
        // Each item is deleted, updated or inserted by its id; an element that is not an object is
        // skipped, and the rest are still processed.
        for(int i = 0 ; i != size ; i++) {
            JSONObject info;
            try {
                info = items.getJSONObject(i);
                long serverId = info.optLong("id");
                // Any item carrying a "del" key is removed, whatever the key's value.
                if(info.has("del"))
                {
                    TableStickerTemplate.removeByServerId(ShuiDi.instance().getDB() , serverId , shuiDiNumber);
                }else if(isContainsTemplate(serverId)){
                    TableStickerTemplate.updateByServerId(ShuiDi.instance().getDB() , shuiDiNumber , serverId ,info);
                }
                else{
                    TableStickerTemplate.insert(ShuiDi.instance().getDB() , shuiDiNumber , serverId, info);
                }
            }
            catch (JSONException e) {}
        }

    }

    /**
     * Scans the recommended list first, then the other, and returns true on the first id match.
     */
    private boolean isContainsTemplate(long serverId){
        //在内存中已加载的推荐和未推荐模板中查找
        ArrayList<StickerTemplate> list1 = stickerTemplateRec.getStickerTemplates();
        for(int i = 0 ; i < list1.size() ; i++){
            if(list1.get(i).serverId() ==serverId){
                return true;
            }
        }
        ArrayList<StickerTemplate> list2 = stickerTemplateExpectedRec.getStickerTemplates();
        for(int i = 0 ; i < list2.size() ; i++){
            if(list2.get(i).serverId() ==serverId){
                return true;
            }
        }
        return false;
    }
    //贴纸模板拉取结束时的回调
    public interface StickerTemplateManagerListener{
        public void pullFinished(boolean res, String tips);
    }
}
