/*
 * The click listener sits on this frame itself, so a tap anywhere on the inflated content that a
 * child does not consume triggers the retry.
 */
package cn.bridaren.shuidi.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import cn.bridaren.shuidi.R;

/**
 * Placeholder shown when loading fails; inflates view_load_fail, and a tap on it asks the listener
 * to retry.
 */
public class ViewLoadFailNew extends FrameLayout {
    public ViewLoadFailNew(Context context) {
        super(context);
        initView(context);
    }

    public ViewLoadFailNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public ViewLoadFailNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_load_fail, this, true);
    }

    /**
     * Replaces any click listener set on this view before; l is called without a null check, so it
     * must not be null while taps can happen.
     */
    public void setOnLoadFailRetryClickedListener(final LoadFailRetryListener l) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onLoadFailRetryClicked();
            }
        });
    }
}
