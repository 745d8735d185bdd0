/*
 * Fetches one page of a family's sticker list with a POST to get_my_stickers_list.php and hands
 * the result to a listener. The request carries the family id and the update_t last saved for that
 * family under "sticker". Because FamilyStickerManager saves the returned update_t before asking
 * again, each call continues from where the previous page ended.
 */
package cn.bridaren.shuidi.background.data.sticker.my_sticker;

import cn.cydevex.netlib.HttpEngine;
import cn.cydevex.netlib.HttpTask;
import cn.cydevex.netlib.PostTask;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.Utils.UpdateTPerference;
import cn.bridaren.shuidi.background.config.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStickerPuller implements HttpTask.Listener {

    public interface MyStickerPullListener{
        public void onMyStickerPullFinished(boolean res,String tips,JSONObject obj);
    }

    private MyStickerPullListener listener;

//    参数:
//        fid: 家庭ID
//        update_t: 更新时间戳
//    返回:
//        update_t: 更新时间戳
//        has_more: 是否还有更多消息, 0没有更多消息，1有更多消息
//        items: 贴纸列表
//               其中有del字段，则删除本地相关贴纸id
//               cid: 孩子id
//               id: 贴纸id
//               title: 标题
//               ct: 创建时间
    public void execute(long familyId, MyStickerPullListener listener){

        // Kept for onTaskFinish, so each puller serves one request at a time.
        this.listener = listener;

        JSONObject map = new JSONObject();

        try {
            map.put("fid",familyId);
            map.put("update_t", UpdateTPerference.getUpdateT(familyId,"sticker"));
        } catch (JSONException e) {

        }
        // Adds the shared header fields to the request body before it is sent.
        ServerConfig.fillHeaderInfo(map);

        HttpEngine engine = ShuiDi.instance().getHttpEngine();
        String url = ServerConfig.urlWithSuffix("get_my_stickers_list.php");
        HttpTask postTask = new PostTask(url, engine, false, map,this);
        postTask.execute();
    }

    /**
     * The engine result's success flag, error message and response object go to the listener
     * unchanged, including on failure.
     */
    @Override
    public void onTaskFinish(HttpTask task) {
        HttpEngine.Result ret = task.m_result;
        listener.onMyStickerPullFinished(ret._succ,ret.errMsg(),ret._obj);
    }
}
