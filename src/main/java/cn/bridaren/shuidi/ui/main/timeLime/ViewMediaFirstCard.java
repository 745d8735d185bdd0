/*
 * Stacks a media card view under a mask image and a mark overlay that shows the group's photo and
 * video counts, and sizes itself to the card it wraps. setCard installs the card at the bottom of
 * the stack and hands any previous card back to ViewCache. clear does the same release and drops
 * the mask bitmap, while prepareForReuse reloads it. The constructor also calls prepareForReuse,
 * so a fresh view starts with the mask loaded.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.ViewCache;
import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.ui.widget.ViewReuseAble;
import cn.bridaren.shuidi.R;

public class ViewMediaFirstCard extends FrameLayout implements ViewClearable, ViewReuseAble {

    private MediaCardView cardView;
    private View mark;
    private SDImageView imgMask;
    private TextView labelPhotoCount;
    private TextView labelVideoCount;

    public ViewMediaFirstCard(Context context) {
        super(context);
        // The mark layout is inflated without a parent and added after the mask, so it draws on
        // top of the mask.
        mark = View.inflate(context, R.layout.view_card_mediagroup_mark, null);
        labelPhotoCount = (TextView) mark.findViewById(R.id.photoCount);
        labelVideoCount = (TextView) mark.findViewById(R.id.videoCount);
        imgMask = new SDImageView(context);
        ViewGroup.LayoutParams imageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgMask.setLayoutParams(imageViewParams);
        addView(imgMask);
        ViewGroup.LayoutParams markParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mark.setLayoutParams(markParams);
        addView(mark);
        prepareForReuse();
    }

    /**
     * With a card present, the card is measured first, and its size becomes both this view's exact
     * size and the exact size for the mask and mark. Without a card, normal FrameLayout measuring
     * applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (cardView != null) {
            cardView.measure(widthMeasureSpec, heightMeasureSpec);
            int w = cardView.getMeasuredWidth();
            int h = cardView.getMeasuredHeight();
            int wMs = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            int hMs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
            imgMask.measure(wMs, hMs);
            mark.measure(wMs, hMs);
            setMeasuredDimension(w, h);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setCard(MediaCardView cardView, int videoCount, int photoCount) {
        if (this.cardView != null) {
            ViewCache.releaseView(this.cardView);
            removeView(this.cardView);
        }
        this.cardView = cardView;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 keeps the card beneath the mask and mark added in the constructor.
        addView(cardView, 0, params);
        // A count of zero hides that count's whole sub-view instead of showing 0.
        if (photoCount != 0) {
            mark.findViewById(R.id.photoCountView).setVisibility(View.VISIBLE);
            String photoStr = "" + photoCount;
            labelPhotoCount.setText(photoStr);
        } else {
            mark.findViewById(R.id.photoCountView).setVisibility(View.GONE);
        }
        if (videoCount != 0) {
            mark.findViewById(R.id.videoCountView).setVisibility(View.VISIBLE);
            String videoStr = "" + videoCount;
            labelVideoCount.setText(videoStr);
        } else {
            mark.findViewById(R.id.videoCountView).setVisibility(View.GONE);
        }
    }

    @Override
    public void clear() {
        if (cardView != null) {
            ViewCache.releaseView(cardView);
            removeView(cardView);
        }
        cardView = null;
        // Only the mask bitmap is dropped here; the count labels keep their text until the next
        // setCard.
        imgMask.clear();
    }

    @Override
    public void prepareForReuse() {
        imgMask.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.cardmark_mask));
    }
}
