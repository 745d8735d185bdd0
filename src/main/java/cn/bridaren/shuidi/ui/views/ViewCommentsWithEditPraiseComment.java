/*
 * Combines an action bar with comment, export and praise buttons, a line of liker names, and a
 * comment list. setSrc stores the source and fills both the comments and the likers from it.
 * refreshComments and refreshLikes read that stored source again, so setSrc must be called first.
 * Button clicks and comment clicks both arrive here and are passed on to a single
 * CommentsActionListener.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.common.SrcWithCommentAndLike;
import cn.bridaren.shuidi.background.data.common.comment.IComment;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ViewCommentsWithEditPraiseComment extends LinearLayout implements View.OnClickListener, ViewCommentItems.CommentClickListener {
    public interface CommentsActionListener {
        void onComment();

        void onExport();

        void onPraise();

        void onCommentClicked(IComment comment);
    }

    private ViewWithEditPraiseComment editPraiseView;
    private ViewCommentItems commentItems;
    private TextView praiseNames;
    private View likesView;
    private View dividerLine;

    private SrcWithCommentAndLike src;
    private CommentsActionListener listener;

    public ViewCommentsWithEditPraiseComment(Context context) {
        super(context);
        initView(context);
    }

    public ViewCommentsWithEditPraiseComment(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewCommentsWithEditPraiseComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_comments_with_edit_praise_comment, this, true);
        getViews();
        bindListeners();
    }

    /**
     * Span over one liker's name that keeps the member the name belongs to.
     */
    class NameClickSpan extends ClickableSpan implements View.OnClickListener {
        SrcWithCommentAndLike.Member item;

        public NameClickSpan(SrcWithCommentAndLike.Member item) {
            this.item = item;
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            super.updateDrawState(textPaint);
            textPaint.setColor(getResources().getColor(R.color.member_name_text_color));    //设置文字颜色
            textPaint.setUnderlineText(false);      //不显示下划线
        }

        @Override
        public void onClick(View view) {
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showPraiseNames(List<SrcWithCommentAndLike.Member> likers, int realLikerCount) {
        // A null or empty list hides the likes row. Otherwise names are trimmed and joined with
        // '、', and after each name and separator are appended the length is checked against 20
        // characters.
        if (likers != null && !likers.isEmpty()) {
            likesView.setVisibility(VISIBLE);

            SpannableStringBuilder text = new SpannableStringBuilder();
            int i = 0;
            for (SrcWithCommentAndLike.Member item : likers) {
                int start = text.length();
                int nameLength = item.nickname.trim().length();
                text.append(item.nickname.trim());
                int end = text.length();
                NameClickSpan span = new NameClickSpan(item);
                text.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.append('、');
                if (text.length() > 20) {
                    // When the first name alone passes 20, e.g. a 25-character name gives 26
                    // characters, the text is cut to its first 20 characters, then "..." and the
                    // count string follow.
                    if (i == 0) {
                        text.delete(20, text.length());
                        text.append("...");
                        text.append(getContext().getString(R.string.etc_people_count, realLikerCount));
                        // Both truncated branches pass text.toString(), so these results carry no
                        // name spans.
                        praiseNames.setText(text.toString());
                        return;
                    } else {
                        // For a later name, e.g. a 10-character name and then a 12-character one
                        // giving 24 characters, this removes the last name, its separator and the
                        // separator before it, leaving the first 10 characters before the count
                        // string. The count is realLikerCount, not the list size.
                        text.delete(text.length() - nameLength - 2, text.length());
                        text.append(getContext().getString(R.string.etc_people_count, realLikerCount));
                        praiseNames.setText(text.toString());
                        return;
                    }
                }
                ++i;
            }
            // Without truncation only the trailing separator is dropped, and the spans are kept.
            text.delete(text.length() - 1, text.length());
            praiseNames.setText(text);
        } else {
            likesView.setVisibility(GONE);
        }
    }

    private void showComments(List<IComment> comments, boolean showAll) {
        // The divider follows whether there are comments; ViewCommentItems.setComments hides the
        // list itself when it is empty.
        if (comments == null || comments.isEmpty())
            dividerLine.setVisibility(View.GONE);
        else
            dividerLine.setVisibility(View.VISIBLE);
        commentItems.setComments(comments, showAll);
    }

    private void refresh() {
        refreshComments();
        refreshLikes();
    }

    private void bindListeners() {
        // One listener serves all three buttons, and onClick tells them apart by view id.
        editPraiseView.setListeners(this);
        commentItems.setOnCommentClickedListener(this);
    }

    private void getViews() {
        editPraiseView = (ViewWithEditPraiseComment) findViewById(R.id.viewForEditPraiseComment);
        commentItems = (ViewCommentItems) findViewById(R.id.viewComments);
        praiseNames = (TextView) findViewById(R.id.praiseNames);
        likesView = findViewById(R.id.vgLikes);
        dividerLine = findViewById(R.id.divider_line);
    }

    public void refreshComments() {
        // Always passes showAll as true, so every comment is listed and no header row is added.
        // src is used without a null check, so setSrc must have run.
        showComments(src.comments(), true);
    }

    /**
     * @param comment 点击的评论
     */
    @Override
    public void onCommentClicked(IComment comment) {
        if (listener != null) {
            listener.onCommentClicked(comment);
        }
    }

    public void refreshLikes() {
        showPraiseNames(src.likeMembers(), src.likeCount());
    }

    @Override
    public void onClick(View view) {
        // Each button id maps to one listener method, and an analytics event is logged just before
        // the call; with no listener set, neither happens.
        if (listener != null) {
            switch (view.getId()) {
                case R.id.bnComment:
                    MobclickAgent.onEvent(getContext(), "011");
                    listener.onComment();
                    break;
                case R.id.bnExport:
                    MobclickAgent.onEvent(getContext(), "012");
                    listener.onExport();
                    break;
                case R.id.bnPraise:
                    MobclickAgent.onEvent(getContext(), "010");
                    listener.onPraise();
                    break;
                default:
                    break;
            }
        }
    }

    public void setExportAble(boolean value) {
        editPraiseView.setExportAble(value);
    }

    public void setName(String name) {
        editPraiseView.setName(name);
    }

    public void setPublishTime(String publishTime) {
        editPraiseView.setPublishTime(publishTime);
    }

    public void setSHWName(String text) {
        editPraiseView.setSHWName(text);
    }

    public void setShowCommentAndLike(boolean showCommentAndLike) {
        // This only hides: passing true leaves the list and the praise and comment buttons as they
        // are.
        if (!showCommentAndLike) {
            commentItems.setVisibility(View.GONE);
            editPraiseView.hideActions();
        }
    }

    public void setSrc(SrcWithCommentAndLike src) {
        this.src = src;
        refresh();
    }

    public void setViewForCommentsWithEditPraseListener(CommentsActionListener listener) {
        this.listener = listener;
    }
}
