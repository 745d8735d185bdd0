/*
 * A full-screen overlay that prompts the user to create a sticker. The Activity constructor
 * inflates the layout and attaches the overlay, filling the space, to the activity's rootView
 * FrameLayout. The Context constructor only inflates, so the caller has to attach it. Tapping sure
 * calls dismiss and then notifies the OnSureListener. onTouchEvent consumes every touch, so views
 * underneath get none.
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
 * 创建大头贴提示浮层
 */
public class SDCreateStickerRemindView extends LinearLayout implements View.OnClickListener {
    private TextView sureButton;
    /**
     * Set only by the Activity constructor. dismiss uses it to detach the overlay.
     */
    private Activity activity;

    public void setSDCreateStickerRemindViewListener(OnSureListener listener) {
        this.listener = listener;
    }

    private OnSureListener listener;

    public SDCreateStickerRemindView(Activity activity) {
        super(activity);
        this.activity = activity;
        initView(activity);
        // The activity's layout must contain a rootView that is a FrameLayout.
        FrameLayout frame = findRootView(activity);
        frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public SDCreateStickerRemindView(Context context) {
        super(context);
        initView(context);
    }

    private static FrameLayout findRootView(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sd_create_sticker_remind_view, this, true);

        sureButton = (TextView) findViewById(R.id.sure);
        sureButton.setOnClickListener(this);
    }

    public void dismiss() {
        setVisibility(GONE);
        // For views built from a Context, activity is null, so the view is only hidden and not
        // removed.
        if (activity != null) findRootView(activity).removeView(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure:
                // Dismissing first means the overlay is already gone when onSure runs.
                dismiss();
                if (listener != null) listener.onSure();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so the overlay blocks the content beneath it.
        return true;
    }

    public interface OnSureListener {
        void onSure();
    }
}
