/*
 * Shows a head bitmap as a sticker underneath a template bitmap, lets the user drag, rotate and
 * resize it with one finger, and renders the result at the template's own pixel size.
 * setTemplateBmp must run first. It fits the template into the measured view and places the head
 * from the Fill fractions; until then onDraw draws nothing and bmpOutput returns null.
 * onTouchEvent updates the shared centre x/y, scale and degree. onDraw and bmpOutput both draw the
 * head through drawHead with the same translate, scale, rotate order, and drawControl adds handles
 * under that transform so they turn with the head.
 */
package cn.bridaren.shuidi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.entity.template.Fill;

public class ViewStickerEdit extends View implements ViewClearable {
    static final String kTag = "stick";

    private Bitmap templateBmp, headBmp;
    private Fill fillInfo;
    private Paint paint;
    private Rect templateSrcRect, headSrcRect, otherSrcRect;
    private RectF templateDestRect, headDestRect, otherDestRect, drawRect;
    private Bitmap imgScale, imgMove, imgRotate, imgControllBg;
    private int sticker_control_compensation, moveMargin;
    /**
     * x and y are the head centre in view coordinates, scale multiplies headW/headH, and degree is
     * the canvas rotation in degrees.
     */
    private float x, y, scale, degree, otherSize, otherSize_2, headW, headH;
    /**
     * Extra pixels added on each side of a handle square when hit-testing touches.
     */
    private final float touchFeed = 40;

    enum TouchState {
        kNone, kMove, kRotate, kScale
    }

    private TouchState touchState;
    private PointF touchStartPoint, moveStartPoint;
    private Matrix matrix;

    public ViewStickerEdit(Context context) {
        super(context);
        init();
    }

    public ViewStickerEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewStickerEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        templateSrcRect = new Rect();
        templateDestRect = new RectF();
        headSrcRect = new Rect();
        headDestRect = new RectF();
        otherSrcRect = new Rect();
        otherDestRect = new RectF();
        drawRect = new RectF();

        otherSize = getResources().getDimensionPixelSize(R.dimen.operation_image_width_height);
        otherSize_2 = otherSize / 2;
        imgScale = BitmapFactory.decodeResource(getResources(), R.mipmap.image_contral_scale);
        imgRotate = BitmapFactory.decodeResource(getResources(), R.mipmap.image_contral_rotation);
        imgMove = BitmapFactory.decodeResource(getResources(), R.mipmap.image_contral_move);
        imgControllBg = BitmapFactory.decodeResource(getResources(), R.mipmap.dotted_line_2x);

        // Half the dimension rounded up, e.g. 5 gives 3; drawControl scales it to pull the scale
        // and rotate handles inward.
        sticker_control_compensation = (getResources().getDimensionPixelSize(R.dimen.sticker_control_compensation) + 1) / 2;
        moveMargin = getResources().getDimensionPixelSize(R.dimen.sticker_controll_move_margin);

