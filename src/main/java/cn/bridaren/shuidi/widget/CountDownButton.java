/*
 * A button that disables itself for 60 s after each click, shows the whole seconds left, then
 * restores its original text and enables itself again. performClick starts the timer before the
 * click listeners run, removeCountDown ends it early, and detaching cancels it.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 获取验证码按钮：点击后倒计时 60 秒，期间不可再点
 */
public class CountDownButton extends AppCompatButton {

    private static final long COUNT_DOWN = 60 * 1000L;

    private CharSequence normalText;
    private CountDownTimer timer;

    public CountDownButton(Context context) {
        super(context);
    }

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // Started before super.performClick, so the button is already disabled when the listener
        // runs, and the listener may call removeCountDown to re-enable it.
        startCountDown();
        return super.performClick();
    }

    private void startCountDown() {
        // Cancelling first restores the real label, so getText below stores that label and not a
        // countdown text such as "42s".
        removeCountDown();
        normalText = getText();
        setEnabled(false);
        timer = new CountDownTimer(COUNT_DOWN, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every 1000 ms and shows the whole seconds left, truncated: 41,800 ms shows
                // "41s".
                setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                removeCountDown();
            }
        }.start();
    }

    /**
     * 停止倒计时，恢复原文字并可再点
     */
    public void removeCountDown() {
        // Does nothing when no countdown is running, so repeated calls are harmless.
        if (timer != null) {
            timer.cancel();
            timer = null;
            setText(normalText);
            setEnabled(true);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling stops ticks from reaching a detached view. The text and enabled state are
        // left as they are.
        if (timer != null) {
            timer.cancel();
        }
        super.onDetachedFromWindow();
    }
}
