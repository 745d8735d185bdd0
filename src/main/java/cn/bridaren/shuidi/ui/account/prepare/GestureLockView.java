/*
 * Draws nine dots in a square grid sized to the shorter side and records the dots a finger passes
 * over, in order, each at most once. Every touch event may extend the path and calls invalidate,
 * so onDraw repaints the chosen dots, the lines joining them and a trailing line to the finger.
 * Lifting the finger hands a non-empty path to the listener; a cancelled gesture clears the path
 * and calls onCancelInput.
 */
package cn.bridaren.shuidi.ui.account.prepare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A 3x3 grid of points; the user draws a pattern through them with one finger. When the finger
 * lifts, the points passed are handed to the listener in order, each as its index 0..8.
 */
public class GestureLockView extends View {

    public interface LockViewListener {
        void onSubmitPassword(int[] password);

        void onCancelInput();
    }

    private LockViewListener listener;
    /**
     * Cells in the order reached; the contains check keeps each cell once, so a password holds 1
     * to 9 entries.
     */
    private final ArrayList<Integer> path = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Last touch position, shared with onDraw for the trailing line.
     */
    private float touchX, touchY;

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockViewListener(LockViewListener l) {
        listener = l;
    }

    private float cellSize() {
        // For a 300x450 view each cell is 100 px and the grid fills the top-left 300x300 square.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        // cell % 3 is the column: cell 5 is column 2, so x = 2.5 * cellSize.
        return (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        // cell / 3 is the row: cell 5 is row 1, so y = 1.5 * cellSize.
        return (cell / 3 + 0.5f) * cellSize();
    }

    /** The cell whose point lies within a third of a cell from (x, y), or -1. */
    private int cellAt(float x, float y) {
        // With 100 px cells a touch must fall within about 33 px of a dot's centre; distances are
        // compared squared to avoid a square root.
        float r = cellSize() / 3f;
        for (int i = 0; i < 9; ++i) {
            float dx = x - centerX(i), dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r)
                return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a press clears the old path and then falls through to MOVE, so the dot
                // under the first touch is recorded too.
                path.clear();
            case MotionEvent.ACTION_MOVE: {
                int cell = cellAt(touchX, touchY);
                // Only cells hit by a reported touch point are added, so a fast swipe can pass
                // between points and skip a dot; revisiting a dot adds nothing.
                if (cell >= 0 && !path.contains(cell))
                    path.add(cell);
                break;
            }
            case MotionEvent.ACTION_UP:
                // A lift with no dot touched calls neither listener method.
                if (listener != null && !path.isEmpty()) {
                    int[] password = new int[path.size()];
                    for (int i = 0; i != password.length; ++i)
                        password[i] = path.get(i);
                    listener.onSubmitPassword(password);
                }
                path.clear();
                break;
            case MotionEvent.ACTION_CANCEL:
                path.clear();
                if (listener != null)
                    listener.onCancelInput();
                break;
        }
        // Repainting on every event keeps the trailing line under the finger.
        invalidate();
        // Claiming the gesture keeps MOVE and UP events coming after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dots have half the hit radius: 100 px cells give 16.7 px dots and a 33 px hit zone.
        float r = cellSize() / 6f;
        for (int i = 0; i < 9; ++i) {
            paint.setColor(path.contains(i) ? Color.rgb(0x3d, 0xb6, 0xf2) : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), r, paint);
        }
        paint.setColor(Color.rgb(0x3d, 0xb6, 0xf2));
        paint.setStrokeWidth(r / 3f);
        // Joins each pair of consecutive cells in the path.
        for (int i = 1; i < path.size(); ++i)
            canvas.drawLine(centerX(path.get(i - 1)), centerY(path.get(i - 1)), centerX(path.get(i)), centerY(path.get(i)), paint);
        // After UP or CANCEL the path is empty, so only the dots are drawn.
        if (!path.isEmpty())
            canvas.drawLine(centerX(path.get(path.size() - 1)), centerY(path.get(path.size() - 1)), touchX, touchY, paint);
    }
}
