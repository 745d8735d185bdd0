/*
 * Sticker of another family that may start with only its server id and fetch its details from the
 * server. needQuery reports whether the title is still missing. query sends one POST to
 * get_one_stickers.php with the id, and on success the inner task writes child id, title and
 * create time into this object before calling the listener.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerOfFriend extends ISticker {

    public static final int errorCode = -1;

    /**
     * Builds a sticker whose details are already known; needQuery returns false unless title is
     * null.
     */
    public StickerOfFriend(long serverId,long createTime,long familyId,long childId,String title){
        this.serverId = serverId;
        this.createTime = createTime;
        this.familyId = familyId;
        this.childId = childId;
        this.title = title;
    }

    /**
     * Leaves title null, so needQuery returns true.
     */
    public StickerOfFriend(long serverId){this.serverId = serverId;}

    public interface QueryListener{
        public void onQueryFinished(boolean res,String tips,int errorCode);
    }

    private QueryImp queryImp;

    public boolean needQuery(){
        return  title == null;
    }

    public void query(QueryListener l){

        // Only the first call sends a request; later calls and their listeners are dropped, even
        // after a failed query.
        if(queryImp == null){
            queryImp = new QueryImp(l);
            queryImp.execute();
        }
    }

    /**
     * Inner class, so the response can set the outer sticker's fields directly.
     */
    public class QueryImp implements HttpTask.Listener{

        QueryListener l;
        HttpTask task;

        QueryImp(QueryListener l){
            this.l = l;
        }

        public void execute(){

            JSONObject multiPart = new JSONObject();
            try {
                multiPart.put("id",serverId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ServerConfig.fillHeaderInfo(multiPart);
            HttpEngine engine = ShuiDi.instance().getHttpEngine();
            String url = ServerConfig.urlWithSuffix("get_one_stickers.php");
            task = new PostTask(url,engine,false,multiPart,this);
            task.execute();
        }

        @Override
        public void onTaskFinish(HttpTask task) {
            HttpEngine.Result ret = task.m_result;
            if(ret._succ){
                JSONObject info = task.m_result._obj;
                childId = info.optLong("cid");
                title = info.optString("title");
                // ct is multiplied by 1000, as in FamilyStickerManager.
                createTime = 1000 * (info.optLong("ct"));
                l.onQueryFinished(true,null,ret._errorCode);
            }
            else{
                // On failure the fields stay unchanged, and the engine's error code is passed on.
                l.onQueryFinished(false,ret.errMsg(),ret._errorCode);
            }
        }
    }
}
