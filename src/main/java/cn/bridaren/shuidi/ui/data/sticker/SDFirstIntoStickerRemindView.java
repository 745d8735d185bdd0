/*
 * A full-screen overlay shown when the sticker section is entered for the first time. The Activity
 * constructor inflates it and attaches it, filling the space, to the activity's rootView
 * FrameLayout. The Context constructor only inflates. Tapping sure hides the overlay and removes
 * it from that root. onTouchEvent consumes every touch, so nothing behind it reacts while it is
 * shown.
 */
package cn.bridaren.shuidi.ui.data.sticker;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * 大头贴首次进入对话框提示
 */
public class SDFirstIntoStickerRemindView extends LinearLayout implements View.OnClickListener {
    private TextView sureButton;
    private Activity activity;

    public SDFirstIntoStickerRemindView(Activity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
        // The activity's layout must contain a rootView that is a FrameLayout.
        FrameLayout frame = findRootView(activity);
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public SDFirstIntoStickerRemindView(Context context) {
        super(context);
        initView(context);
    }

    private static FrameLayout findRootView(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sd_first_into_sticker_remind_view, this, true);

        sureButton = (TextView) findViewById(R.id.sure);
        sureButton.setOnClickListener(this);
    }

    /**
     * Call this only on views built with the Activity constructor. With the Context constructor
     * activity stays null.
     */
    public void dismiss() {
        setVisibility(GONE);
        findRootView(activity).removeView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so the overlay blocks the content beneath it.
        return true;
    }
}
