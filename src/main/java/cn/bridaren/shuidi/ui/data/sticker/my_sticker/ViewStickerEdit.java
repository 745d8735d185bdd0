/*
 * Lets the user place a head image inside a sticker template's frame, then renders the result at
 * the template's own pixel size. setTemplateBmp fits the template into the measured view, derives
 * the sticker's unscaled size and starting center from the fill info, and resets scale and
 * rotation. onDraw, drawHead and drawControls share one transform: translate to the center, scale,
 * then rotate, so the head, its dotted box and its three handles all turn together. onTouchEvent
 * maps each touch back through the current rotation, picks move, rotate or scale on ACTION_DOWN,
 * and updates centerX, centerY, rotation or scale on ACTION_MOVE. render replays the head and
 * template drawing into an offscreen bitmap, so it needs setTemplateBmp to have run first.
 */
package cn.bridaren.shuidi.ui.data.sticker.my_sticker;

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

import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplate;

public class ViewStickerEdit extends View implements ViewClearable {

    public ViewStickerEdit(Context context) {
        super(context);
        initResources();
    }

    public ViewStickerEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public ViewStickerEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Draws the head centered on the canvas origin in unscaled sticker units, so the caller must
     * already have applied the center, scale and rotation. headSrcRect covers the whole head
     * bitmap, as set in setTemplateBmp.
     */
    private void drawHead(Canvas canvas) {
        headDstRect.left = -stickerWidth / 2;
        headDstRect.top = -stickerHeight / 2;
        headDstRect.right = stickerWidth / 2;
        headDstRect.bottom = stickerHeight / 2;
        canvas.drawBitmap(headBitmap, headSrcRect, headDstRect, paint);
    }

    /**
     * Runs in the same transformed space as drawHead. The dotted image is stretched over the
     * sticker bounds, and the handles are placed on its corners.
     */
    private void drawControls(Canvas canvas) {
        //draw box
        dottedSrcRect.left = 0;
        dottedSrcRect.right = dottedLine.getWidth();
        dottedSrcRect.top = 0;
        dottedSrcRect.bottom = dottedLine.getHeight();
        dottedDstRect.left = -stickerWidth / 2;
        dottedDstRect.right = stickerWidth / 2;
        dottedDstRect.top = -stickerHeight / 2;
        dottedDstRect.bottom = stickerHeight / 2;
        canvas.drawBitmap(dottedLine, dottedSrcRect, dottedDstRect, paint);

        // Dividing by scale cancels the canvas scale, so handles keep a fixed on-screen size. For
        // example, handleSize 60 at scale 2 gives 30 units, which the canvas draws as 60 px.
        float dynamicHandleSize = handleSize / scale;
        float dynamicHandleHalfSize = dynamicHandleSize / 2;
        //draw scale
        dottedSrcRect.left = 0;
        dottedSrcRect.right = scaleHandle.getWidth();
        dottedSrcRect.top = 0;
        dottedSrcRect.bottom = scaleHandle.getHeight();
        dottedDstRect.left = -stickerWidth / 2 - handleHalfSize;
        dottedDstRect.right = dottedDstRect.left + dynamicHandleSize;
        dottedDstRect.top = -stickerHeight / 2 - dynamicHandleHalfSize;
        dottedDstRect.bottom = dottedDstRect.top + dynamicHandleSize;
        // The scale handle sits on the top-left corner and moves by +compensationUnrotate on both
        // axes. The rotate handle sits on the bottom-right corner and moves the same amount the
        // other way, so both move inward. The cast truncates toward zero.
        int compensationUnrotate = (int) (handleCompensation * scale);
        dottedDstRect.offset(compensationUnrotate, compensationUnrotate);
        canvas.drawBitmap(scaleHandle, dottedSrcRect, dottedDstRect, paint);

        //draw rotate
        dottedSrcRect.left = 0;
        dottedSrcRect.right = rotateHandle.getWidth();
        dottedSrcRect.top = 0;
        dottedSrcRect.bottom = rotateHandle.getHeight();
        dottedDstRect.left = stickerWidth / 2 - dynamicHandleHalfSize;
        dottedDstRect.right = dottedDstRect.left + dynamicHandleSize;
        dottedDstRect.top = stickerHeight / 2 - dynamicHandleHalfSize;
        dottedDstRect.bottom = dottedDstRect.top + dynamicHandleSize;
        dottedDstRect.offset(-compensationUnrotate, -compensationUnrotate);
        canvas.drawBitmap(rotateHandle, dottedSrcRect, dottedDstRect, paint);

        //draw move
        dottedSrcRect.left = 0;
        dottedSrcRect.right = moveHandle.getWidth();
        dottedSrcRect.top = 0;
        dottedSrcRect.bottom = moveHandle.getHeight();
        // The move handle sits inside the bottom-left corner, inset by handleMargin sticker units,
        // rather than centered on the corner.
        dottedDstRect.left = -stickerWidth / 2 + handleMargin;
        dottedDstRect.right = dottedDstRect.left + dynamicHandleSize;
        dottedDstRect.top = stickerHeight / 2 - dynamicHandleSize - handleMargin;
        dottedDstRect.bottom = dottedDstRect.top + dynamicHandleSize;
        canvas.drawBitmap(moveHandle, dottedSrcRect, dottedDstRect, paint);
    }

