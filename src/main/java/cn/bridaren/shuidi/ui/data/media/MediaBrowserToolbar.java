/*
 * A horizontal toolbar view that inflates its own layout holding three buttons: like, comment and
 * share. Every constructor calls commonInit, so the button fields are set however the view is
 * created. One click listener is shared by all three buttons, so the listener has to tell them
 * apart by the clicked view. The share button can be hidden on its own.
 */
package cn.bridaren.shuidi.ui.data.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;

public class MediaBrowserToolbar extends LinearLayout {
    private View bnLike, bnComment, bnShare;

    public MediaBrowserToolbar(Context context) {
        super(context);
        commonInit();
    }

    public MediaBrowserToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    @SuppressLint("NewApi")
    public MediaBrowserToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit();
    }

    private void commonInit() {
        // Passing true for attachToRoot adds the inflated layout as a child of this LinearLayout,
        // so findViewById can find the buttons below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_media_browser_toolbar, this, true);

        bnLike = findViewById(R.id.bnLike);
        bnComment = findViewById(R.id.bnComment);
        bnShare = findViewById(R.id.bnShare);
    }

    public void setToolbarBnClickListener(OnClickListener l) {
        bnComment.setOnClickListener(l);
        bnLike.setOnClickListener(l);
        bnShare.setOnClickListener(l);
    }

    public void setShareBnGone() {
        bnShare.setVisibility(GONE);
    }
}
