/*
 * Plays one album scene against the wall clock and paints it onto an Android Canvas. The timing
 * fields beginTime, beginPause and duration drive start, pause and validate. drawScene turns
 * elapsed time into progressTime: during the scene's in-animation it draws a slide or fade
 * transition against the previous moment, and afterwards it releases that moment. Each frame walks
 * the scene's element tree recursively, building canvas transforms from each element's own
 * position and rotation plus its finished and running translate, scale, rotate and alpha
 * animations. It then draws text, template resource bitmaps or album photos inside the target
 * rect. start must run before drawing so the bitmaps are loaded; release recycles them and resets
 * element state.
 */
package cn.bridaren.shuidi.ui.data.player.autoPlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.background.data.album.IAlbumFrame;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Element;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Scene;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.Scene.InAnimationType;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.AAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.Anima;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.Anima.KInterpolator;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.CommonProperty;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.CommonProperty.KType;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.RAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.SAnimation;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.unit.TAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SceneMoment {
	/**
	 * Pixel size of the target rect, used to turn the template's 0..1 fractional positions and
	 * sizes into pixels.
	 */
	int destWidth;
	int destHeight;

	/**
	 * Duration counts the scene body plus its in-animation, so validate keeps the scene alive
	 * through the transition. When rect is null a letterboxed 16:9 rect is derived from the
	 * display before the sizes are read, so bgDestRecf is never null past this point.
	 */
	public SceneMoment(IAlbumFrame albumFrame, Scene scene, SceneMoment fMoment, Activity activity, Rect rect) {
		this.albumFrame = albumFrame;
		this.frontMoment = fMoment;
		this.scene = scene;
		this.duration = scene.duration + scene.getInAnimationDuration();
		this.activity = activity;
		this.bgDestRecf = rect;
		this.paint = new Paint();

		if(rect == null){
			calDstRecf();
		}
		this.destWidth = this.bgDestRecf.width();
		this.destHeight = this.bgDestRecf.height();
		setImgCount();
	}

	public IAlbumFrame getSceneFrame() {
		return this.albumFrame;
	}

	/**
	 * Picks the largest 16:9 rect that fits the display and centers it, using integer division.
	 * Example: w=1080 and h=1920 give 1080/16=67, which is not greater than 1920/9=213, so
	 * width=1080, height=67*9=603, left=0 and top=(1920-603)/2=658, giving Rect(0,658,1080,1261).
	 */
	private void calDstRecf(){
		int w = activity.getWindowManager().getDefaultDisplay().getWidth();
		int h = activity.getWindowManager().getDefaultDisplay().getHeight();
		if(w > h){
			swap(w, h);
		}

		int width = 0;
		int height = 0;
		int left = 0;
		int top = 0;
		if(w/16 > h/9){
			height = h;
			width = (h / 9) * 16;
			left = (w - width) / 2;
			top = 0;
		}else{
			width = w;
			height = (w / 16) * 9;
			left = 0;
			top = (h - height) / 2;
		}
		this.bgDestRecf = new Rect(left, top, left + width, top + height);
	}
	
	private void swap(int w, int h){
		int temp = 0;
		temp = w;
		w = h;
		h = temp;
	}
	// 播放时需要变化的变量
	private cn.bridaren.shuidi.background.data.album_template.template.data_structure.Scene scene;
	private IAlbumFrame albumFrame;// 帧相关的数据都在这里
	private Activity activity;
	private Rect bgDestRecf; // 缩放区域
	protected SceneMoment frontMoment; // 暂时不用，
	private long beginTime = -1; // 场景开始的绝对时间
	private long duration; // 场景持续时间，包含in animation， 相对时间
	private long beginPause = -1; // 场景暂停的绝对时间
	private HashMap<Long, Bitmap> rcBitmaps = new HashMap<Long, Bitmap>(); // 场景中rc元素的bitmap，key为rc的id
	private int imgCount; // 相片数量，运行时确定
	private int framePhotoIndex = 0;
	private List<Bitmap> imgBitmaps = new ArrayList<Bitmap>(3); // 场景中图片的bitmap

	// 场景播放中的时钟状态（此时钟为场景的progressTime或componentTime)
	private long progressTime = 0;
	private long progressTimeIncludeInAnima = 0;

	// 画笔
	private Paint paint; // 每次使用画笔时应reset，用完立即reset

	private static final String kTag = "album";

	/**
	 * On a resume, beginTime moves forward by the paused span so that elapsed time excludes the
	 * pause. Example: begin 1000, pause at 3000, resume at 5000 gives beginTime 3000, so elapsed
	 * is still 2000.
	 */
	public void start() {
		// beginTime != -1 时，说明以前启动过，需要根据暂停时间重设beginTime的值
		if (beginTime == -1) {
			beginTime = System.currentTimeMillis();
		} else if (beginPause != -1) {
			beginTime = System.currentTimeMillis() - (beginPause - beginTime);
			beginPause = -1;
		}
		if(albumFrame != null)
			getBitmaps();
	}

	/**
	 * Caps the template's photo slot count at the number of available media. Example: a scene
	 * wanting 3 photos with only 2 media gets imgCount 2.
	 */
	private void setImgCount() {
		imgCount = scene.imageCount;
		if (imgCount > albumFrame.medias().size()) { // 如果模板需要的图片数多于可用图片数，就使用可用图片数
			imgCount = albumFrame.medias().size();
		}
	}

	public boolean hasStart() {
		return beginTime != -1;
	}

	public void pause() {
		beginPause = System.currentTimeMillis();
	}

	public boolean isPauseed() {
		return -1 != beginPause;
	}

	public void stop() {
		beginTime = -1;
		beginPause = -1;
	}

	/**
	 * True while elapsed time is below duration; when paused, the elapsed time frozen at the pause
	 * instant is used.
	 */
	public boolean validate() {
		if (beginPause == -1) {
			return System.currentTimeMillis() - beginTime < duration;
		} else {
			return beginPause - beginTime < duration;
		}
	}

	public boolean needPrepare() {
		return false;
	}

	public void prepare() {
	}

	/**
	 * Used by drawScene to avoid releasing the previous moment twice.
	 */
	public boolean isReleased() {
		if (rcBitmaps.size() == 0 && imgBitmaps.size() == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Resets the element tree's animation state so the scene can be replayed from scratch, then
	 * recycles and forgets every loaded bitmap.
	 */
	public void release() {
		releaseEleProperty(scene.element); // 包括bg Element
		Iterator<Bitmap> it = rcBitmaps.values().iterator();
		while (it.hasNext()) {
			Bitmap b = it.next();
			if (b != null)
				b.recycle();
		}
		rcBitmaps.clear();
		Iterator<Bitmap> itImg = imgBitmaps.iterator();
		while (itImg.hasNext()) {
			Bitmap b = itImg.next();
			if (b != null)
				b.recycle();
		}
		imgBitmaps.clear();
	}

	/**
	 * Restores the template alpha and drops finished animations on this element and, recursively,
	 * on all of its descendants.
	 */
	private void releaseEleProperty(Element ele) {
		ele.currentAlpha = ele.commonProperty.alpha;
		ele.clearBeforeAnimas();
		Iterator<Element> children = ele.getChildren().iterator();
		while (children.hasNext()) {
			releaseEleProperty(children.next());
		}
	}

	/**
	 * Resource bitmaps are keyed by id so drawRcBitmap can look them up by cp.rcId. Photos are
	 * reloaded into an emptied list in order, one per slot up to imgCount.
	 */
	private void getBitmaps() {
        for(Long id : scene.rcList.keySet()) {
        	if(scene.rcList.get(id) != null && scene.rcList.get(id).path() != null){
        		Bitmap b = Util.loadImage(scene.rcList.get(id).path(), 640);
                rcBitmaps.put(id, b);
        	}
        }
        imgBitmaps.clear();
        for(int i = 0; i < imgCount; i++) {
     	   String path = albumFrame.photos().get(i);
     	   Bitmap b = Util.loadImage(path, 640);
     	   imgBitmaps.add(b);
        }
	}
	
	/**
	 * The clip keeps any drawing outside the letterboxed rect hidden.
	 */
	public void drawScene(Canvas canvas, SceneMoment lastMoment) {
		canvas.drawColor(Color.BLACK);
		canvas.clipRect(bgDestRecf); // 对整个绘图画布进行区域裁剪
		
		// 从暂停中恢复
		if(-1 != beginPause){
			beginTime = System.currentTimeMillis() - (beginPause - beginTime);
			beginPause = -1;
		}
		// Elapsed time includes the in-animation. Once it is over, progressTime is shifted so that
		// 0 marks the start of the scene body, which is the clock the element animation offsets
		// use.
		progressTimeIncludeInAnima = System.currentTimeMillis() - beginTime;
		if(progressTimeIncludeInAnima < scene.getInAnimationDuration() && lastMoment != null){
			drawInAnima(canvas, lastMoment);
		}else{
			releaseLastMoment(lastMoment);
			this.progressTime = progressTimeIncludeInAnima - scene.getInAnimationDuration();
			drawSceneInProgressTime(canvas);
		}
	}
	
	private void releaseLastMoment(SceneMoment lastMoment){
		if(lastMoment != null && !lastMoment.isReleased()){
			lastMoment.release();
		}
	}
	
	/**
	 * The previous moment is frozen at its last millisecond and this scene at progressTime -1,
	 * before any animation with a non-negative startOffset, so both show static poses while only
	 * the canvas offset moves.
	 */
	private void drawInAnima(Canvas canvas, SceneMoment lastMoment){
		canvas.save();
		setBeforeMomentCanvasProperty(canvas);
		lastMoment.drawStaticScene(canvas, lastMoment.duration - 1);
		canvas.restore();
		canvas.save();
		setInAnimaCanvasProperty(canvas);
		drawStaticScene(canvas, -1);
		canvas.restore();
	}
	
	/**
	 * Moves the outgoing scene away in the direction of travel. Example: topIn with offsetY 0 and
	 * ratio 0.5 gives dy=0.5, shifting it down by half of destHeight.
	 */
	private void setBeforeMomentCanvasProperty(Canvas canvas){
		float dx = 0, dy = 0; // 相对值
		float ratio = this.progressTimeIncludeInAnima * 1.0f / scene.getInAnimationDuration();
		if(scene.inAnim.equals(InAnimationType.topIn)){
			dx = 0;
			dy = (1 - scene.getInAnimationOffsetY()) * ratio;
		}else if(scene.inAnim.equals(InAnimationType.bottomIn)){
			dx = 0;
			dy = 0 - (1 - scene.getInAnimationOffsetY()) * ratio;
		}else if(scene.inAnim.equals(InAnimationType.leftIn)){
			dx = (1 - scene.getInAnimationOffsetX()) * ratio;
			dy = 0;
		}else if(scene.inAnim.equals(InAnimationType.rightIn)){
			dx = 0 - (1 - scene.getInAnimationOffsetX()) * ratio;
			dy = 0;
		}
		canvas.translate(dx * destWidth, dy * destHeight);
	}
	
	/**
	 * Moves the incoming scene from one full offset away to 0 as ratio goes from 0 to 1, so it
	 * stays adjacent to the outgoing scene. Example: topIn with offsetY 0 and ratio 0.25 gives
	 * dy=-0.75. fadeIn only raises the paint alpha.
	 */
	private void setInAnimaCanvasProperty(Canvas canvas){
		float dx = 0, dy = 0; // 相对值
		float ratio = this.progressTimeIncludeInAnima * 1.0f / scene.getInAnimationDuration();
		if(scene.inAnim.equals(InAnimationType.topIn)){
			dx = 0;
			dy = (1 - scene.getInAnimationOffsetY()) * (-1 + ratio);
		}else if(scene.inAnim.equals(InAnimationType.bottomIn)){
			dx = 0;
			dy = (1 - scene.getInAnimationOffsetY()) * (1 - ratio);
		}else if(scene.inAnim.equals(InAnimationType.leftIn)){
			dx = (1 - scene.getInAnimationOffsetX()) * (-1 + ratio);
			dy = 0;
		}else if(scene.inAnim.equals(InAnimationType.rightIn)){
			dx = (1 - scene.getInAnimationOffsetX()) * (1 - ratio);
			dy = 0;
		}else if(scene.inAnim.equals(InAnimationType.fadeIn)){
			paint.setAlpha(getintFromfloat(255 * ratio));
		}
		canvas.translate(dx * destWidth, dy * destHeight);
	}
	
	public void drawStaticScene(Canvas canvas, long needTime){
		this.progressTime = needTime;
		drawSceneInProgressTime(canvas);
	}

	private void drawSceneInProgressTime(Canvas canvas){
		Element root = scene.element;
		framePhotoIndex = 0;
		drawChildInLoop(canvas, root);
	}

	/**
	 * A parent's transforms stay on the canvas while its children draw, so children move with the
	 * parent. Each child is wrapped in save/restore and the alpha is restored after it, so
	 * siblings do not see each other's transforms or alpha.
	 */
	private void drawChildInLoop(Canvas canvas, Element ele) {
		if (ele.commonProperty.type == KType.txt) {
			drawText(canvas, ele);
		} else {
			drawElementInProgressTime(canvas, ele);
		}
		int childAlpha = paint.getAlpha();
		Iterator<Element> children = ele.getChildren().iterator();
		while (children.hasNext()) {
			canvas.save();
			Element child = children.next();
			drawChildInLoop(canvas, child);
			canvas.restore();
			paint.setAlpha(childAlpha);
		}
		paint.reset(); // 用完即reset
	}

	/**
	 * The running list must be filled before the transforms are applied and cleared afterwards,
	 * because it is rebuilt on every frame from progressTime.
	 */
	private void drawElementInProgressTime(Canvas canvas, Element ele) {
		addAnimaInProgressTime(ele);
		setCanvasPropertyInProgressTime(canvas, ele);
		clearElementIsRunningAnima(ele);
		drawElementBitmaps(canvas, ele); // 只有img, rc会走到这里来
	}

	private void clearElementIsRunningAnima(Element ele) {
		ele.clearCurrentAnimas();
		return;
	}

	private void addAnimaInProgressTime(Element ele) {
		addHasFinishedAnima(ele);
		addIsRunningAnima(ele);
		return;
	}

	/**
	 * A finished alpha animation pins currentAlpha to its target value, which later running alpha
	 * animations interpolate from. Other finished animations are kept so their full effect is
	 * applied.
	 */
	private void addHasFinishedAnima(Element ele) {
		for (Anima anima : ele.getAnimaList()) {
			if (progressTime >= anima.startOffset + anima.duration) {
				if(anima instanceof AAnimation){
					ele.currentAlpha = ((AAnimation)anima).dA;
					paint.setAlpha(getintFromfloat(ele.currentAlpha * 255));
				}else{
					ele.addBeforeAnima(anima);
				}
			}
		}
		return;
	}

	/**
	 * Running means progressTime lies in the half-open interval [startOffset, startOffset +
	 * duration).
	 */
	private void addIsRunningAnima(Element ele) {
		for (Anima anima : ele.getAnimaList()) {
			if (progressTime >= anima.startOffset
					&& progressTime < anima.startOffset
							+ anima.duration) {
				ele.addCurrentAnima(anima);
			}
		}
		return;
	}

	/**
	 * Canvas operations compose, so the last call here is applied to the drawn points first.
	 * Changing this order changes where scales and rotations pivot.
	 */
	private void setCanvasPropertyInProgressTime(Canvas canvas, Element ele) {
		setCommonPropertyTranslate(canvas, ele); // 首先需要确定组件的xy值
		setHasFinishedAnimaTranslate(canvas, ele); // 在确定xy值的基础上，绘制位移动画完成，保证组件基本位置
		setIsRunningAnimaTranslate(canvas, ele); // 绘制正在发生位移动画，调整组件位置
		setHasFinishedAnimaExceptTranslate(canvas, ele); // 在除过位移动画之外，绘制已经完成动画
		setIsRunningAnimaExceptTranslate(canvas, ele); // 绘制正在发生的非位移动画
		setCommonPropertyExceptTranslate(canvas, ele); // 在调整xy值（位置），调整完位置，旋转
	}

	private void setCommonPropertyTranslate(Canvas canvas, Element ele) {
		canvas.translate(ele.commonProperty.x * destWidth, ele.commonProperty.y * destHeight);
	}

	/**
	 * The pivot is a fraction of the element box, offset by the rect origin, because bitmaps are
	 * drawn with their top-left at bgDestRecf.left and bgDestRecf.top in the translated
	 * coordinates.
	 */
	private void setCommonPropertyExceptTranslate(Canvas canvas, Element ele) {
		int px = 0, py = 0;
		CommonProperty cp = ele.commonProperty;
		px = getintFromfloat(cp.pivotX * cp.w * destWidth + bgDestRecf.left);
		py = getintFromfloat(cp.pivotY * cp.h * destHeight + bgDestRecf.top);
		canvas.rotate(cp.degree, px, py);
	}

	private void setHasFinishedAnimaTranslate(Canvas canvas, Element ele) {
		Iterator<Anima> hasFinishAnimas = ele.getBeforeAnimas().iterator();
		while (hasFinishAnimas.hasNext()) {
			Anima anima = hasFinishAnimas.next();
			if (anima instanceof TAnimation) {
				translateCanvas(canvas, (TAnimation) anima, true);
			}
		}
		return;
	}

	private void setHasFinishedAnimaExceptTranslate(Canvas canvas, Element ele) {
		for (Anima anima : ele.getBeforeAnimas()) {
			if (anima instanceof SAnimation) {
				scaleCanvas(canvas, (SAnimation) anima, ele, true);
			} else if (anima instanceof RAnimation) {
				rotateCanvas(canvas, (RAnimation) anima, ele, true);
			}
		}
		return;
	}

	private void setIsRunningAnimaTranslate(Canvas canvas, Element ele) {
		for (Anima anima : ele.getCurrentAnimas()) {
			if (anima instanceof TAnimation) {
				translateCanvas(canvas, (TAnimation) anima, false);
			}
		}
		return;
	}

	private void setIsRunningAnimaExceptTranslate(Canvas canvas, Element ele) {
		for (Anima anima : ele.getCurrentAnimas()) {
			if (anima instanceof SAnimation) {
				scaleCanvas(canvas, (SAnimation) anima, ele, false);
			} else if (anima instanceof RAnimation) {
				rotateCanvas(canvas, (RAnimation) anima, ele, false);
			} else if (anima instanceof AAnimation) {
				setAlpha((AAnimation) anima, ele);
			}
		}
		return;
	}

	private void drawElementBitmaps(Canvas canvas, Element ele) {
		CommonProperty cp = ele.commonProperty;
		if (cp.type == KType.rc) {
			drawRcBitmap(canvas, ele);
		} else if (cp.type == KType.img) {
			drawImgBitmap(canvas, ele);
		}
		return;
	}

	// 绘制背景图时，直接拉伸，不保持宽高比，相对于组件的最外层
	private void drawRcBitmap(Canvas canvas, Element ele) {
		CommonProperty cp = ele.commonProperty;

		paint.setAntiAlias(true);// 抗锯齿
		if (ele.equals(scene.element)) {
			canvas.drawBitmap(rcBitmaps.get(Long.valueOf(cp.rcId)), null, bgDestRecf, paint);
		} else {
			int w = getintFromfloat(cp.w * destWidth);
			int h = getintFromfloat(cp.h * destHeight);
			Rect dst = new Rect(bgDestRecf.left, bgDestRecf.top, bgDestRecf.left + w, bgDestRecf.top + h);
			canvas.drawBitmap(rcBitmaps.get(Long.valueOf(cp.rcId)), null, dst, paint);
		}
	}

	// 画图片时，需要保持图片的宽高比，以组件为单位，组件为最外层
	private void drawImgBitmap(Canvas canvas, Element ele) {
		// Without photos there is nothing to index, and the modulo below would divide by zero.
		if (imgCount == 0) {
			return;
		}
		paint.setAntiAlias(true);// 抗锯齿
		int w = getintFromfloat(ele.commonProperty.w * destWidth);
		int h = getintFromfloat(ele.commonProperty.h * destHeight);
		Rect tempDst = new Rect(bgDestRecf.left, bgDestRecf.top, bgDestRecf.left + w, bgDestRecf.top + h);
		
		// Each img element takes the next loaded photo. The index restarts every frame and
		// wraps modulo imgCount, so photos cycle when there are fewer photos than img slots.
		Bitmap bitmap = imgBitmaps.get(framePhotoIndex % imgCount);
		Rect src = calculateBitmapSrcRect(bitmap, tempDst);
		Rect dst = calculateBitmapDstRect(bitmap, tempDst);
		dst.offset(tempDst.left, tempDst.top);
		
		// A white frame 10 pixels wider than the photo on each side is drawn first. setColor
		// resets the alpha, so the animated alpha is saved and reapplied.
		Rect rc = new Rect(dst.left - 10, dst.top-10, dst.right + 10, dst.bottom + 10);
		int alpha = paint.getAlpha();
		paint.setColor(Color.WHITE);
		paint.setAlpha(alpha);
		canvas.drawRect(rc, paint);
		
		canvas.drawBitmap(bitmap, src, dst, paint);
		framePhotoIndex++;
	}

	private Rect calculateBitmapSrcRect(Bitmap bitmap, Rect desRectf) {
		return null; // null表示绘制整张图片
	}

	// 计算图片绘制范围的目标位置，保持图片的宽高比
	private Rect calculateBitmapDstRect(Bitmap bitmap, Rect desRectf) {
		if (bitmap == null || desRectf == null)
			return null;
		float bitmapwrh = bitmap.getWidth() * 1.0f / bitmap.getHeight();
		int rectfWidthOrigin = desRectf.width();
		int rectfHeightOrigin = desRectf.height();
		float rectfwrh = rectfWidthOrigin * 1.0f / rectfHeightOrigin;
		int rectfWidth = rectfWidthOrigin;
		int rectfHeight = rectfHeightOrigin;
		if (Float.compare(rectfwrh, bitmapwrh) > 0) { // rectfwrh > bitmapwrh , caculate W
			rectfWidth = (int) (rectfHeightOrigin * bitmapwrh);
		} else { // rectfwrh < bitmapwrh , caculate H
			rectfHeight = (int) (rectfWidthOrigin / bitmapwrh);
		}
		int deltax = (rectfWidthOrigin - rectfWidth) / 2;
		int deltay = (rectfHeightOrigin - rectfHeight) / 2;
		return new Rect(deltax, deltay, deltax + rectfWidth, deltay + rectfHeight);
	}
	
	// 未支持自动换行
	private void drawText(Canvas canvas, Element ele) {
		String strTest = albumFrame.text();
		if (strTest == null) {
			return;
		}

		CommonProperty cp = ele.commonProperty;

		Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(0xff000000 | cp.color);
		mTextPaint.setAlpha(getintFromfloat(cp.alpha * 255));
		int testBestHeight = destHeight / 16;
		mTextPaint.setTextSize(testBestHeight);

		FontMetrics fm = mTextPaint.getFontMetrics();
		float fontHeight = (float) Math.ceil(fm.descent - fm.top) + 2;
		float fontWidth = mTextPaint.measureText(strTest);

		// The text box is centered on cp.x and cp.y inside the target rect; y is its baseline.
		int x = getintFromfloat(bgDestRecf.left + cp.x * destWidth - fontWidth / 2);
		// fm.top is negative, so subtracting it moves the baseline down from the top of the box to
		// the text's ascent line.
		int y = getintFromfloat(bgDestRecf.top + cp.y * destHeight - fontHeight / 2 - fm.top);
		canvas.drawText(strTest, x, y, mTextPaint);

		paint.reset();
	}

	/**
	 * A finished animation applies its full offset; a running one applies the interpolated share
	 * of it.
	 */
	private void translateCanvas(Canvas canvas, TAnimation anima, boolean beforeOver) {
		float tx = 0, ty = 0;
		if (beforeOver) {
			tx = anima.dx * destWidth;
			ty = anima.dy * destHeight;
		} else {
			tx = anima.dx * destWidth * getAnimaPercent(anima);
			ty = anima.dy * destHeight * getAnimaPercent(anima);
		}
		canvas.translate(tx, ty);
	}

	// pivot的作用，目标位置相对于left,top点，而非绝对位置
	private void scaleCanvas(Canvas canvas, SAnimation anim, Element ele, boolean beforeOver) {
		int px = getintFromfloat(anim.pivotX * ele.commonProperty.w
				* destWidth + bgDestRecf.left);
		int py = getintFromfloat(anim.pivotY * ele.commonProperty.h
				* destHeight + bgDestRecf.top);
		float sx = 0, sy = 0;
		if (beforeOver) {
			sx = anim.sx;
			sy = anim.sy;
		} else {
			sx = (anim.sx - 1) * (getAnimaPercent(anim) * 1.0f) + 1;
			sy = (anim.sy - 1) * (getAnimaPercent(anim) * 1.0f) + 1;
		}
		canvas.scale(sx, sy, px, py);
	}

	/**
	 * The pivot comes from the animation's own fractions of the element box, so the angle at any
	 * moment is the target angle times the interpolated progress.
	 */
	private void rotateCanvas(Canvas canvas, RAnimation anim, Element ele, boolean beforeOver) {
		int px = getintFromfloat(anim.getPivot1() * ele.commonProperty.w
				* destWidth + bgDestRecf.left);
		int py = getintFromfloat(anim.getPivot2() * ele.commonProperty.h
				* destHeight + bgDestRecf.top);
		float degree = 0;
		if (beforeOver) {
			degree = anim.degree;
		} else {
			degree = anim.degree * getAnimaPercent(anim);
		}
		canvas.rotate(degree, px, py);
	}

	/**
	 * Interpolates from the last pinned alpha to dA. Example: currentAlpha 1, dA 0 and progress
	 * 0.5 give 0.5, which becomes paint alpha 127.
	 */
	private void setAlpha(AAnimation anim, Element ele) {
		float alpha = ele.currentAlpha + (anim.dA - ele.currentAlpha)
				* (getAnimaPercent(anim) * 1.0f);
		paint.setAlpha(getintFromfloat(255 * alpha));
	}

	/**
	 * Raw linear progress. Example: startOffset 1000, duration 2000 and progressTime 1500 give
	 * 0.25, which is then shaped by the interpolator.
	 */
	private float getAnimaPercent(Anima anim) {
		float oringinPercent = ((progressTime - anim.startOffset) * 1.0f)
				/ anim.duration;
		return getInterpolatorValue(oringinPercent, anim.interpolator);
	}

	/**
	 * An unknown interpolator type yields 0. The accelerate-decelerate type joins two quadratic
	 * halves at 0.5, so 0.25 maps to 0.125 and 0.75 maps to 0.875.
	 */
	private float getInterpolatorValue(float oringinPercent,
			KInterpolator interpolatorType) {
		float value = 0;
		if (interpolatorType == KInterpolator.kLinear) {
			value = oringinPercent;
		} else if (interpolatorType == KInterpolator.kAccelerte) {
			value = oringinPercent * oringinPercent;
		} else if (interpolatorType == KInterpolator.kDecelerate) {
			value = 1 - (1 - oringinPercent) * (1 - oringinPercent);
		} else if (interpolatorType == KInterpolator.kAccelerateDecelerate) {

			if (oringinPercent > 0.5) {

				float tempPer = (oringinPercent - 0.5f) / 0.5f;
				float tempValue = 1 - (1 - tempPer) * (1 - tempPer);
				value = 0.5f + tempValue / 2;

			} else {

				float tempPer = oringinPercent / 0.5f;
				value = tempPer * tempPer / 2;

			}
		}

		return value;

	}
	
	/**
	 * Truncates toward zero, like an int cast, so 127.5 becomes 127.
	 */
	private int getintFromfloat(float t){
		Float tf = new Float(t);
		return tf.intValue();
	}
}