    /**
     * Called from every constructor. It allocates the reusable rects, loads the three handle
     * bitmaps and the dotted frame, and reads the handle dimensions, so drawing does not allocate
     * these on each frame.
     */
    private void initResources() {
        templateSrcRect = new Rect();
        templateDstRect = new RectF();
        headSrcRect = new Rect();
        headDstRect = new RectF();
        dottedSrcRect = new Rect();
        dottedDstRect = new RectF();
        templateArea = new RectF();

        handleSize = getResources().getDimensionPixelSize(R.dimen.operation_image_width_height);
        handleHalfSize = handleSize / 2;
        scaleHandle = BitmapFactory.decodeResource(getResources(), R.drawable.image_contral_scale);
        rotateHandle = BitmapFactory.decodeResource(getResources(), R.drawable.image_contral_rotation);
        moveHandle = BitmapFactory.decodeResource(getResources(), R.drawable.image_contral_move);
        dottedLine = BitmapFactory.decodeResource(getResources(), R.drawable.dotted_line_2x);
        // Halves the dimension, rounding up for odd values: 7 gives (7 + 1) / 2 = 4, and 8 also
        // gives 4.
        handleCompensation = (getResources().getDimensionPixelSize(R.dimen.sticker_control_compensation) + 1) / 2;
        handleMargin = getResources().getDimensionPixelSize(R.dimen.sticker_controll_move_margin);

        touchState = TouchState.kNone;

        rotationMatrix = new Matrix();
    }

    /**
     * Returns early if scaleHandle is already gone, so repeated calls do nothing. Otherwise it
     * drops the references to the handle and frame bitmaps.
     */
    @Override
    public void clear() {
        if (scaleHandle == null || scaleHandle.isRecycled()) {
            return;
        }
        if (moveHandle != null && !moveHandle.isRecycled()) {
            moveHandle = null;
        }
        if (rotateHandle != null && !rotateHandle.isRecycled()) {
            rotateHandle = null;
        }
        if (dottedLine != null && !dottedLine.isRecycled()) {
            dottedLine = null;
        }
        scaleHandle = null;
    }

