/*
 * Shows a full-screen reminder before a sticker is created, with one confirm button that dismisses
 * the view and then notifies the listener. The Activity constructor adds the view at match-parent
 * size to the FrameLayout with id rootView. dismiss removes it from there only when that
 * constructor was used, since only that one sets activity.
 */
package cn.bridaren.shuidi.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * SD(SDCreateStickerRemindView)系统提示
 * 创建贴纸前的提示
 */

public class SDCreateStickerRemindView extends LinearLayout implements View.OnClickListener {

    /**
     * Stays null when the Context constructor is used; dismiss then hides the view without
     * removing it.
     */
    private Activity activity;

    /**
     * sure bn
     */
    private TextView sure;

    private SDCreateStickerRemindViewListener listener;

    public void setSDCreateStickerRemindViewListener(SDCreateStickerRemindViewListener listener) {
        this.listener = listener;
    }

    public SDCreateStickerRemindView(Context context) {
        super(context);
        commonInit(context);
    }

    public SDCreateStickerRemindView(Activity activity) {
        super(activity);
        this.activity = activity;
        commonInit(activity);
        // The activity's layout must contain a FrameLayout with id rootView for this cast and add
        // to work.
        FrameLayout rootView = getRootView(activity);
        FrameLayout.LayoutParams sdParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.addView(this, sdParams);
    }

    /**
     * 加载布局并设置确定按钮
     *
     * @param context
     */
    private void commonInit(Context context) {
        // attachToRoot is true, so the inflated views become children of this LinearLayout and
        // findViewById below can reach the button.
        LayoutInflater.from(context).inflate(R.layout.sd_create_sticker_remind_view,
                this, true);

        sure = (TextView) findViewById(R.id.sure);
        sure.setOnClickListener(this);
    }

    private static FrameLayout getRootView(Activity activity) {
        return (FrameLayout) activity.findViewById(R.id.rootView);
    }

    //避免透过本界面点击时，点击底下的其他控件
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }


    /**
     * 隐藏
     */
    public void dismiss() {
        // Hiding comes first, so a view that is not attached to rootView still disappears.
        setVisibility(View.GONE);
        if (activity != null) {
            FrameLayout rootView = getRootView(activity);
            rootView.removeView(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.sure: {
                // The view is removed before the listener runs, so the callback sees it already
                // gone.
                dismiss();
                if (listener != null) listener.onSureBnClicked();
            }
            break;
        }
    }

    public interface SDCreateStickerRemindViewListener {
        /**
         * 确定
         */
        void onSureBnClicked();
    }
}
