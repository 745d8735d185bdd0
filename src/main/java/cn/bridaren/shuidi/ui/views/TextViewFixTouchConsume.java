/*
 * The view and its movement method cooperate through linkHit. onTouchEvent clears it and lets the
 * superclass run the movement method, which sets it when the touch lands on a clickable span.
 * onTouchEvent then returns it as the consumed result, so a false return lets the touch fall
 * through to the parent, such as a list row's click. This only works when FixLinkMovementMethod is
 * set as the view's movement method.
 */
package cn.bridaren.shuidi.ui.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose clickable spans react to touches while a touch elsewhere in the text is left
 * to the parent (plain LinkMovementMethod makes the whole TextView consume every touch).
 */
public class TextViewFixTouchConsume extends TextView {

    private boolean linkHit;

    public TextViewFixTouchConsume(Context context) {
        super(context);
    }

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        linkHit = false;
        super.onTouchEvent(event);
        return linkHit;
    }

    /**
     * Handles touches on clickable spans only, and tells the TextViewFixTouchConsume when one was
     * hit.
     */
    public static class FixLinkMovementMethod extends LinkMovementMethod {
        private static FixLinkMovementMethod sInstance;

        public static FixLinkMovementMethod sharedInstance() {
            if (sInstance == null)
                sInstance = new FixLinkMovementMethod();
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Turns view coordinates into layout coordinates by removing padding and adding
                // scroll. For example, a touch at x=50 with 20 of total left padding and no scroll
                // hits layout x=30.
                int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
                int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
                Layout layout = widget.getLayout();
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                // DOWN is claimed too, so the view goes on to get the matching UP; the click fires
                // on UP only.
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP)
                        links[0].onClick(widget);
                    if (widget instanceof TextViewFixTouchConsume)
                        ((TextViewFixTouchConsume) widget).linkHit = true;
                    return true;
                }
            }
            return false;
        }
    }
}
