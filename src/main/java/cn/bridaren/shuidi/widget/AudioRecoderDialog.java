/*
 * Builds a popup in code that holds a horizontal level bar capped at 100 and an mm:ss label, on a
 * translucent black background. It has no timer of its own, so callers push every value through
 * setLevel and setTime.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 录音时的浮层：音量条与已录时长
 */
public class AudioRecoderDialog extends PopupWindow {

    private final ProgressBar levelBar;
    private final TextView timeView;
    private final LinearLayout content;

    public AudioRecoderDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        levelBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        levelBar.setMax(100);
        // The bar is a fixed 300 px wide.
        content.addView(levelBar, new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.WRAP_CONTENT));
        timeView = new TextView(context);
        content.addView(timeView);
        setContentView(content);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 0xcc alpha makes the black about 80% opaque.
        setBackgroundDrawable(new ColorDrawable(0xcc000000));
        // Not focusable, so key and focus input stay with the window below.
        setFocusable(false);
    }

    public void setShowAlpha(float alpha) {
        content.setAlpha(alpha);
    }

    /**
     * 音量，分贝 (0 到 100)
     */
    public void setLevel(int level) {
        // Clamped into the bar's range, so 120 shows as 100 and -5 as 0.
        levelBar.setProgress(Math.max(0, Math.min(100, level)));
    }

    /**
     * 已录时长，毫秒
     */
    public void setTime(long time) {
        // 125,400 ms becomes 125 s and "02:05". Minutes do not wrap into hours, so 3,600,000 ms
        // shows "60:00".
        long seconds = time / 1000;
        timeView.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }
}
