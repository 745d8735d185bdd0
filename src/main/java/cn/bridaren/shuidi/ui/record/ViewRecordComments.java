/*
 * Vertical list that gives each comment its own clickable CommentItemView row and hides itself
 * when there are none. A click on a row hands that row's comment to the registered
 * CommentClickListener. Both filling methods remove all existing rows and rebuild them.
 */
package cn.bridaren.shuidi.ui.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.comment.Comment;
import cn.bridaren.shuidi.data.record.GrowthRecord;

import java.util.LinkedList;
import java.util.List;

@SuppressLint({"NewApi"})
public class ViewRecordComments extends LinearLayout
  implements View.OnClickListener
{
  private CommentClickListener commentListener;
  private static LinkedList commentPool = null;

  public ViewRecordComments(Context context)
  {
    super(context);

    initView(context);
  }

  public ViewRecordComments(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    initView(context);
  }

  public ViewRecordComments(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);

    initView(context);
  }

  private void initView(Context context) {
    setOrientation(LinearLayout.VERTICAL);
  }

  @Override
  public void onClick(View v) {
    // Only CommentItemView rows register this listener, so the cast holds; with no listener set,
    // the click is ignored.
    if (this.commentListener != null)
      this.commentListener.onCommentClicked(((CommentItemView)v).comment);
  }

  public void setComments(List<Comment> comments)
  {
    removeAllViews();

    if ((comments != null) && (!comments.isEmpty())) {
      setVisibility(View.VISIBLE);

      int n = comments.size();

      for (int i = 0; i != n; i++) {
        // Hidden comments get no row; if all are hidden, the view stays visible but empty.
        if (!((Comment)comments.get(i)).isHidden()) {
          CommentItemView v = new CommentItemView(getContext());
          v.setComment((Comment)comments.get(i));
          v.setOnClickListener(this);

          addView(v);
        }
      }
    } else {
      setVisibility(View.GONE);
    }
  }

  public void setOnCommentClickedListener(CommentClickListener l) {
    this.commentListener = l;
  }

  // Unlike setComments, this gives hidden comments a row too.
  public void setRecord(GrowthRecord record) {
    getChildCount();

    removeAllViews();

    List comments = record.getComments();
    if ((comments != null) && (!comments.isEmpty())) {
      setVisibility(View.VISIBLE);
      int size = comments.size();
      for (int i = 0; i != size; i++) {
        CommentItemView v = new CommentItemView(getContext());
        v.setComment((Comment)comments.get(i));
        v.setOnClickListener(this);
        addView(v);
      }
    } else {
      setVisibility(View.GONE);
    }
  }
}
