/*
 * Supplies the friend dynamic list with one row per dynamic held by the activity's dataManager.
 * Each row stacks an event view, the dynamic's comments and a comment button, and reports each
 * action back to the activity. The button and comment taps first record the reply target through
 * setReplyTarget, and only then open the input or the action sheet. That way the activity knows
 * which dynamic and comment a later action refers to.
 */
package cn.bridaren.shuidi.ui.friendDynamic;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.common.comment.IComment;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.news.Event;
import cn.bridaren.shuidi.background.data.record.IRecord;
import cn.bridaren.shuidi.ui.main.news.ViewEventItem;
import cn.bridaren.shuidi.ui.views.ViewCommentItems;

import java.util.List;

/**
 * Rows of the friend dynamic feed: each dynamic, its comments and a comment button. Tapping one's
 * own comment offers to delete it, tapping another's replies to it; tapping a name opens that
 * friend's photos.
 */
class DynamicListAdapter extends BaseAdapter {
    private final ActivityFriendDynamicShow activity;

    DynamicListAdapter(ActivityFriendDynamicShow activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Count and items are read from dataManager on each call, so after notifyDataSetChanged
        // the list follows its contents without a copy here.
        return activity.dataManager.itemCount();
    }

    @Override
    public Object getItem(int position) {
        return activity.dataManager.itemAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across inserts or removals.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused by a cast, which holds because this adapter only ever returns
        // DynamicRow views.
        DynamicRow row = convertView != null ? (DynamicRow) convertView : new DynamicRow();
        row.setDynamic(activity.dataManager.itemAt(position));
        return row;
    }

    private class DynamicRow extends LinearLayout implements ViewEventItem.ViewForEventListener,
            ViewCommentItems.CommentClickListener, CommentChangeListener, View.OnClickListener {
        private final ViewEventItem eventView;
        private final ViewCommentItems commentsView;
        private Event dynamic;

        DynamicRow() {
            super(activity);
            setOrientation(VERTICAL);
            eventView = new ViewEventItem(activity);
            eventView.setViewForEventListener(this);
            addView(eventView);
            commentsView = new ViewCommentItems(activity);
            commentsView.setOnCommentClickedListener(this);
            addView(commentsView);
            Button commentButton = new Button(activity);
            commentButton.setText("评论");
            commentButton.setOnClickListener(this);
            addView(commentButton);
        }

        void setDynamic(Event dynamic) {
            this.dynamic = dynamic;
            eventView.setEvent(dynamic);
            commentsView.setComments(dynamic.comments(), true);
        }

        @Override
        public void onClick(View v) {
            // The reply target is set before the input opens; passing null as the comment marks a
            // comment on the dynamic itself, not a reply.
            activity.setReplyTarget(dynamic, commentsView, null, this);
            activity.showCommentInput(dynamic, commentsView);
        }

        @Override
        public void onCommentClicked(IComment comment) {
            activity.setReplyTarget(dynamic, commentsView, comment, this);
            // The commentator id is compared with the logged-in account's shuidi number. A match
            // is one's own comment and opens the action sheet; anything else becomes a reply, with
            // the commentator named in the hint.
            if (comment.commentatorId() == ShuiDi.controller().getAccount().getShuidiNum()) {
                activity.actionSheet.show();
            } else {
                activity.commentInput.setHint("回复" + comment.commentator());
                activity.commentPanel.setVisibility(View.VISIBLE);
                activity.commentInput.requestFocus();
            }
        }

        @Override
        public void onCommentsChanged() {
            // Refreshes the whole list, so each visible row is bound again from dataManager.
            notifyDataSetChanged();
        }

        @Override
        public void OnItemClicked(Event event) {
        }

        @Override
        public void OnSexAndNameClicked(long memberId, long childId) {
            activity.openFriendPhotos(memberId);
        }

        @Override
        public void OnPhotoClickedForRecord(View view, int index, IRecord item) {
        }

        @Override
        public void OnPhotoClickedForMedia(View view, List<IMedia> medias, int index, Event e) {
        }
    }
}
