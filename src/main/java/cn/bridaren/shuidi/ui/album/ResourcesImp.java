/*
 * Implements Resources by building a JSON body from each call's arguments, posting it through
 * HttpUtils.postJson and relaying the outcome to the caller's listener. Every request uses the
 * same OnHttpListener shape. onSuccess forwards true with the server's data and message, and
 * onFail forwards false. Methods that can show progress in onStart hide it in onFinish. The
 * BaseActivity given to the constructor is the only shared state: it drives the progress UI and is
 * the context for the family-id lookup in album and sticker queries. A JSONException while
 * building a body is caught, and the request is still sent with whatever fields were already
 * added.
 */
package cn.bridaren.shuidi.ui.album;

import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.entity.CommentBo;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesImp implements Resources {
    /**
     * Supplies showProgress and hideProgress to every callback that uses them, and is the context
     * passed to FamilyInfoManager.getFamilyIdByChild.
     */
    private final BaseActivity activity;

    public ResourcesImp(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void getCredit(final OnGetCreditFinishedListener listener) {
        JSONObject param = new JSONObject();
        HttpUtils.postJson("query_credit.php", param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {

            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onGetCreditFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onGetCreditFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void getAlbumMessage(final boolean isShowProgress, final OnGetAlbumMessageFinishedListener listener, long max_t, long min_t) {
        JSONObject param = new JSONObject();
        try {
            // The paging bounds are optional. getAlbumMessage(true, l, 0, -1) posts only
            // {"direction":-1}, while getAlbumMessage(true, l, 500, 0) posts max_t 500, min_t 0
            // and direction.
            if (max_t > 0) {
                param.put("max_t", max_t);
            }
            if (min_t >= 0) {
                param.put("min_t", min_t);
            }
            // direction is fixed at -1 here, so callers cannot choose it.
            param.put("direction", -1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("get_friends_newsfeed.php", param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {
                // Progress is shown only when requested, but onFinish below hides it regardless of
                // this flag.
                if (isShowProgress) {
                    activity.showProgress();
                }
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onGetAlbumMessageFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onGetAlbumMessageFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void consumeCredit(String feed, long tpl_id, String type, final OnConsumeCreditFinishedListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("tpl_id", tpl_id);
            param.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(feed, param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {

            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onConsumeCreditFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                // A failure with status 500 reaches the listener as response "500" plus the error
                // text as the message.
                listener.onConsumeCreditFinished(false, "" + statusCode, error_msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void getComments(String userId, long coverId, final OnGetCommentsFinishedListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", coverId);
            param.put("offset", 0);
            param.put("update_t", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(userId, param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {

            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onGetCommentsFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onGetCommentsFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void getFavors(String userId, long coverId, final OnGetFavorsFinishedListener listener) {
        JSONObject param = new JSONObject();
        try {
            param.put("id", coverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(userId, param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {

            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onGetFavorsFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onGetFavorsFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void addFavors(String userId, long coverId, final OnAddFavorsFinishedListener listener) {
        JSONObject param = new JSONObject();
        try {
            // The same coverId is sent under both id and cover_id.
            param.put("id", coverId);
            param.put("cover_id", coverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(userId, param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject param) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onAddFavorsFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onAddFavorsFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void addComment(String url, long id, long cover_id, String txt, CommentBo reply_coment, final OnAddCommentFinishedListener listener) {
        JSONObject postData = new JSONObject();
        try {
            // type is fixed at 0, and txt is sent as the comment text.
            postData.put("type", 0);
            postData.put("text", txt);
            postData.put("id", id);
            postData.put("cover_id", cover_id);
            // Reply fields are added only when reply_coment is non-null. With null, neither
            // reply_mid nor replied_comment_id is sent.
            if (reply_coment != null) {
                postData.put("reply_mid", reply_coment.getMid());
                postData.put("replied_comment_id", reply_coment.getCid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(url, postData, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject header) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onAddCommentFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onAddCommentFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void delComment(String url, long id, long cid, final OnDelCommentFinishedListener listener) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("id", id);
            // The single cid is wrapped in a one-element array, and that same array is put under
            // both ids and dels. For cid 42 the body is {"id":…,"ids":[42],"dels":[42]}.
            JSONArray jsonIds = new JSONArray();
            jsonIds.put(cid);
            postData.put("ids", jsonIds);
            postData.put("dels", jsonIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(url, postData, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject header) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onDelCommentFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onDelCommentFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void delNote(String url, List<Long> cover_ids_list, OnDelNoteFinishedListener listener) {
        JSONObject param = new JSONObject();
        try {
            JSONArray jsonServerIds = new JSONArray();
            for (Long serverID : cover_ids_list) {
                jsonServerIds.put(serverID);
            }
            param.put("items", jsonServerIds);
        } catch (JSONException e) {

        }
        // Copied into a final local so the anonymous callback can capture it, since the parameter
        // itself is not final.
        final OnDelNoteFinishedListener finalListener = listener;
        HttpUtils.postJson(url, param, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject header) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                finalListener.onDelnoteFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                finalListener.onDelnoteFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void getAlbum(long update_t, OnGetAlbumFinishedListener listener) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("update_t", update_t);
            // The family id is looked up from the activity at call time and sent with update_t.
            long fid = FamilyInfoManager.getFamilyIdByChild(activity);
            postData.put("fid", fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final OnGetAlbumFinishedListener finalListener = listener;
        HttpUtils.postJson("get_albums_by_fid.php", postData, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject header) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                finalListener.onGetAlbumFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                finalListener.onGetAlbumFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void getTemplate(String userId, long update_t, final OnGetTemplateFinishedListener listener) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("update_t", update_t);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson(userId, postData, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject header) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onGetTemplateFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onGetTemplateFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

    @Override
    public void getSticker(long update_t, final OnGetStickerFinishedListener listener) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("update_t", update_t);
            long fid = FamilyInfoManager.getFamilyIdByChild(activity);
            postData.put("fid", fid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postJson("get_my_stickers_list.php", postData, new OnHttpListener() {
            @Override
            public void onStart(String methodName, JSONObject header) {
                activity.showProgress();
            }

            @Override
            public void onSuccess(String message, String data) {
                listener.onGetStickerFinished(true, data, message);
            }

            @Override
            public void onFail(int statusCode, String error_msg) {
                listener.onGetStickerFinished(false, "", error_msg);
            }

            @Override
            public void onFinish() {
                activity.hideProgress();
            }
        });
    }

}
