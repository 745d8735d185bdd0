/*
 * Declares the album-side network operations: stickers, templates, albums, comments, favors, note
 * deletion, the friends' news feed and credit. None of them return a value; each reports its
 * outcome through its own single-method listener. Every listener takes the same triple of a
 * success flag, a response string and a message, so callers branch on the flag before reading the
 * response. ResourcesImp is the implementation, backed by HttpUtils.postJson.
 */
package cn.bridaren.shuidi.ui.album;

import cn.bridaren.shuidi.entity.CommentBo;

import java.util.List;

public interface Resources {

    public void getSticker(long update_t, OnGetStickerFinishedListener listener);

    /**
     * In ResourcesImp, the first String argument of getTemplate, getComments, getFavors,
     * addFavors, addComment, delComment and delNote is used as the request path passed to
     * HttpUtils.postJson. It is not put into the body.
     */
    public void getTemplate(String userId, long update_t, OnGetTemplateFinishedListener listener);

    public void getAlbum(long update_t, OnGetAlbumFinishedListener listener);

    public void getComments(String userId, long coverId, OnGetCommentsFinishedListener listener);

    public void getFavors(String userId, long coverId, OnGetFavorsFinishedListener listener);

    public void addFavors(String userId, long coverId, OnAddFavorsFinishedListener listener);

    public void addComment(String userId, long coverId, long replyComId, String reply, CommentBo reply_coment, OnAddCommentFinishedListener listener);

    public void delComment(String userId, long coverId, long replyComId, OnDelCommentFinishedListener listener);

    public void delNote(String tid, List<Long> coverIDList, OnDelNoteFinishedListener listener);

    /**
     * Unlike the other methods, the listener comes before the paging bounds. ResourcesImp sends
     * max_t only when it is positive and min_t only when it is zero or more.
     */
    public void getAlbumMessage(boolean isShowProgress, OnGetAlbumMessageFinishedListener listener, long max_t, long min_t);

    public void getCredit(OnGetCreditFinishedListener listener);

    public void consumeCredit(String feed, long tpl_id, String type, OnConsumeCreditFinishedListener listener);

    /**
     * On failure, ResourcesImp passes an empty response and the error text as the message.
     */
    public interface OnGetAlbumMessageFinishedListener {
        void onGetAlbumMessageFinished(boolean result, String response, String message);
    }

    public interface OnGetCreditFinishedListener {
        void onGetCreditFinished(boolean result, String response, String message);
    }

    /**
     * This listener differs from the rest: on failure, ResourcesImp puts the HTTP status code, as
     * text, in the response slot.
     */
    public interface OnConsumeCreditFinishedListener {
        void onConsumeCreditFinished(boolean result, String response, String message);
    }

    public interface OnGetStickerFinishedListener {
        void onGetStickerFinished(boolean result, String response, String message);
    }


    public interface OnGetTemplateFinishedListener {
        void onGetTemplateFinished(boolean result, String response, String message);
    }

    public interface OnGetAlbumFinishedListener {
        void onGetAlbumFinished(boolean result, String response, String message);
    }

    public interface OnGetCommentsFinishedListener {
        void onGetCommentsFinished(boolean result, String response, String message);
    }

    public interface OnGetFavorsFinishedListener {
        void onGetFavorsFinished(boolean result, String response, String message);
    }

    public interface OnAddFavorsFinishedListener {
        void onAddFavorsFinished(boolean result, String response, String message);
    }

    public interface OnAddCommentFinishedListener {
        void onAddCommentFinished(boolean result, String response, String message);
    }

    public interface OnDelCommentFinishedListener {
        void onDelCommentFinished(boolean result, String response, String message);
    }

    public interface OnDelNoteFinishedListener {
        void onDelnoteFinished(boolean result, String response, String message);
    }

}