        touchState = TouchState.kNone;
        matrix = new Matrix();
    }

    public void setTemplateBmp(Bitmap templateBmp, Bitmap headBmp, Fill fill) {
        this.templateBmp = templateBmp;
        this.headBmp = headBmp;
        this.templateSrcRect.left = 0;
        this.templateSrcRect.top = 0;
        this.templateSrcRect.right = templateBmp.getWidth();
        this.templateSrcRect.bottom = templateBmp.getHeight();
        headSrcRect.left = 0;
        headSrcRect.top = 0;
        headSrcRect.right = headBmp.getWidth();
        headSrcRect.bottom = headBmp.getHeight();

        // Template aspect ratio (width over height).
        float bmpWh = templateBmp.getWidth() * 1.f / templateBmp.getHeight();
        int w, h;
        // Measured size is read here, so this must run after measurement; with a zero size
        // drawRect collapses to an empty rect.
        w = getMeasuredWidth();
        h = getMeasuredHeight();

        drawRect.left = 0;
        drawRect.top = 0;
        templateDestRect.left = 0;
        templateDestRect.top = 0;
        // Fit by aspect: a 1920x1080 view with a square template takes this branch, giving 1080
        // wide with left (1920-1080)/2 = 420.
        if ((float) w / h > bmpWh) {
            templateDestRect.right = h * bmpWh;
            //noinspection SuspiciousNameCombination
            drawRect.bottom = h;
            //noinspection SuspiciousNameCombination
            templateDestRect.bottom = h;

            drawRect.left = (w - templateDestRect.right) / 2;
            drawRect.right = drawRect.left + templateDestRect.right;
        } else {
            // Width fits: a 1080x1920 view with a square template gets 1080x1080, aligned to the
            // top, not centred vertically.
            drawRect.right = w;
            templateDestRect.right = w;

            //noinspection SuspiciousNameCombination
            drawRect.bottom = w / bmpWh;
            //noinspection SuspiciousNameCombination
            templateDestRect.bottom = drawRect.bottom;
        }

        // Head width is a fraction of the displayed template width, and its height keeps the head
        // bitmap's aspect: f_w 0.5 of 1080 gives 540, and a 300x400 head then gets 720.
        headW = fill.getF_w() * drawRect.width();
        headH = headW * 1.f * headBmp.getHeight() / headBmp.getWidth();

        Log.e("stick", "template w:" + templateBmp.getWidth() + ",h:" + templateBmp.getHeight());
        Log.e("stick", "head bmp w:" + headBmp.getWidth() + ",h:" + headBmp.getHeight());

        // The centre is kept in view coordinates, so the drawRect offset is added.
        x = drawRect.left + fill.getF_x() * drawRect.width();
        y = drawRect.top + fill.getF_y() * drawRect.height();
        scale = 1;
        degree = 0;

        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Rotating the touch back by -degree about the centre puts it in the head's unrotated
        // frame, so the hit box below can stay axis-aligned.
        matrix.reset();
        matrix.postRotate(-degree, x, y);

        if (touchStartPoint == null) {
            touchStartPoint = new PointF();
            moveStartPoint = new PointF();
            pt2d = new float[2];
        }
        // Hit box is the scaled head grown by half a handle square plus touchFeed on each side:
        // otherSize 60 at scale 1 gives 140, so 70 beyond each edge.
        float cOtherSize = otherSize * scale + touchFeed * 2;
        float cOtherSize_2 = cOtherSize / 2;
        float left, right, top, bottom;
        left = x - headW / 2 * scale - cOtherSize_2;
        top = y - headH / 2 * scale - cOtherSize_2;
        right = left + headW * scale + cOtherSize;
        bottom = top + headH * scale + cOtherSize;

        float px, py;
        px = event.getX();
        py = event.getY();
        pt2d[0] = px;
        pt2d[1] = py;
        float px2, py2;
        // Raw screen coordinates are kept, because move and rotate work in screen space.
        px2 = px;
        py2 = py;
        matrix.mapPoints(pt2d);
        px = pt2d[0];
        py = pt2d[1];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Returning false on DOWN outside the box means this view gets no further events
                // for that gesture.
                if (px < left || px > right || py < top || py > bottom) {
                    return false;
                }
                // Top-left corner square starts scaling and bottom-right starts rotating; every
                // other spot, other corners included, falls through to move.
                if (px < left + cOtherSize) {
                    if (py < top + cOtherSize)
                        touchState = TouchState.kScale;
                } else if (px > right - cOtherSize) {
                    if (py > bottom - cOtherSize) touchState = TouchState.kRotate;
                }
                touchStartPoint.x = px2;
                touchStartPoint.y = py2;
                if (touchState == TouchState.kNone) {
                    touchState = TouchState.kMove;
                    // Start centre is recorded so the finger's displacement can be added to it.
                    moveStartPoint.x = x;
                    moveStartPoint.y = y;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchState == TouchState.kMove) {
                    x = px2 - touchStartPoint.x + moveStartPoint.x;
                    y = py2 - touchStartPoint.y + moveStartPoint.y;
                } else if (touchState == TouchState.kRotate) {
                    // A finger straight above or below the centre would divide by zero in atan, so
                    // fixed angles are used.
                    if (px2 == x) {
                        if (py2 > y) {
                            degree = -45;
                            Log.e("stick", "-45");
                        } else {
                            Log.e("stick", "135");
                            degree = 135;
                        }
                    } else {
                        // atan covers only -90..90, so 180 is added on the left half; 45 is
                        // subtracted because the rotate handle sits on the bottom-right diagonal.
                        // A finger straight right gives 0 - 45 = -45.
                        float cDegree = (float) (Math.atan((py2 - y) / (px2 - x)) / Math.PI * 180);
                        if (px2 < x) cDegree += 180;
                        degree = cDegree - 45;
                        // Java's remainder keeps the sign of the dividend, so degree stays within
                        // -360..360.
                        degree %= 360;
                    }
                } else if (touchState == TouchState.kScale) {
                    float dx, dy, dd;
                    // The rotated-frame point measures distance along the head's own axes, and the
                    // larger axis distance is doubled over headH: headH 200 and a finger 150 away
                    // give scale 1.5.
                    dx = Math.abs(x - px);
                    dy = Math.abs(y - py);
                    dd = dx > dy ? dx : dy;
                    float oldScale = scale;
                    scale = 2 * dd / headH;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resetting here matters because DOWN picks move only when the state is still
                // kNone.
                touchState = TouchState.kNone;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void printRect(String txt, Rect rect) {
        Log.e("stick", txt + " l:" + rect.left + ",t:" + rect.top + ", r:" + rect.right + ", b:" + rect.bottom);
    }

    private void printRect(String txt, RectF rect) {
        Log.e("stick", txt + " l:" + rect.left + ",t:" + rect.top + ", r:" + rect.right + ", b:" + rect.bottom);
    }

    public Bitmap bmpOutput() {
        if (templateBmp == null) return null;

        // Output uses the template's native pixel size; RGB_565 has no alpha channel.
        Bitmap drawBmp = Bitmap.createBitmap(templateBmp.getWidth(), templateBmp.getHeight(), Bitmap.Config.RGB_565);
        Canvas c = new Canvas(drawBmp);
        // View-to-bitmap factor: a 1000-pixel template shown 500 wide gives 2, which is uniform
        // because the destination keeps the aspect.
        float bgScale = templateBmp.getWidth() * 1.f / templateDestRect.width();
        c.scale(bgScale, bgScale);
        // drawRect's top-left becomes the bitmap origin, so the head centre at view x,y lands on
        // the matching pixel.
        c.translate(-drawRect.left, -drawRect.top);
        c.save();
        c.translate(x, y);
        c.scale(scale, scale);
        c.rotate(degree);
        drawHead(c);
        c.restore();
        // Cancels the earlier offset, so templateDestRect, which starts at 0, covers the whole
        // output; handles are not drawn here.
        c.translate(drawRect.left, drawRect.top);
        c.drawBitmap(templateBmp, templateSrcRect, templateDestRect, paint);

        Log.e("stick", "res w:" + drawBmp.getWidth() + ", h:" + drawBmp.getHeight());
        return drawBmp;
    }

    @Override
    public void clear() {
        // Drops the references to the four handle bitmaps without recycling them, and only while
        // imgScale is set and not recycled.
        if (imgScale != null && !imgScale.isRecycled()) {
            if (imgMove != null && !imgMove.isRecycled()) imgMove = null;
            if (imgRotate != null && !imgRotate.isRecycled()) imgRotate = null;
            if (imgControllBg != null && !imgControllBg.isRecycled()) imgControllBg = null;
            imgScale = null;
        }
    }

    /**
     * Scratch array for matrix.mapPoints, created on the first touch.
     */
    private float[] pt2d;

    @Override
    protected void onDraw(Canvas canvas) {
        if (templateBmp == null) return;
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        // Head goes first so the template is drawn over it.
        canvas.save();
        canvas.translate(x, y);
        canvas.scale(scale, scale);
        canvas.rotate(degree);
        drawHead(canvas);
        canvas.restore();

        // Template is placed at the fitted offset; its dest rect itself starts at 0.
        canvas.translate(drawRect.left, drawRect.top);
        canvas.drawBitmap(templateBmp, templateSrcRect, templateDestRect, paint);

        // This transform is not undone. It takes the drawRect offset back out, so the handles sit
        // on the head.
        canvas.translate(x - drawRect.left, y - drawRect.top);
        canvas.scale(scale, scale);
        canvas.rotate(degree);
        drawControl(canvas);
    }

    private void drawHead(Canvas c) {
        // Head is centred on the current origin, so the caller's translate puts its centre at x,y.
        headDestRect.left = -headW / 2;
        headDestRect.top = -headH / 2;
        headDestRect.right = headW / 2;
        headDestRect.bottom = headH / 2;
        c.drawBitmap(headBmp, headSrcRect, headDestRect, paint);
    }

    private void drawControl(Canvas c) {
        otherSrcRect.left = 0;
        otherSrcRect.right = imgControllBg.getWidth();
        otherSrcRect.top = 0;
        otherSrcRect.bottom = imgControllBg.getHeight();
        // Dotted frame is stretched over the head's unscaled bounds.
        otherDestRect.left = -headW / 2;
        otherDestRect.right = headW / 2;
        otherDestRect.top = -headH / 2;
        otherDestRect.bottom = headH / 2;
        c.drawBitmap(imgControllBg, otherSrcRect, otherDestRect, paint);

        // Handle size is divided by scale so the canvas scale brings it back to otherSize on
        // screen: 60 at scale 2 gives 30 units, which show as 60 pixels.
        float cOtherSize = otherSize / scale;
        float cOtherSize_2 = cOtherSize / 2;

        otherSrcRect.left = 0;
        otherSrcRect.right = imgScale.getWidth();
        otherSrcRect.top = 0;
        otherSrcRect.bottom = imgScale.getHeight();
        otherDestRect.left = -headW / 2 - otherSize_2;
        otherDestRect.right = otherDestRect.left + cOtherSize;
        otherDestRect.top = -headH / 2 - cOtherSize_2;
        otherDestRect.bottom = otherDestRect.top + cOtherSize;
        int offset;
        // Inset grows with scale; it moves the scale handle down-right and the rotate handle
        // up-left.
        offset = (int) (sticker_control_compensation * scale);
        otherDestRect.offset(offset, offset);
        c.drawBitmap(imgScale, otherSrcRect, otherDestRect, paint);

        otherSrcRect.left = 0;
        otherSrcRect.right = imgRotate.getWidth();
        otherSrcRect.top = 0;
        otherSrcRect.bottom = imgRotate.getHeight();
        otherDestRect.left = headW / 2 - cOtherSize_2;
        otherDestRect.right = otherDestRect.left + cOtherSize;
        otherDestRect.top = headH / 2 - cOtherSize_2;
        otherDestRect.bottom = otherDestRect.top + cOtherSize;
        otherDestRect.offset(-offset, -offset);
        c.drawBitmap(imgRotate, otherSrcRect, otherDestRect, paint);

        otherSrcRect.left = 0;
        otherSrcRect.right = imgMove.getWidth();
        otherSrcRect.top = 0;
        otherSrcRect.bottom = imgMove.getHeight();
        // Move handle sits inside the bottom-left corner, inset by moveMargin.
        otherDestRect.left = -headW / 2 + moveMargin;
        otherDestRect.right = otherDestRect.left + cOtherSize;
        otherDestRect.top = headH / 2 - cOtherSize - moveMargin;
        otherDestRect.bottom = otherDestRect.top + cOtherSize;
        c.drawBitmap(imgMove, otherSrcRect, otherDestRect, paint);
    }


}
