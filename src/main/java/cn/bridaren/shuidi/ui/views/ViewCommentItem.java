/*
 * One comment row: a single text view showing the commentator, an optional reply target and the
 * comment text, with both names colored. The comment stays in a public field so a click handler
 * can tell which comment the row shows.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.common.comment.IComment;

public class ViewCommentItem extends FrameLayout {
	private TextView contentView;
	/**
	 * Read by ViewCommentItems.onClick to report which comment was tapped.
	 */
	public IComment comment;

	private PersonClickListener personClickListener;

	public interface PersonClickListener {
	}

	public ViewCommentItem(final Context context) {
		super(context);
		contentView = new TextViewFixTouchConsume(context);

		final int minHeight = (int) getResources().getDimension(R.dimen.view_comment_item_height);
		final int paddingLeftRight = (int) getResources().getDimension(R.dimen.viewcomment_textview_padding_left_right);

		contentView.setTextColor(getResources().getColor(R.color.comment_text_color));
		contentView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Horizontal padding sits on the frame, while the minimum height sits on the text view, so
		// a short comment still gets a row of at least that height.
		this.setPadding(paddingLeftRight, 0, paddingLeftRight, 0);
		contentView.setMinHeight(minHeight);
		contentView.setLineSpacing(3, 1);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_comment_content));
		addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView.setMovementMethod(TextViewFixTouchConsume.FixLinkMovementMethod.sharedInstance());
	}

	public void setComment(IComment comment) {
		this.comment = comment;

		SpannableStringBuilder text = new SpannableStringBuilder();
		int start = text.length();
		text.append(this.comment.commentator());
		int end = text.length();
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended right after a name from taking on the name
		// color.
		text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_name_text_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Without a reply target the text is name, colon, comment. With commentator A, target B
		// and text hi it becomes A, the fixed reply string, B, the full-width colon and hi, with
		// only A and B colored.
		if (this.comment.commentTo() != null) {
			text.append("回复");
			start = text.length();
			text.append(this.comment.commentTo());
			end = text.length();
			text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.member_name_text_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.append("：");
		text.append(this.comment.text());
		contentView.setText(text);
	}

	public void setPersonsInViewCommentListener(PersonClickListener personClickListener) {
		this.personClickListener = personClickListener;
	}
}
