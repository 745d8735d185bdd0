package cn.bridaren.shuidi.ui.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.bridaren.shuidi.background.data.common.comment.Comment;

/**
 * Rows of the media comment screen: the comments of its media item, in the item's order.
 */
class MediaCommentAdapter extends BaseAdapter {
    private final ActivityMediaComment activity;

    MediaCommentAdapter(ActivityMediaComment activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The item's list is read on every call, so the count always matches the current comments.
        return activity.mediaItem.comments().size();
    }

    @Override
    public Object getItem(int position) {
        return activity.mediaItem.comments().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItemView v = convertView != null ? (CommentItemView) convertView : new CommentItemView(activity);
        Comment comment = (Comment) getItem(position);
        // setComment resets the play image to rest, so the check for the playing comment must come
        // after it.
        v.setComment(comment);
        // The row that is playing keeps its play image.
        if (comment == activity.currentVoiceComment) {
            // Recorded because a recycled view may now show the playing comment; the handler then
            // animates this row instead of a stale one.
            activity.currentPlayingItem = v;
            v.setViewVoicePlayImgIndex(activity.playImgIndex);
        }
        return v;
    }
}
