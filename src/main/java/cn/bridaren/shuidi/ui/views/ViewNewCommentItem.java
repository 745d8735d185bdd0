package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.background.data.common.comment.IComment;

/**
 * One row of a media's comment list: "commentator: text", or "commentator 回复 target: text" for
 * a reply. A tap on the row is reported to the listener with the row.
 */
public class ViewNewCommentItem extends LinearLayout implements View.OnClickListener {

    public interface ViewNewCommentItemListener {
        public void onItemClicked(View item);
    }

    private final TextView textView;
    private IComment comment;
    private ViewNewCommentItemListener listener;

    public ViewNewCommentItem(Context context) {
        super(context);
        textView = new TextView(context);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The inner TextView is not clickable, so taps on the text reach this row.
        setOnClickListener(this);
    }

    public void setListener(ViewNewCommentItemListener listener) {
        this.listener = listener;
    }

    public void setComment(IComment comment) {
        this.comment = comment;
        StringBuilder sb = new StringBuilder(comment.commentator());
        // An empty or null commentTo marks a top-level comment; no reply part is added.
        if (!TextUtils.isEmpty(comment.commentTo()))
            sb.append(" 回复 ").append(comment.commentTo());
        sb.append(": ").append(comment.text());
        textView.setText(sb.toString());
    }

    /**
     * Kept so a listener can get the comment from the row it is handed.
     */
    public IComment getComment() {
        return comment;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, taps do nothing.
        if (listener != null)
            listener.onItemClicked(this);
    }
}
