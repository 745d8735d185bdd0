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
 * A 3x3 grid of points on which a pattern is drawn with one finger. The points are numbered 0 to 8
 * row by row, so each fits in one digit; lifting the finger submits the points passed in order.
 */
public class GestureLockView extends View {

    public interface LockViewListener {
        void onSubmitPassword(int[] password);

        void onCancelInput();
    }

    private static final int kSide = 3;

    private LockViewListener listener;
    private final ArrayList<Integer> points = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX, touchY;

    public GestureLockView(Context context) {
        super(context);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureLockView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setLockViewListener(LockViewListener l) {
        listener = l;
    }

    private float cellW() {
        return getWidth() / (float) kSide;
    }

    private float cellH() {
        return getHeight() / (float) kSide;
    }

    /**
     * The point whose circle (a third of the cell) holds (x, y), or -1.
     */
    private int pointAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        int col = (int) (x / cellW());
        int row = (int) (y / cellH());
        if (col < 0 || col >= kSide || row < 0 || row >= kSide) {
            return -1;
        }
        float cx = (col + 0.5f) * cellW();
        float cy = (row + 0.5f) * cellH();
        float r = Math.min(cellW(), cellH()) / 3;
        if ((x - cx) * (x - cx) + (y - cy) * (y - cy) > r * r) {
            return -1;
        }
        return row * kSide + col;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                addPoint(pointAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_MOVE:
                for (int h = 0; h < event.getHistorySize(); ++h) {
                    addPoint(pointAt(event.getHistoricalX(h), event.getHistoricalY(h)));
                }
                addPoint(pointAt(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                addPoint(pointAt(touchX, touchY));
                submit();
                break;
            case MotionEvent.ACTION_CANCEL:
                points.clear();
                if (listener != null) {
                    listener.onCancelInput();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(int p) {
        if (p >= 0 && !points.contains(p)) {
            points.add(p);
        }
    }

    private void submit() {
        int[] password = new int[points.size()];
        for (int i = 0; i != password.length; ++i) {
            password[i] = points.get(i);
        }
        points.clear();
        if (listener != null) {
            if (password.length == 0) {
                listener.onCancelInput();
            } else {
                listener.onSubmitPassword(password);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = Math.min(cellW(), cellH()) / 3;
        for (int i = 0; i != kSide * kSide; ++i) {
            float cx = (i % kSide + 0.5f) * cellW();
            float cy = (i / kSide + 0.5f) * cellH();
            paint.setStyle(points.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(points.contains(i) ? Color.rgb(0x3c, 0xa0, 0xe6) : Color.GRAY);
            canvas.drawCircle(cx, cy, r, paint);
        }
        paint.setColor(Color.rgb(0x3c, 0xa0, 0xe6));
        paint.setStrokeWidth(6);
        for (int i = 1; i < points.size(); ++i) {
            int a = points.get(i - 1), b = points.get(i);
            canvas.drawLine((a % kSide + 0.5f) * cellW(), (a / kSide + 0.5f) * cellH(),
                    (b % kSide + 0.5f) * cellW(), (b / kSide + 0.5f) * cellH(), paint);
        }
    }
}
