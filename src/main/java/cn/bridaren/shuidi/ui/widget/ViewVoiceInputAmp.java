/*
 * startVoiceInput shows the view and starts a self-reposting poll that reads the recorder's peak
 * amplitude and redraws. cancelVoiceInput or detaching stops it, and a null recorder ends the loop
 * on its next run. The notify methods only switch the bar colour.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the level of the voice being recorded while the record button is held: it polls the
 * recorder's maximum amplitude every 100 ms and draws it as a bar, red while a release would
 * cancel the input. Hidden (GONE) when no input is running.
 */
public class ViewVoiceInputAmp extends View {
    private static final int kMaxAmplitude = 32767;
    private static final long kPollMillis = 100;

    private MediaRecorder recorder;
    private boolean cancelNotified;
    private int level;
    private final Paint paint = new Paint();

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (recorder == null)
                return;
            try {
                level = recorder.getMaxAmplitude();
            } catch (IllegalStateException e) {
                // A recorder in the wrong state throws here; the bar then drops to zero and the
                // poll keeps running.
                level = 0;
            }
            invalidate();
            postDelayed(this, kPollMillis);
        }
    };

    public ViewVoiceInputAmp(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public ViewVoiceInputAmp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public void startVoiceInput(MediaRecorder recorder) {
        // Removing a pending poll first keeps a second start from running two loops.
        removeCallbacks(poll);
        this.recorder = recorder;
        cancelNotified = false;
        level = 0;
        setVisibility(VISIBLE);
        post(poll);
    }

    public void notifyCancelInputVoice() {
        cancelNotified = true;
        invalidate();
    }

    public void clearNotifyCancelInputVoice() {
        cancelNotified = false;
        invalidate();
    }

    public void cancelVoiceInput() {
        removeCallbacks(poll);
        recorder = null;
        level = 0;
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop so it does not keep posting after the view leaves its window.
        removeCallbacks(poll);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(cancelNotified ? Color.RED : Color.WHITE);
        // The bar's height is the level's fraction of full scale times the view height: level
        // 16384 on a 200 px view draws a bar about 100 px tall from the bottom.
        float h = getHeight() * Math.min(level, kMaxAmplitude) / (float) kMaxAmplitude;
        canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), paint);
    }
}