    /**
     * Output is the template's pixel size in RGB_565, which has no alpha channel. The canvas is
     * scaled by the template's pixel width over its displayed width so view coordinates map to
     * template pixels. For example, a 1200 px template shown 600 wide gives a factor of 2. The
     * translate then moves templateArea's corner to the bitmap origin.
     */
    public Bitmap render() {
        Bitmap border = templateBitmap;
        Bitmap res = Bitmap.createBitmap(border.getWidth(), border.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(res);

        float scaleCanvas = 1.0f * templateBitmap.getWidth() / templateDstRect.width();
        canvas.scale(scaleCanvas, scaleCanvas);
        canvas.translate(-templateArea.left, -templateArea.top);
        // The save sits after the template-space transform, so the restore below returns to it,
        // not to an identity canvas.
        canvas.save();

        canvas.translate(centerX, centerY);
        canvas.scale(scale, scale);
        canvas.rotate(rotation);
        // Same transform and the same head-then-template order as onDraw, so the template frame
        // covers the head in the output as it does on screen.
        drawHead(canvas);
        canvas.restore();

        // Cancels the earlier offset, leaving only the scale. templateDstRect, which starts at
        // 0,0, then fills the whole output bitmap.
        canvas.translate(templateArea.left, templateArea.top);
        canvas.drawBitmap(templateBitmap, templateSrcRect, templateDstRect, paint);
        Log.e("stick", "res w:" + res.getWidth() + ", h:" + res.getHeight());
        return res;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setTemplateBmp supplies the bitmaps. The paint is created lazily
        // on the first real draw.
        if (templateBitmap == null) {
            return;
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        //draw head
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.scale(scale, scale);
        canvas.rotate(rotation);
        drawHead(canvas);
        canvas.restore();

        //draw template
        canvas.translate(templateArea.left, templateArea.top);
        canvas.drawBitmap(templateBitmap, templateSrcRect, templateDstRect, paint);

        //draw operation controls
        canvas.translate(-templateArea.left, -templateArea.top);
        canvas.translate(centerX, centerY);
        canvas.scale(scale, scale);
        canvas.rotate(rotation);
        drawControls(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Hit tests run in un-rotated coordinates. Rotating the touch by -rotation around the center
     * lets the handle regions be axis-aligned squares on the corners of the scaled sticker box.
     * That box is enlarged by half a padded handle on each side.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Rebuilt on every event because rotation and the center can change between events.
        rotationMatrix.reset();
        rotationMatrix.postRotate(-rotation, centerX, centerY);
        if (touchDown == null) {
            touchDown = new PointF();
            moveOrigin = new PointF();
            mappedTouch = new float[2];
        }

        // The padded handle square in screen pixels. With handleSize 40, scale 1 and touchPadding
        // 40, scaledSize is 120, so each corner region is 120 px square and the box reaches 60 px
        // past the sticker edges.
        float scaledSize = handleSize * scale + touchPadding * 2;
        float scaledSizeHalf = scaledSize / 2;
        float left = centerX - stickerWidth / 2 * scale - scaledSizeHalf;
        float top = centerY - stickerHeight / 2 * scale - scaledSizeHalf;
        float right = left + stickerWidth * scale + scaledSize;
        float bottom = top + stickerHeight * scale + scaledSize;

        float tx = event.getX();
        float ty = event.getY();
        mappedTouch[0] = tx;
        mappedTouch[1] = ty;
        rotationMatrix.mapPoints(mappedTouch);
        tx = mappedTouch[0];
        ty = mappedTouch[1];

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A down outside the enlarged box returns false, so the view does not take the
                // gesture and Android sends it no further events from that gesture.
                if (tx < left || tx > right ||
                        ty < top || ty > bottom) {
                    return result;
                }
                // Only the top-left region picks scale and only the bottom-right region picks
                // rotate. Any other point in the box, including the other two corners, falls
                // through to move.
                if (tx < left + scaledSize) {
                    if (ty < top + scaledSize) {
                        touchState = TouchState.kScale;
                    }
                } else if (tx > right - scaledSize) {
                    if (ty > bottom - scaledSize) {
                        touchState = TouchState.kRotate;
                    }
                }
                // Raw, unmapped coordinates are stored because move applies raw screen deltas to
                // the center.
                touchDown.x = event.getX();
                touchDown.y = event.getY();
                // touchState is kNone here unless a corner was just chosen, since ACTION_UP and
                // ACTION_CANCEL reset it.
                if (touchState == TouchState.kNone) {
                    touchState = TouchState.kMove;
                    moveOrigin.x = centerX;
                    moveOrigin.y = centerY;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (touchState == TouchState.kMove) {
                    centerX = event.getX() - touchDown.x + moveOrigin.x;
                    centerY = event.getY() - touchDown.y + moveOrigin.y;
                } else if (touchState == TouchState.kRotate) {
                    // A finger exactly on the vertical through the center would make the slope
                    // divide by zero, so fixed angles are used there.
                    if (event.getX() == centerX) {
                        if (event.getY() > centerY) {
                            rotation = -45;
                            Log.e("stick", "-45");
                        } else {
                            Log.e("stick", "135");
                            rotation = 135;
                        }
                    } else {
                        // atan only covers -90 to 90 degrees, so 180 is added when the finger is
                        // left of the center. Subtracting 45 makes the bottom-right handle
                        // direction read as 0. For example, a finger at (cx - 10, cy + 10) gives
                        // -45 + 180 - 45 = 90. The modulo keeps the value within -360 to 360.
                        rotation = (float) (Math.atan((event.getY() - centerY) / (event.getX() - centerX)) / Math.PI * 180);
                        if (event.getX() < centerX) {
                            rotation += 180;
                        }
                        rotation -= 45;
                        rotation %= 360;
                    }
                } else if (touchState == TouchState.kScale) {
                    // Uses un-rotated coordinates. The larger axis distance, the horizontal one
                    // converted to height units, is taken as the half-extent. For example, r = 150
                    // with stickerHeight 100 gives scale 3.
                    float dx = Math.abs(centerX - tx);
                    float dy = Math.abs(centerY - ty);
                    float r;
                    if (dx * stickerHeight / stickerWidth > dy) {
                        r = dx * stickerHeight / stickerWidth;
                    } else {
                        r = dy;
                    }
                    float oldScale = scale;
                    scale = 2 * r / stickerHeight;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
            // Ending or cancelling a gesture returns to kNone, so the next down chooses its mode
            // again.
            case MotionEvent.ACTION_UP:
                touchState = TouchState.kNone;
                break;
        }

        // Every event that gets past the down hit test redraws and is reported as consumed.
        invalidate();
        result = true;
        return result;
    }

    /**
     * Reads the measured size, so it must run after layout. If the view is wider than the
     * template's ratio, the template fills the height and is centered horizontally. Otherwise it
     * fills the width and stays top-aligned. For example, a 1000x800 view with a square template
     * gives an 800-wide area spanning x 100 to 900.
     */
    public void setTemplateBmp(Bitmap templateBitmap, Bitmap headBitmap, StickerTemplate.FillInfo templateItem) {
        this.templateBitmap = templateBitmap;
        this.headBitmap = headBitmap;
        templateSrcRect.left = 0;
        templateSrcRect.top = 0;
        templateSrcRect.right = templateBitmap.getWidth();
        templateSrcRect.bottom = templateBitmap.getHeight();
        headSrcRect.left = 0;
        headSrcRect.top = 0;
        headSrcRect.right = headBitmap.getWidth();
        headSrcRect.bottom = headBitmap.getHeight();

        float templateRatio = 1.0f * templateBitmap.getWidth() / templateBitmap.getHeight();

        final int VW = getMeasuredWidth();
        final int VH = getMeasuredHeight();
        templateArea.left = 0;
        templateArea.top = 0;
        templateDstRect.left = 0;
        templateDstRect.top = 0;
        if (1.0d * VW / VH > templateRatio) {
            templateDstRect.right = templateRatio * VH;
            templateArea.bottom = VH;
            templateDstRect.bottom = VH;
            templateArea.left = (VW - templateDstRect.right) / 2;
            templateArea.right = templateArea.left + templateDstRect.right;
        } else {
            templateArea.right = VW;
            templateDstRect.right = VW;
            templateArea.bottom = VW / templateRatio;
            templateDstRect.bottom = templateArea.bottom;
        }
        // With fillWidthRadio 0.4 and an 800 px area, the sticker is 320 wide. A 400x300 head then
        // makes it 240 tall, keeping the head's aspect ratio.
        stickerWidth = templateItem.fillWidthRadio * templateArea.width();
        stickerHeight = stickerWidth * 1.0f * headBitmap.getHeight() / headBitmap.getWidth();
        Log.e("stick", "template w:" + templateBitmap.getWidth() + ",h:" + templateBitmap.getHeight());
        Log.e("stick", "head bmp w:" + headBitmap.getWidth() + ",h:" + headBitmap.getHeight());

        // These are in view coordinates, placed from templateArea's ratios plus its left offset.
        centerX = templateArea.left + templateItem.fillRadioX * templateArea.width();
        centerY = templateItem.fillRadioY * templateArea.height();
        // Each new template or head resets the user's scale and rotation.
        scale = 1;
        rotation = 0;
        invalidate();
    }

    //当前view内所显示模板的图片
    private Bitmap templateBitmap;
    //用户选择的头像图片
    private Bitmap headBitmap;

    private Paint paint;
    private Rect templateSrcRect;
    private RectF templateDstRect;
    private Rect headSrcRect;
    private RectF headDstRect;

    private Bitmap scaleHandle;
    private Bitmap rotateHandle;
    private Bitmap moveHandle;
    private Bitmap dottedLine;
    private Rect dottedSrcRect;
    private RectF dottedDstRect;
    /**
     * On-screen handle size in pixels, from a dimension resource. drawControls divides it by scale
     * to keep it constant.
     */
    private float handleSize;
    private float handleHalfSize;
    /**
     * Extra touch slop in screen pixels, added across each handle's hit square. It does not change
     * with scale.
     */
    private float touchPadding = 40;
    private int handleCompensation;

    private int handleMargin;

    private RectF templateArea;

    /**
     * The sticker center in view coordinates, moved by drag gestures.
     */
    private float centerX;
    private float centerY;
    /**
     * Multiplier applied to stickerWidth and stickerHeight. It is set to 1 by setTemplateBmp and
     * changed by scale gestures.
     */
    private float scale;

    /**
     * kNone between gestures. The other states are chosen on ACTION_DOWN and held until ACTION_UP
     * or ACTION_CANCEL.
     */
    enum TouchState {
        kNone,
        kMove,
        kRotate,
        kScale,
    }

    private TouchState touchState;
    //手势动作之初按下时的坐标
    private PointF touchDown;
    //手势动作之初旧的贴纸的坐标
    private PointF moveOrigin;
    private float[] mappedTouch;

    /**
     * Degrees passed to Canvas.rotate, where positive is clockwise on screen.
     */
    private float rotation;
    /**
     * Sticker size in view pixels at scale 1, taken from the template slot width and the head's
     * aspect ratio.
     */
    private float stickerWidth;
    private float stickerHeight;
    private Matrix rotationMatrix;
}
