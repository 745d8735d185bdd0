/*
 * Renders one scene of an album template onto an Android Canvas, using one album frame's photos
 * and text, and keeps its own play clock through start, pause, stop and validate. The constructor
 * fixes the destination rectangle and the photo count, start loads the resource and photo bitmaps,
 * and drawScene is then called once per frame. While the in-animation lasts and a previous moment
 * exists, drawScene draws a transition between the two; otherwise it draws this scene at its
 * elapsed time. Drawing walks the element tree recursively, applying each element's position and
 * its finished and running animations to the shared canvas and paint before drawing a bitmap or
 * text. release recycles the bitmaps and resets element animation state, after which the moment
 * reports itself released.
 */
package cn.bridaren.shuidi.ui.data.player.templatePlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.cydevex.util.LogEx;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Element;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Scene;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.AAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.Anima;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.CommonProperty;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.RAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.SAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.TAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneMoment {
    private static final String kTag = "album";
    public IAlbumFrame albumFrame;
    protected SceneMoment frontMoment;
    private Scene scene;
    /**
     * Wall-clock start of playback in milliseconds, or -1 before start and after stop; hasStart
     * tests only this value.
     */
    private long beginTime = -1;
    /**
     * The lifetime that validate checks against. It includes the in-animation, so the transition
     * counts as part of this scene.
     */
    private long duration;
    private long progressTime;// 所谓的progressTime是屏幕中一旦出现图像，然后时间流动的时间。
    // 但是在加载好前后两场景后，会有一个入场动画时间，在屏幕中也会有画面，这画面就是progressTime中包括了dInAnimation，而此时,progressTime为负。
    private long progressTimeIncludeInAnima;
    /**
     * Time at which pause was called, or -1 while running; on resume beginTime is shifted forward
     * by the paused span so that span is not counted.
     */
    private long beginPause = -1;
    private Activity activity;
    private Paint paint = null;
    /**
     * Area every frame is drawn into: the canvas is clipped to it, and element positions, pivots
     * and rects are all offset from its left and top.
     */
    private Rect bgDestRecf;
    /**
     * Loaded resource bitmaps keyed by the ids of scene.rcList; elements look up their bitmap by
     * rcId.
     */
    private HashMap<Long, Bitmap> rcBitmaps = new HashMap<Long, Bitmap>();
    /**
     * Counts image draws within one frame so successive image elements take successive photos; it
     * is reset before each frame's tree walk.
     */
    private int framePhotoIndex = 0;
    /**
     * Number of photos this scene uses: scene.imageCount, capped at the number of photos the frame
     * actually has.
     */
    private int imgCount;
    private boolean isCoverScene = false;
    private List<Bitmap> imgBitmaps = new ArrayList<Bitmap>(3);
    /**
     * Pixel size of bgDestRecf, used to turn the template's fractional sizes and offsets into
     * pixels.
     */
    int destWidth;
    int destHeight;

    public SceneMoment(IAlbumFrame albumFrame, Scene scene, boolean isCoverScene, SceneMoment frontMoment,
                       Activity activity, Rect bgDestRecf) {
        super();

        this.progressTime = 0;
        this.progressTimeIncludeInAnima = 0;
        this.albumFrame = albumFrame;
        this.frontMoment = frontMoment;
        this.scene = scene;
        this.isCoverScene = isCoverScene;
        // For example, a scene duration of 5000 and an in-animation of 800 give a moment lifetime
        // of 5800 ms.
        this.duration = scene.duration + scene.getInAnimationDuration();
        this.activity = activity;
        this.bgDestRecf = bgDestRecf;
        paint = new Paint();
        // With no rectangle supplied, one is derived from the display; it must exist before the
        // width and height are read below.
        if (bgDestRecf == null) {
            calDstRecf();
        }
        destWidth = this.bgDestRecf.width();
        destHeight = this.bgDestRecf.height();
        LogEx.e("build scene photo count" + this.albumFrame.photos().size());
        // albumFrame must be non-null at construction, since photos() is called on it here and on
        // the line above.
        setImgCount();
    }

    /**
     * 计算要存储Scene图像的目标矩形，采用16:9
     */
    private void calDstRecf() {
        int widthPixels = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        int heightPixels = activity.getWindowManager().getDefaultDisplay()
                .getHeight();
        if (widthPixels > heightPixels) {
            swap(widthPixels, heightPixels);
        }
        int left;
        int top;
        int bgWidth;
        int bgHeight;
        // Compares per-unit sizes to see which side limits a 16:9 box. For example, 2000x900 gives
        // 125 > 100, so the height fills: bgHeight 900, bgWidth 900/9*16 = 1600, left
        // (2000-1600)/2 = 200.
        if (widthPixels / 16 > heightPixels / 9) {// 横向没有完全展开
            bgHeight = heightPixels;
            bgWidth = bgHeight / 9 * 16;
            left = (widthPixels - bgWidth) / 2;
            top = 0;
        } else {
            // Otherwise the width fills and the box is centred vertically. For example, 1080x1920
            // gives bgHeight 1080/16*9 = 603 and top (1920-603)/2 = 658; the integer division
            // truncates before multiplying.
            bgWidth = widthPixels;
            bgHeight = bgWidth / 16 * 9;
            top = (heightPixels - bgHeight) / 2;
            left = 0;
        }
        bgDestRecf = new Rect(left, top, left + bgWidth, top + bgHeight);
    }

    private void swap(int widthPixels, int hightPixels) {
    }

    public void start() {
        // The first start records the current time. A start after pause keeps the elapsed time:
        // begin 1000, pause 3000, resume 5000 gives beginTime 3000, so 2000 ms still count as
        // elapsed.
        if (-1 == beginTime) {
            beginTime = System.currentTimeMillis();
        } else if (beginPause != -1) {
            beginTime = System.currentTimeMillis() - (beginPause - beginTime);
            beginPause = -1;
        }
        // Bitmaps are loaded on each start call, not in the constructor, so a released moment can
        // be started again to reload them.
        if (albumFrame != null) {
            getBitmaps();
        }
    }

    private void setImgCount() {
        this.imgCount = this.scene.imageCount;
        // For example, imageCount 4 with only 2 frame photos gives imgCount 2.
        if (this.imgCount > this.albumFrame.photos().size()) {
            this.imgCount = this.albumFrame.photos().size();
        }
    }

    public boolean hasStart() {
        return (-1 != beginTime);
    }

    public void pause() {
        beginPause = System.currentTimeMillis();
    }

    public boolean isPauseed() {
        return (-1 != beginPause);
    }

    public void stop() {
        beginTime = -1;
        beginPause = -1;
    }

    public boolean validate() {
        boolean b;
        if (-1 == beginPause) {
            // While paused, elapsed time is measured up to the pause instant, so a paused moment
            // does not expire.
            b = ((System.currentTimeMillis() - beginTime) < duration);
        } else {
            b = ((beginPause - beginTime) < duration);
        }
        return b;
    }

    public boolean needPrepare() {
        return false;
    }

    public void prepare() {

    }

    public boolean isReleased() {
        // Also true before start has loaded anything, because both collections begin empty.
        return (0 == rcBitmaps.size()) && (0 == imgBitmaps.size());
    }

    public void release() {
        // Element state is reset first so a later replay starts without the finished animations or
        // alpha left over from this run.
        releaseEleProperty(scene.element);
        for (Bitmap b : rcBitmaps.values()) {
            if (b != null) {
                b.recycle();
            }
        }
        rcBitmaps.clear();
        for (Bitmap b : imgBitmaps) {
            if (b != null) {
                b.recycle();
            }
        }
        imgBitmaps.clear();
    }

    private void releaseEleProperty(Element element) {
        // clear the CommonProperty
        element.currentAlpha = element.commonProperty.alpha;
        element.clearBeforeAnimas();

        // clear the element's children
        for (Element ele : element.getChildren()) {
            releaseEleProperty(ele);
        }
    }

    private void getBitmaps() {
        for (Long id : scene.rcList.keySet()) {
            // Entries without a resource or path are skipped, so rcBitmaps has no bitmap for those
            // ids.
            if (scene.rcList.get(id) != null
                    && scene.rcList.get(id).path() != null) {
                Bitmap b = Util.loadImage(scene.rcList.get(id).path(), 640);
                rcBitmaps.put(id, b);
            }
        }
        // Cover scenes load no photos; drawText likewise skips cover scenes.
        if (!isCoverScene) {
            imgBitmaps.clear();
            // Only the first imgCount photos are loaded, in the frame's order.
            for (int i = 0; i < imgCount; ++i) {
                String path = albumFrame.photos().get(i);
                imgBitmaps.add(Util.loadImage(path, 640));
            }
        }
    }

    public void drawScene(Canvas canvas, SceneMoment lastMoment) {
        // clear the screen
        canvas.drawColor(Color.BLACK);
        // The clip also bounds the previous moment's sliding image during a transition.
        canvas.clipRect(this.bgDestRecf);
        // 设置progressTimeIncludeInAnima
        if (beginPause != -1) {// 则当beginPause不为-1的时候，检测到，则直接开始更改beginTime
            beginTime = System.currentTimeMillis() - (beginPause - beginTime);
            beginPause = -1;
        }
        progressTimeIncludeInAnima = System.currentTimeMillis() - beginTime;
        // Without a previous moment, the else branch runs even inside the in-animation window and
        // progressTime is negative. For example, an 800 ms in-animation at 300 ms elapsed gives
        // -500, so animations with a non-negative startOffset have not begun.
        if (progressTimeIncludeInAnima < scene.getInAnimationDuration()
                && (null != lastMoment)) {// 现在处于presentAnimation阶段
            drawInAnima(canvas, lastMoment);
        } else {
            // The previous moment's bitmaps are freed once the transition is over; the isReleased
            // check makes this happen once.
            releaseLastMoment(lastMoment);
            // 设置progressTime（从动画过度完毕后的progressTime）
            progressTime = progressTimeIncludeInAnima
                    - scene.getInAnimationDuration();
            // 根据progressTime所要进行的状态
            drawSceneInProgressTime(canvas);
        }
    }

    private void releaseLastMoment(SceneMoment lastMoment) {
        if (null != lastMoment && !(lastMoment.isReleased())) {
            lastMoment.release();
        }
    }

    private void drawInAnima(Canvas canvas, SceneMoment lastMoment) {

        // 按物理像素设置画布
        canvas.save();
        // The save/restore pairs keep the outgoing moment's offset from leaking into the incoming
        // one.
        setBeforeMomentCanvasProperty(canvas);
        // set the canvas
        lastMoment.drawStaticScene(canvas, lastMoment.duration - 1);
        canvas.restore();
        canvas.save();
        setInAnimaCanvasProperty(canvas);
        // Drawing at -1 shows the incoming scene before any animation with a non-negative
        // startOffset has started or finished.
        drawStaticScene(canvas, -1);
        canvas.restore();
    }

    private void setBeforeMomentCanvasProperty(Canvas canvas) {
        float translationX = 0;
        float translationY = 0;
        // Ratio runs from 0 to 1 over the in-animation. For example, topIn with offsetY 0.2 at
        // ratio 0.5 moves the outgoing scene down 0.4 of the height; fadeIn leaves it in place.
        float presentRatio = progressTimeIncludeInAnima * 1.0f
                / scene.getInAnimationDuration();
        if (scene.inAnim.equals(Scene.InAnimationType.topIn)) {
            translationX = 0f;
            translationY = (1f - scene.getInAnimationOffsetY()) * presentRatio;
        } else if (scene.inAnim.equals(Scene.InAnimationType.bottomIn)) {
            translationX = 0f;
            translationY = 0f - (1f - scene.getInAnimationOffsetY())
                    * presentRatio;
        } else if (scene.inAnim.equals(Scene.InAnimationType.leftIn)) {
            translationX = (1f - scene.getInAnimationOffsetX()) * presentRatio;
            translationY = 0;
        } else if (scene.inAnim.equals(Scene.InAnimationType.rightIn)) {
            translationX = 0f - (1f - scene.getInAnimationOffsetX())
                    * presentRatio;
            translationY = 0;
        }
        canvas.translate(destWidth * translationX, destHeight * translationY);
    }

    private void setInAnimaCanvasProperty(Canvas canvas) {
        float translationX = 0;
        float translationY = 0;
        float presentRatio = progressTimeIncludeInAnima * 1.0f
                / scene.getInAnimationDuration();
        if (scene.inAnim.equals(Scene.InAnimationType.topIn)) {

            translationX = 0f;
            // Moves from -(1-offset) to 0 as the ratio reaches 1. For offsetY 0.2 at ratio 0.25
            // this is -0.6, while the outgoing scene is at +0.2, so the two stay 0.8 of the height
            // apart.
            translationY = (1f - scene.getInAnimationOffsetY())
                    * (-1f + presentRatio);
        } else if (scene.inAnim.equals(Scene.InAnimationType.bottomIn)) {

            translationX = 0f;
            translationY = (1f - scene.getInAnimationOffsetY())
                    * (1f - presentRatio);
        } else if (scene.inAnim.equals(Scene.InAnimationType.leftIn)) {
            translationX = (1f - scene.getInAnimationOffsetX())
                    * (-1f + presentRatio);
            translationY = 0;
        } else if (scene.inAnim.equals(Scene.InAnimationType.rightIn)) {

            translationX = (1f - scene.getInAnimationOffsetX())
                    * (1f - presentRatio);
            translationY = 0;
        } else if (scene.inAnim.equals(Scene.InAnimationType.fadeIn)) {
            // just set the presentRatio to the alpha of the moment.
            float tempPaintAplha = presentRatio * 255;
            paint.setAlpha(getintFromfloat(tempPaintAplha));
        }
        canvas.translate(destWidth * translationX, destHeight * translationY);
    }

    public void drawStaticScene(Canvas canvas, long needTime) {
        // Overriding progressTime lets a moment be drawn at any chosen time, independent of its
        // clock.
        progressTime = needTime;
        drawSceneInProgressTime(canvas);
    }

    private void drawSceneInProgressTime(Canvas canvas) {
        Element bgElement = scene.element;
        // Photo rotation restarts on every frame, so the same elements get the same photos each
        // time.
        framePhotoIndex = 0;
        drawChildInLoop(canvas, bgElement);
    }

    private void drawChildInLoop(Canvas canvas, Element element) {
        // Text elements get no animation or transform of their own; drawText positions them from
        // commonProperty alone.
        if (element.commonProperty.type == CommonProperty.KType.txt) {
            drawText(canvas, element);
        } else {
            drawElementInProgressTime(canvas, element);
        }
        // The alpha after drawing this element is restored after each child, so siblings inherit
        // the parent's alpha, not that of the sibling drawn before them.
        int childAlpha = paint.getAlpha();
        for (Element ele : element.getChildren()) {
            // Each child draws inside a save/restore, so transforms nest from parent to child
            // without carrying over between siblings.
            canvas.save();
            drawChildInLoop(canvas, ele);
            canvas.restore();
            paint.setAlpha(childAlpha);
        }
        paint.reset();
    }

    private void drawElementInProgressTime(Canvas canvas, Element element) {
        // Order matters: animations are classified at progressTime, applied to canvas and paint,
        // the running list is emptied for the next frame, and only then is the bitmap drawn.
        addAnimaInProgressTime(element);
        setCanvasPropertyInProgressTime(canvas, element);
        clearElementIsRunningAnima(element);
        drawElementBitmaps(canvas, element);
    }

    private void clearElementIsRunningAnima(Element element) {
        element.clearCurrentAnimas();
    }

    private void addAnimaInProgressTime(Element element) {
        addHasFinishedAnima(element);
        addIsRunningAnima(element);
    }

    /**
     * A finished alpha animation fixes currentAlpha at its end value and applies it to the paint. Finished scale, rotate
     * and translate animations are kept so they can be reapplied in full.
     */
    private void addHasFinishedAnima(Element element) {
        for (Anima anima : element.getAnimaList()) {
            if (progressTime >= anima.startOffset + anima.duration) {
                if (anima instanceof AAnimation) {
                    element.currentAlpha = ((AAnimation) anima).dA;
                    paint.setAlpha(getintFromfloat(element.currentAlpha * 255f));
                    continue;
                }
                element.addBeforeAnima(anima);
            }
        }
    }

    private void addIsRunningAnima(Element element) {
        for (Anima anima : element.getAnimaList()) {
            // The window is half-open. With startOffset 1000 and duration 500, time 1499 counts as
            // running and 1500 as finished; a zero duration never runs, so getAnimaPercent never
            // divides by zero.
            if (progressTime >= anima.startOffset
                    && progressTime < anima.startOffset + anima.duration) {
                element.addCurrentAnima(anima);
            }
        }
    }

    private void setCanvasPropertyInProgressTime(Canvas canvas, Element element) {
        // Each Canvas call concatenates onto the current matrix, so translations come first and
        // the scale and rotate pivots are then taken in the translated space.
        setCommonPropertyTranslate(canvas, element);
        setHasFinishedAnimaTranslate(canvas, element);
        setIsRunningAnimaTranslate(canvas, element);
        setHasFinishedAnimaExceptTranslate(canvas, element);
        setIsRunningAnimaExceptTranslate(canvas, element);
        setCommonPropertyExceptTranslate(canvas, element);
    }

    private void setCommonPropertyTranslate(Canvas canvas, Element ele) {
        // Fractions of the destination size; for example, x 0.25 with destWidth 1600 shifts 400
        // px.
        canvas.translate(ele.commonProperty.x * destWidth, ele.commonProperty.y
                * destHeight);
    }

    private void setCommonPropertyExceptTranslate(Canvas canvas, Element ele) {
        CommonProperty cp = ele.commonProperty;
        // The pivot is a fraction of the element's own size, offset by the rect origin where
        // elements are drawn. For example, pivotX 0.5, w 0.5, destWidth 1600 and left 200 give
        // 600, the centre of the element's 200 to 1000 span.
        int px = getintFromfloat(cp.pivotX * cp.w * destWidth + bgDestRecf.left);
        int py = getintFromfloat(cp.pivotY * cp.h * destHeight + bgDestRecf.top);
        canvas.rotate(cp.degree, px, py);
    }

    private void setHasFinishedAnimaTranslate(Canvas canvas, Element element) {
        // Finished translations are applied in full. Alpha animations never appear in this list
        // because addHasFinishedAnima skips them.
        for (Anima animation : element.getBeforeAnimas()) {
            if (animation instanceof TAnimation) {
                translateCanvas(canvas, (TAnimation) animation, true);
            }
        }
    }

    private void setHasFinishedAnimaExceptTranslate(Canvas canvas,
                                                    Element element) {
        for (Anima anima : element.getBeforeAnimas()) {
            if (anima instanceof SAnimation) {
                scaleCanvas(canvas, (SAnimation) anima, element, true);
            } else if (anima instanceof RAnimation) {
                rotateCanvas(canvas, (RAnimation) anima, element, true);
            }
        }
    }

    private void setIsRunningAnimaTranslate(Canvas canvas, Element element) {
        for (Anima anima : element.getCurrentAnimas()) {
            if (anima instanceof TAnimation) {
                translateCanvas(canvas, (TAnimation) anima, false);
            }
        }
    }

    private void setIsRunningAnimaExceptTranslate(Canvas canvas, Element element) {
        for (Anima anima : element.getCurrentAnimas()) {
            if (anima instanceof SAnimation) {
                scaleCanvas(canvas, (SAnimation) anima, element, false);
            } else if (anima instanceof RAnimation) {
                rotateCanvas(canvas, (RAnimation) anima, element, false);
            } else if (anima instanceof AAnimation) {
                // A running alpha animation starts from currentAlpha, which holds the end value of
                // the last finished alpha animation, or the configured alpha after release.
                setAlpha((AAnimation) anima, element);
            }
        }
    }

    private void drawElementBitmaps(Canvas canvas, Element element) {
        CommonProperty original = element.commonProperty;
        // Other element types draw nothing, but their transforms still apply to their children.
        if (original.type == CommonProperty.KType.rc) {
            drawRcBitmap(canvas, element);
        } else if (original.type == CommonProperty.KType.img) {
            drawImgBitmap(canvas, element);
        }
    }

    private void drawRcBitmap(Canvas canvas, Element element) {

        CommonProperty original = element.commonProperty;
        paint.setAntiAlias(true);
        // The root element stretches its bitmap over the whole destination rect. Any other element
        // is w by h of the destination, placed from the rect's top-left by the canvas transform;
        // for example, w 0.5 of 1600 gives 800 px.
        if (element.equals(scene.element)) {
            canvas.drawBitmap(rcBitmaps.get(original.rcId), null, bgDestRecf,
                    paint);
        } else {
            int imgWidth = getintFromfloat(original.w * destWidth);
            int imgHeight = getintFromfloat(original.h * destHeight);
            Rect dstRecf = new Rect(bgDestRecf.left, bgDestRecf.top,
                    bgDestRecf.left + imgWidth, bgDestRecf.top + imgHeight);
            canvas.drawBitmap(rcBitmaps.get(original.rcId), null, dstRecf,
                    paint);
        }
    }

    private void drawImgBitmap(Canvas canvas, Element element) {
        // With no photos nothing is drawn, which also avoids a modulo by zero below.
        if (imgCount == 0) {
            return;
        }
        paint.setAntiAlias(true);
        int imgWidth = getintFromfloat(element.commonProperty.w * destWidth);
        int imgHeight = getintFromfloat(element.commonProperty.h * destHeight);
        Rect dstRect = new Rect(bgDestRecf.left, bgDestRecf.top, bgDestRecf.left
                + imgWidth, bgDestRecf.top + imgHeight);
        // Each image draw takes the next photo in turn. For example, with 3 photos the draws use
        // 0, 1, 2, 0 and so on across elements; the index restarts every frame.
        Bitmap bitmap = imgBitmaps.get(framePhotoIndex % imgCount);
        // The photo is centre-cropped to the target's aspect ratio instead of being stretched.
        Rect srcRect = getBitmapSrcRect(bitmap, dstRect);
        canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
        ++framePhotoIndex;
    }

    private Rect getBitmapSrcRect(Bitmap srcBitmap, Rect destRect) {
        Rect destBitmapRect = null;
        // A null source rect makes Canvas.drawBitmap use the whole bitmap.
        if ((null == srcBitmap) || (null == destRect)) {
            return null;
        }
        float destWhScale = destRect.width() * 1.0f / destRect.height();
        int destBitmapWidth = srcBitmap.getWidth();
        int destBitmapHeight = srcBitmap.getHeight();
        float bitmapWhScale = destBitmapWidth * 1.0f / destBitmapHeight;
        // Example: a 640x480 photo into an 800x450 rect has ratios 1.33 and 1.78, so the else
        // branch keeps width 640 and crops height to 360, with top (480-360)/2 = 60.
        if (Float.compare(bitmapWhScale, destWhScale) > 0) {// 这表示宽度满足了需求，而高度则多了
            destBitmapWidth = (int) (destBitmapHeight * destWhScale);
        } else {// 表示了高度满足了需求，而宽度根据scale，需要缩小
            destBitmapHeight = (int) (destBitmapWidth / destWhScale);
        }
        int left = (srcBitmap.getWidth() - destBitmapWidth) / 2;
        int top = (srcBitmap.getHeight() - destBitmapHeight) / 2;
        destBitmapRect = new Rect(left, top, left + destBitmapWidth, top
                + destBitmapHeight);
        return destBitmapRect;
    }

    private void drawText(Canvas canvas, Element element) {
        String text = albumFrame.text();
        // Nothing is drawn when the frame has no text or on a cover scene.
        if (null != text) {
            if (!isCoverScene) {
                CommonProperty original = element.commonProperty;
                Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The colour is forced opaque, and the element's alpha then sets the real opacity;
                // for example, 0.5 gives 127.
                mTextPaint.setColor(0xFF000000 | original.color);
                int textAlapha = getintFromfloat(original.alpha * 255f);
                mTextPaint.setAlpha(textAlapha);
                // Text size scales with the scene: 1/16 of the destination height, for example 56
                // for 900.
                int textSize = destHeight / 16;
                mTextPaint.setTextSize(textSize);
                Paint.FontMetrics fm = mTextPaint.getFontMetrics();
                // The box height runs from the font's top to its descent, plus 2 px.
                float sizePhysicalHeight = (float) Math.ceil(fm.descent
                        - fm.top) + 2;
                float sizePhysicalWidth = mTextPaint.measureText(text);
                // The element's x and y mark the centre of the text. Subtracting fm.top, which is
                // negative, moves from the box top down to the baseline.
                int x = getintFromfloat(bgDestRecf.left + original.x * destWidth
                        - sizePhysicalWidth / 2f);
                int y = getintFromfloat(bgDestRecf.top + original.y * destHeight
                        - sizePhysicalHeight / 2f - fm.top);
                canvas.drawText(text, x, y, mTextPaint);
                // Resetting the shared paint means the children of a text element start from full
                // opacity.
                paint.reset();
            }
        }
    }

    private void translateCanvas(Canvas canvas, TAnimation anima, boolean isOver) {
        float txDraw;
        float tyDraw;
        // A finished translation applies its full offset; a running one scales it by the
        // interpolated progress.
        if (isOver) {
            txDraw = anima.dx * destWidth;
            tyDraw = anima.dy * destHeight;
        } else {
            txDraw = anima.dx * destWidth * getAnimaPercent(anima);
            tyDraw = anima.dy * destHeight * getAnimaPercent(anima);
        }
        canvas.translate(txDraw, tyDraw);
    }

    private void scaleCanvas(Canvas canvas, SAnimation anima, Element element,
                             boolean isOver) {
        int pivotX = getintFromfloat(anima.pivotX * element.commonProperty.w
                * destWidth + bgDestRecf.left);
        int pivotY = getintFromfloat(anima.pivotY * element.commonProperty.h
                * destHeight + bgDestRecf.top);
        float sxDraw;
        float syDraw;
        if (isOver) {
            sxDraw = anima.sx;
            syDraw = anima.sy;
        } else {
            // Scale grows from 1 toward its target: sx 2 at progress 0.5 gives 1.5.
            sxDraw = 1 + (anima.sx - 1) * getAnimaPercent(anima);
            syDraw = 1 + (anima.sy - 1) * getAnimaPercent(anima);
        }
        canvas.scale(sxDraw, syDraw, pivotX, pivotY);
    }

    private void rotateCanvas(Canvas canvas, RAnimation anima, Element element,
                              boolean isOver) {
        int pivotX = getintFromfloat(anima.getPivot1()
                * element.commonProperty.w * destWidth + bgDestRecf.left);
        int pivotY = getintFromfloat(anima.getPivot2()
                * element.commonProperty.h * destHeight + bgDestRecf.top);
        float degree;
        if (isOver) {
            degree = anima.degree;
        } else {
            // For example, 90 degrees at progress 0.25 rotates 22.5 degrees.
            degree = anima.degree * getAnimaPercent(anima);
        }
        canvas.rotate(degree, pivotX, pivotY);
    }

    private void setAlpha(AAnimation anima, Element element) {
        float alpha;
        // Interpolates from the current alpha to dA: 1 to 0 at progress 0.25 gives 0.75, then 191
        // after truncation.
        alpha = element.currentAlpha
                + (anima.dA - element.currentAlpha) * getAnimaPercent(anima);
        paint.setAlpha(getintFromfloat(alpha * 255f));
    }

    private float getAnimaPercent(Anima anima) {
        float percent;
        // Raw progress from 0 to 1 inside the running window, before easing.
        percent = 1f * (progressTime - anima.startOffset) / anima.duration;
        return getInterpolatorValue(percent, anima.interpolator);
    }

    private float getInterpolatorValue(float srcValue, Anima.KInterpolator type) {
        float destValue = 0;
        // Unknown interpolator types return 0, which holds a running animation at its start value.
        if (type == Anima.KInterpolator.kLinear) {
            destValue = srcValue;
        } else if (type == Anima.KInterpolator.kAccelerte) {
            destValue = srcValue * srcValue;
        } else if (type == Anima.KInterpolator.kDecelerate) {
            destValue = 1 - (1 - srcValue) * (1 - srcValue);
        } else if (type == Anima.KInterpolator.kAccelerateDecelerate) {
            // A symmetric ease-in-out joined at 0.5: input 0.25 gives 0.125 and input 0.75 gives
            // 0.875.
            if (srcValue > 0.5) {
                srcValue = (srcValue - 0.5f) * 2;
                destValue = (1 - (1 - srcValue) * (1 - srcValue)) / 2 + 0.5f;
            } else {
                srcValue = srcValue * 2;
                destValue = srcValue * srcValue / 2;

            }
        }
        return destValue;
    }

    private int getintFromfloat(float temp) {
        // Truncates toward zero: 127.9 gives 127 and -0.6 gives 0.
        Float float1 = new Float(temp);
        return float1.intValue();
    }
}
