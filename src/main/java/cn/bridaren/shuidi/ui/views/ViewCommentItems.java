/*
 * setComments rebuilds all rows on each call: existing children go back to ViewCache, then rows
 * are taken from the cache or created, and each is filled with one comment. Each row's click
 * reaches onClick, which hands that row's comment to the registered CommentClickListener. When not
 * showing all, a header text view comes first and at most the last ten comments follow it.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.ViewCache;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.common.comment.IComment;

import java.util.List;

/**
 * Vertical list of comment rows whose child views come from ViewCache and go back to it.
 */
@SuppressLint("NewApi")
public class ViewCommentItems extends LinearLayout implements View.OnClickListener, ViewCommentItem.PersonClickListener {
    private CommentClickListener clickListener;
    
    public interface CommentClickListener {
        void onCommentClicked(IComment comment);
    }

    public ViewCommentItems(Context context) {
        super(context);
        initView(context);
    }

    public ViewCommentItems(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewCommentItems(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
    }

    /**
     * Adds rows for comments from index from to the end; listeners and the comment are set on
     * every row, whether it came from the cache or is new.
     */
    private void addComments(List<IComment> comments, int from) {
        for (int i = from; i < comments.size(); ++i) {
            ViewCommentItem item = (ViewCommentItem) ViewCache.dequeView(ViewCommentItem.class, getContext());
            if (item == null) {
                item = new ViewCommentItem(getContext());
            }
            item.setOnClickListener(this);
            item.setPersonsInViewCommentListener(this);
            item.setComment(comments.get(i));
            addView(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Only ViewCommentItem rows get this listener, which keeps the cast valid; with no
        // listener registered, a click does nothing.
        if (clickListener != null) {
            clickListener.onCommentClicked(((ViewCommentItem) view).comment);
        }
    }

    public void setComments(List<IComment> comments, boolean showAll) {
        // Children are released to the cache before removeAllViews detaches them; the header text
        // view is released too and can be dequeued again on a later call.
        for (int iChild = 0; iChild < getChildCount(); ++iChild)
            ViewCache.releaseView(getChildAt(iChild));
        removeAllViews();

        if (comments == null || comments.isEmpty())
            setVisibility(GONE);
        else {
            setVisibility(VISIBLE);
            if (showAll)
                addComments(comments, 0);
            else {
                TextView view = (TextView) ViewCache.dequeView(TextView.class, getContext());
                if (view == null)
                    view = new TextView(getContext());
                view.setText("查看更早评论");
                view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                view.setTextColor(getResources().getColor(R.color.member_name_text_color));
                view.setTextSize(17);
                addView(view);

                // Keeps only the last ten: with 15 comments, rows start at index 5 and show
                // indices 5 to 14; with 10 or fewer, all of them are shown.
                if (comments.size() > 10)
                    addComments(comments, comments.size() - 10);
                else
                    addComments(comments, 0);
            }
        }
    }

    public void setOnCommentClickedListener(CommentClickListener listener) {
        clickListener = listener;
    }
}
