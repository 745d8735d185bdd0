/*
 * Builds its layout in code: a name-and-time line, the comment text, and a voice row holding a
 * play image and a progress spinner. setComment fills all of these for one comment. It resets the
 * play image to rest and hides the spinner, so a recycled row never keeps another comment's
 * playing or downloading state. Playback is driven from outside this view. A tap hands the view to
 * ActivityMediaComment.playVoiceComment, and CommentEventHandler and MediaCommentAdapter set the
 * play image index.
 */
package cn.bridaren.shuidi.ui.comment;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.common.comment.Comment;

/**
 * One comment row of the media comment screen: who wrote it, when, and its text; a voice comment
 * shows a play image instead, which plays the recording when tapped and a spinner while it
 * downloads.
 */
public class CommentItemView extends LinearLayout implements View.OnClickListener {
    /** Play images by index; index 3 is the image at rest. */
    private static final int[] kPlayImages = {R.drawable.wave_0, R.drawable.wave_1, R.drawable.wave_2, R.drawable.wave_3};

    /**
     * The comment last given to setComment; null until then.
     */
    Comment comment;
    private final TextView nameView;
    private final TextView textView;
    private final ImageView playView;
    private final ProgressBar downloadingView;

    public CommentItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        addView(nameView);
        textView = new TextView(context);
        addView(textView);
        LinearLayout voiceRow = new LinearLayout(context);
        playView = new ImageView(context);
        playView.setOnClickListener(this);
        voiceRow.addView(playView);
        downloadingView = new ProgressBar(context);
        voiceRow.addView(downloadingView);
        addView(voiceRow);
    }

    public void setComment(Comment comment) {
        this.comment = comment;
        // A null commentTo marks a top-level comment, which shows only the commentator. A reply
        // shows, for example, "A 回复 B".
        String name = comment.commentTo() == null ? comment.commentator()
                : comment.commentator() + " 回复 " + comment.commentTo();
        // The name is followed by two spaces and the time, with the day padded to two digits, e.g.
        // "A  3月05日 14:07".
        nameView.setText(name + "  " + DateFormat.format("M月dd日 kk:mm", comment._commentTime));
        // A non-null voice marks a voice comment. Its text view is hidden and the play image is
        // shown instead.
        boolean voice = comment.voice() != null;
        textView.setText(comment.text());
        textView.setVisibility(voice ? GONE : VISIBLE);
        playView.setVisibility(voice ? VISIBLE : GONE);
        // Runs on every bind so a recycled row that was animating starts at rest. For the playing
        // comment, MediaCommentAdapter then sets the live index.
        setViewVoicePlayImgIndex(3);
        hideDownloading();
    }

    public Comment getComment() {
        return comment;
    }

    public void setViewVoicePlayImgIndex(int index) {
        // Valid indexes are 0 to 3. While a comment plays, CommentEventHandler cycles 0, 1 and 2,
        // e.g. 2 becomes (2 + 1) % 3 = 0.
        playView.setImageResource(kPlayImages[index]);
    }

    public void showDownloading() {
        downloadingView.setVisibility(VISIBLE);
    }

    public void hideDownloading() {
        downloadingView.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        // Only the play image has this listener, and it is hidden for text comments, so a tap on a
        // text row never starts playback.
        ActivityMediaComment.playVoiceComment(this);
    }
}
