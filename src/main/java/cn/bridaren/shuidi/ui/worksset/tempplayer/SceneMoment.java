/*
 * Plays one scene of a photo album template on an Android Canvas, timed by wall-clock
 * milliseconds. The constructor fixes a 16:9 target rectangle and how many photos the scene uses.
 * start() records the begin time and loads the template and photo bitmaps. Each drawScene call
 * then works out the elapsed time and either slides or fades in over the previous moment, or walks
 * the scene's element tree, applying finished and running animations as canvas translate, scale,
 * rotate and alpha before drawing each bitmap or text. The fields progressTime, the shared paint's
 * alpha and framePhotoIndex carry state through one draw pass, and release() empties the bitmap
 * caches and resets element animation state.
 */
package cn.bridaren.shuidi.ui.worksset.tempplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.template.Anima;
import cn.bridaren.shuidi.entity.template.Element;
import cn.bridaren.shuidi.entity.template.Frame;
import cn.bridaren.shuidi.entity.template.RotateZ;
import cn.bridaren.shuidi.entity.template.Scene;
import cn.bridaren.shuidi.entity.template.TemplateEnum;
import cn.bridaren.shuidi.entity.template.TemplateEnum.InAnimationType;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.utils.CommonUtils;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

public class SceneMoment {
	private static final String kTag = "album";

	public Frame albumFrame;// 时刻
	private Scene scene;

	private int imgCount;// 图片个数

	/**
	 * Both are epoch milliseconds, with -1 meaning not started and not paused.
	 */
	private long beginTime = -1;
	private long beginPause = -1;// 开始暂停时间

	/**
	 * Includes the in-animation time, so validate() counts the transition as part of this moment.
	 */
	private long duration;// 所占时长

	private Paint paint;

	private Activity activity;
	int destWidth;// 显示屏幕目的 宽高
	int destHeight;

	/**
	 * Keyed by the numeric file id from scene.getFiles(), and looked up by Element.getRcId() in
	 * drawRcBitmap.
	 */
	private HashMap<Long, Bitmap> rcBitmaps = new HashMap<Long, Bitmap>();// 模板图片

	/**
	 * Reset to 0 on each draw pass, so each img element gets the same photo every frame; with 2
	 * photos and 3 img elements the third shows photo 0 again.
	 */
	private int framePhotoIndex = 0;// 记录画第几张照片
	private boolean isCoverScene = false;
	private List<Bitmap> imgBitmaps = new ArrayList<Bitmap>(3);
	/**
	 * All element positions, sizes and pivots are measured from this rectangle's left/top and
	 * scaled by its width and height.
	 */
	private Rect bgDestRecf;
	/**
	 * Time after the in-animation, or the fixed time passed to drawStaticScene; animations are
	 * matched against it.
	 */
	private long progressTime = 0;// 当前动画执行的进度时间
	/**
	 * Raw time since beginTime; it drives the transition ratio.
	 */
	private long progressTimeIncludeInAnima = 0;

	/**
	 * albumFrame must be non-null here because setImgCount reads its keys, even though start()
	 * checks it for null.
	 */
	public SceneMoment(Frame albumFrame, Scene scene, boolean isCoverScene, SceneMoment fMoment, Activity activity,
			Rect bgDestRecf) {

		this.albumFrame = albumFrame;
		this.frontMoment = fMoment;
		this.scene = scene;
		this.isCoverScene = isCoverScene;
		duration = scene.getDuration() + scene.getInAniDuration();
		this.activity = activity;
		this.bgDestRecf = bgDestRecf;
		this.paint = new Paint();
		if (bgDestRecf == null) {
			calDstRecf();
		}
		destWidth = this.bgDestRecf.width();
		destHeight = this.bgDestRecf.height();
		setImgCount();
	}

	/**
	 * Fits the largest 16:9 rectangle, centered, into the display. Example 1080x1920: 1080/16=67
	 * is not greater than 1920/9=213, so the width is 1080 and the height is 67*9=603, since
	 * integer division truncates before multiplying; offY=(1920-603)/2=658, giving
	 * (0,658,1080,1261).
	 */
	private void calDstRecf() {
		int destWidth = activity.getWindowManager().getDefaultDisplay().getWidth();// 目的纹理显示屏幕宽度
		int destHeight = activity.getWindowManager().getDefaultDisplay().getHeight();// 目的纹理显示屏幕高度

		if (destWidth > destHeight) {
			swap(destWidth, destHeight);
		}

		int showWidth = 0;
		int showHeight = 0;
		int offX = 0;
		int offY = 0;

		if (destWidth / 16 > destHeight / 9) {
			showHeight = destHeight;
			showWidth = destHeight / 9 * 16;
			offX = (destWidth - showWidth) / 2;
			offY = 0;
		} else {
			showWidth = destWidth;
			showHeight = destWidth / 16 * 9;
			offX = 0;
			offY = (destHeight - showHeight) / 2;
		}
		bgDestRecf = new Rect(offX, offY, offX + showWidth, offY + showHeight);
	}

	private void swap(int destWidth, int destHeight2) {
	}

	/**
	 * After a pause, beginTime moves forward so the elapsed time is the same as at pause: started
	 * at 1000, paused at 4000 and resumed at 10000 gives beginTime 7000 and 3000 ms elapsed again.
	 * Bitmaps are reloaded on each call.
	 */
	public void start() {
		if (beginTime == -1) {
			beginTime = System.currentTimeMillis();
		} else if (beginPause != -1) {
			beginTime = System.currentTimeMillis() - (beginPause - beginTime);
			beginPause = -1;
		}
		if (albumFrame != null) {
			getBitmaps();
		}
	}

	private void setImgCount() {
		// Clamped to the frame's key count so the photo loop in getBitmaps stays within the frame.
		imgCount = scene.getImageCount();
		// 不超过帧中的照片数
		if (imgCount > albumFrame.getKeys().size()) {
			imgCount = albumFrame.getKeys().size();
		}
	}

	public boolean hasStart() {
		return beginTime != -1;
	}

	public void pause() {
		beginPause = System.currentTimeMillis();
	}

	public boolean isPauseed() {
		return beginPause != -1 == true;
	}

	/**
	 * Only the timing is reset; cached bitmaps stay until release().
	 */
	public void stop() {
		beginTime = -1;
		beginPause = -1;
	}

	// true 时间没过
	public boolean validate() {
		boolean b = true;

		// While paused, the frozen elapsed time is used, so a paused moment does not expire.
		if (beginPause == -1) {
			if (System.currentTimeMillis() - beginTime >= duration) {
				b = false;
			}
		} else {
			if (beginPause - beginTime >= duration) {
				b = false;
			}
		}
		return b;
	}

	public boolean needPrepare() {
		return false;
	}

	public void prepare() {
	}

	/**
	 * releaseLastMoment uses this so a previous moment is released only once.
	 */
	public boolean isReleased() {
		boolean b = false;
		if ((rcBitmaps.size() == 0 && imgBitmaps.size() == 0)) {
			b = true;
		}
		return b;
	}

	/**
	 * items[0] is the root element; resetting its tree lets a later replay start with rest alpha
	 * and no finished animations.
	 */
	public void release() {
		releaseEleProperty(scene.getItems().get(0));

		for (Bitmap b : rcBitmaps.values()) {
			if (b != null && !b.isRecycled()) {
			}
		}
		rcBitmaps.clear();

		for (Bitmap b : imgBitmaps) {
			if (b != null && !b.isRecycled()) {
			}
		}
		imgBitmaps.clear();
	}

	private void releaseEleProperty(Element ele) {
		ele.currentAlpha = ele.getAlpha();
		ele.clearBeforeAnimas();
		for (Element e : ele.getItems()) {
			releaseEleProperty(e);
		}
	}

	/**
	 * Ids equal to 0 are skipped; each remaining id is used as a file name under the album
	 * template directory.
	 */
	private void getBitmaps() {
		try {
			for (Long path : scene.getFiles()) {
				if (path != 0) {
					String str = PathManager.instance().dAlbumTemplateDir(BaseApplication.getInstances());
					Bitmap bitmap = CommonUtils.loadImage(str + path, 640);
					rcBitmaps.put(path, bitmap);
				}
			}
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}

		// Cover scenes load no frame photos; other scenes take the first imgCount entries of
		// albumFrame.getFiles(), which must hold at least that many.
		if (!isCoverScene) {
			imgBitmaps.clear();
			for (int i = 0; i < imgCount; i++) {
				String path = albumFrame.getFiles().get(i);
				imgBitmaps.add(CommonUtils.loadImage(path, 640));
			}
		}
	}

	/**
	 * Drawing also ends a pause by shifting beginTime, the same as start(). Example: with a 500 ms
	 * in-animation and 1200 ms elapsed, progressTime is 700.
	 */
	public void drawScene(Canvas canvas, SceneMoment lastMoment) {
		canvas.drawColor(Color.BLACK);
		canvas.clipRect(bgDestRecf);
		if (beginPause != -1) {
			// 从暂停恢复
			beginTime = System.currentTimeMillis() - (beginPause - beginTime);
			beginPause = -1;
		}
		progressTimeIncludeInAnima = System.currentTimeMillis() - beginTime;

		// Without a previous moment there is no transition, and during the first in-animation
		// period progressTime is negative, so no animation starting at 0 or later is running or
		// finished.
		if (progressTimeIncludeInAnima < scene.getInAniDuration() && lastMoment != null) {
			drawInAnima(canvas, lastMoment);
		} else {
			// The outgoing moment is released on the first frame after the transition.
			releaseLastMoment(lastMoment);
			progressTime = progressTimeIncludeInAnima - scene.getInAniDuration();
			drawSceneInProgressTime(canvas);
		}
	}

	private void releaseLastMoment(SceneMoment lastMoment) {
		if (lastMoment != null && !lastMoment.isReleased()) {
			lastMoment.release();
		}
	}

	/**
	 * The outgoing moment is drawn with its own fields at its last millisecond, and this one at
	 * -1, before any animation from time 0. Each is wrapped in save/restore so its slide offset
	 * does not reach the other.
	 */
	private void drawInAnima(Canvas canvas, SceneMoment lastMoment) {
		// 画上一个moment
		canvas.save();
		setBeforeMomentCanvasProperty(canvas);
		lastMoment.drawStaticScene(canvas, lastMoment.duration - 1);// 用末尾时刻画在画面
		canvas.restore();
		canvas.save();

		// 画这个moment
		setInAnimaCanvasProperty(canvas);
		drawStaticScene(canvas, -1);
		canvas.restore();
	}

	/**
	 * Moves the outgoing content in the direction of this scene's in-animation. Example topIn with
	 * offsetY 0.2 at ratio 0.5: it moves down by 0.8*0.5 = 0.4 of destHeight. fadeIn leaves it in
	 * place.
	 */
	private void setBeforeMomentCanvasProperty(Canvas canvas) {
		float moveW = 0, moveH = 0;
		float ratio = progressTimeIncludeInAnima * 1.0f / scene.getInAniDuration();
		if (scene.getInAni().equals(InAnimationType.topIn)) {
			moveW = 0;
			moveH = (1.f - scene.getInAniOffsetY()) * ratio;
		} else if (scene.getInAni().equals(InAnimationType.bottomIn)) {
			moveW = 0;
			moveH = 0 - (1.f - scene.getInAniOffsetY()) * ratio;
		} else if (scene.getInAni().equals(InAnimationType.leftIn)) {
			moveW = (1.f - scene.getInAniOffsetX()) * ratio;
			moveH = 0;
		} else if (scene.getInAni().equals(InAnimationType.rightIn)) {
			moveW = 0 - (1.f - scene.getInAniOffsetX()) * ratio;
			moveH = 0;
		}

		canvas.translate(destWidth * moveW, destHeight * moveH);
	}

	/**
	 * The incoming content starts (1-offset) of the screen away on the opposite side and reaches 0
	 * at ratio 1. It keeps a constant (1-offset) gap to the outgoing content, so the two slide as
	 * one strip.
	 */
	private void setInAnimaCanvasProperty(Canvas canvas) {
		float moveW = 0, moveH = 0;
		float ratio = progressTimeIncludeInAnima * 1.0f / scene.getInAniDuration();
		if (scene.getInAni().equals(InAnimationType.topIn)) {
			moveW = 0;
			moveH = (1.f - scene.getInAniOffsetY()) * (-1 + ratio);
		} else if (scene.getInAni().equals(InAnimationType.bottomIn)) {
			moveW = 0;
			moveH = (1.f - scene.getInAniOffsetY()) * (1 - ratio);
		} else if (scene.getInAni().equals(InAnimationType.leftIn)) {
			moveW = (1.f - scene.getInAniOffsetX()) * (-1 + ratio);
			moveH = 0;
		} else if (scene.getInAni().equals(InAnimationType.rightIn)) {
			moveW = (1.f - scene.getInAniOffsetX()) * (1 - ratio);
			moveH = 0;
		} else if (scene.getInAni().equals(InAnimationType.fadeIn)) {
			float ration = ratio;
			// The fade alpha sits on the shared paint, which drawChildInLoop passes down to the
			// children.
			paint.setAlpha(getintFromfloat(255 * ration));
		}
		canvas.translate(destWidth * moveW, destHeight * moveH);
	}

	public void drawStaticScene(Canvas canvas, long needTime) {
		// This overwrites progressTime, which drawScene recomputes on the next frame.
		progressTime = needTime;
		drawSceneInProgressTime(canvas);
	}

	private void drawSceneInProgressTime(Canvas canvas) {
		Element bgElement = scene.getItems().get(0);
		framePhotoIndex = 0;
		drawChildInLoop(canvas, bgElement);
	}

	/**
	 * A child is drawn inside its parent's canvas state, so it inherits the parent's transforms.
	 * The alpha captured after the parent is drawn is restored before each sibling so one child's
	 * alpha animation does not leak into the next.
	 */
	private void drawChildInLoop(Canvas canvas, Element ele) {
		if (ele.getType() == cn.bridaren.shuidi.entity.template.TemplateEnum.KType.txt) {
			drawText(canvas, ele);
		} else {
			drawElementInProgressTime(canvas, ele);
		}
		int childAlpha = paint.getAlpha();
		for (Element e : ele.getItems()) {
			canvas.save();
			drawChildInLoop(canvas, e);
			canvas.restore();
			paint.setAlpha(childAlpha);
		}
		// Clears the alpha and anti-alias setting before control returns to the parent.
		paint.reset();
	}

	/**
	 * The order matters: the running list is filled and applied to the canvas before it is
	 * cleared, and the bitmap is drawn last with the resulting transforms.
	 */
	private void drawElementInProgressTime(Canvas canvas, Element ele) {

		// 添加本element在progressTime时间内已结束和正在执行的动画
		addAnimaInProgressTime(ele);// 添加每个动画

		// 在progressTime时间内，设置本element的透明度、偏移、缩放、旋转属性
		setCanvasPropertyInProgressTime(canvas, ele);
		clearElementIsRunningAnima(ele);// 清除正在执行中的动画，变值已经在canvas中得到
		drawElementBitmaps(canvas, ele);

	}

	private void clearElementIsRunningAnima(Element ele) {
		ele.clearCurrentAnimas();// 每次执行完清空列表
	}

	private void addAnimaInProgressTime(Element ele) {
		addHasFinishedAnima(ele);
		addIsRunningAnima(ele);
	}

	/**
	 * A finished alpha animation sets currentAlpha and the paint directly; any other finished
	 * animation is appended to beforeAnimas, which releaseEleProperty clears.
	 */
	private void addHasFinishedAnima(Element ele) {
		if (ele.getAnis() != null) {
			for (Anima anima : ele.getAnis()) {
				if (anima == null)
					continue;
				// 加已经结束动画
				if (progressTime >= anima.getStart_t() + anima.getDuration()) {
					// A dA of 0 means no alpha change, so such an animation counts as a transform.
					if (anima.getdA() != 0) {
						ele.currentAlpha = anima.getdA();
						paint.setAlpha(getintFromfloat(ele.currentAlpha * 255));
					} else {
						ele.addBeforeAnima(anima);
					}
				}
			}
		}
	}

	private void addIsRunningAnima(Element ele) {
		if (ele.getAnis() != null) {
			for (Anima anima : ele.getAnis()) {
				if (anima == null)
					continue;
				// 加正在执行动画
				if (progressTime >= anima.getStart_t()
						&& progressTime < (anima.getStart_t() + anima.getDuration())) {
					ele.addCurrentAnima(anima);
				}
			}
		}
	}

	/**
	 * All translates come before any scale or rotate, so offsets stay in screen pixels and are not
	 * scaled. The element's own RotateZ is applied last.
	 */
	private void setCanvasPropertyInProgressTime(Canvas canvas, Element ele) {
		setCommonPropertyTranslate(canvas, ele);
		setHasFinishedAnimaTranslate(canvas, ele);
		setIsRunningAnimaTranslate(canvas, ele);
		setHasFinishedAnimaExceptTranslate(canvas, ele);
		setIsRunningAnimaExceptTranslate(canvas, ele);
		setCommonPropertyExceptTranslate(canvas, ele);
	}

	private void setCommonPropertyTranslate(Canvas canvas, Element ele) {
		canvas.translate(ele.getX() * destWidth, ele.getY() * destHeight);
	}

	private void setCommonPropertyExceptTranslate(Canvas canvas, Element ele) {
		RotateZ rotateZ = ele.getRotateZ();
		if (rotateZ != null) {
			// Pivot is the rect origin plus a fraction of the element size: pivotX 0.5, w 0.25,
			// width 1080 gives left+135.
			int pivotX = getintFromfloat(rotateZ.getPivotX() * ele.getW() * destWidth + bgDestRecf.left);
			int pivotY = getintFromfloat(rotateZ.getPivotY() * ele.getH() * destHeight + bgDestRecf.top);
			canvas.rotate(rotateZ.getDegree(), pivotX, pivotY);
		}
	}

	// 执行已经结束动画的偏移
	private void setHasFinishedAnimaTranslate(Canvas canvas, Element ele) {
		if (ele.getBeforeAnimas() != null) {
			for (Anima anima : ele.getBeforeAnimas()) {
				if (anima == null)
					continue;
				// 执行动画
				if (anima.getdX() != 0 || anima.getdY() != 0) {
					translateCanvas(canvas, anima, true);
				}

			}
		}
	}

	private void setHasFinishedAnimaExceptTranslate(Canvas canvas, Element ele) {
		if (ele.getBeforeAnimas() != null) {
			for (Anima anima : ele.getBeforeAnimas()) {
				if (anima == null)
					continue;
				// 执行动画
				if (anima.getSx() != 0 || anima.getSy() != 0) {
					scaleCanvas(canvas, anima, ele, true);
				} else if (anima.getDegree() != 0) {
					rotateCanvas(canvas, anima, ele, true);
				}
			}
		}
	}

	private void setIsRunningAnimaTranslate(Canvas canvas, Element ele) {
		if (ele.getCurrentAnimas() != null) {
			for (Anima anima : ele.getCurrentAnimas()) {
				if (anima == null)
					continue;
				// 执行动画
				if (anima.getdX() != 0 || anima.getdY() != 0) {
					translateCanvas(canvas, anima, false);
				}
			}
		}
	}

	private void setIsRunningAnimaExceptTranslate(Canvas canvas, Element ele) {
		if (ele.getCurrentAnimas() != null) {
			for (Anima anima : ele.getCurrentAnimas()) {
				if (anima == null)
					continue;
				// 执行动画
				if (anima.getSx() != 0 || anima.getSy() != 0) {
					scaleCanvas(canvas, anima, ele, false);
				} else if (anima.getDegree() != 0) {
					rotateCanvas(canvas, anima, ele, false);
				} else if (anima.getdA() != 0) {
					setAlpha(anima, ele);
				}
			}
		}
	}

	/**
	 * Text is drawn in drawChildInLoop; types other than rc and img draw nothing here.
	 */
	private void drawElementBitmaps(Canvas canvas, Element ele) {
		if (ele.getType() == TemplateEnum.KType.rc) {
			drawRcBitmap(canvas, ele);
		} else if (ele.getType() == TemplateEnum.KType.img) {
			drawImgBitmap(canvas, ele);
		}
	}

	private void drawRcBitmap(Canvas canvas, Element ele) {
		paint.setAntiAlias(true);
		if (rcBitmaps.get(ele.getRcId()) != null) {
			// The root element is stretched over the whole rectangle; any other element is sized
			// by its w/h fractions at the rectangle origin and placed by the canvas translate.
			if (ele.equals(scene.getItems().get(0))) {
				canvas.drawBitmap(rcBitmaps.get(ele.getRcId()), null, bgDestRecf, paint);
			} else {
				int w = getintFromfloat(ele.getW() * destWidth);
				int h = getintFromfloat(ele.getH() * destHeight);
				Rect destRect = new Rect(bgDestRecf.left, bgDestRecf.top, bgDestRecf.left + w, bgDestRecf.top + h);
				canvas.drawBitmap(rcBitmaps.get(ele.getRcId()), null, destRect, paint);
			}
		}
	}

	private void drawImgBitmap(Canvas canvas, Element ele) {
		// Guards the modulo below against division by zero.
		if (imgCount == 0) {
			return;
		}
		paint.setAntiAlias(true);

		int w = getintFromfloat(ele.getW() * destWidth);
		int h = getintFromfloat(ele.getH() * destHeight);
		Rect dstRect = new Rect(bgDestRecf.left, bgDestRecf.top, bgDestRecf.left + w, bgDestRecf.top + h);

		// 逐个画图片
		Bitmap bitmap = imgBitmaps.get(framePhotoIndex % imgCount);
		if (bitmap != null) {
			Rect srcRect = getBitmapSrcRect(bitmap, dstRect);
			canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
		}
		// Advances even for a null photo, so later elements keep their photo slots.
		framePhotoIndex++;
	}

	// 计算根据dstRect计算bitmap显示部分，从中间裁剪
	private Rect getBitmapSrcRect(Bitmap bitmap, Rect dstRect) {
		Rect srcRect = null;

		if (bitmap == null || dstRect == null) {
			return srcRect;
		}

		float dstWidthHeightRatio = dstRect.width() * 1.f / dstRect.height();

		int newBitmapWidth = bitmap.getWidth();
		int newBitmapHeight = bitmap.getHeight();
		float newBitmapWidthHeightRatio = bitmap.getWidth() * 1.f / bitmap.getHeight();
		if (Float.compare(newBitmapWidthHeightRatio, dstWidthHeightRatio) > 0) {
			// 裁剪图片左右两边
			newBitmapWidth = (int) (newBitmapHeight * dstWidthHeightRatio);
		} else {
			// 裁剪上下
			newBitmapHeight = (int) (newBitmapWidth / dstWidthHeightRatio);
		}
		int left = (bitmap.getWidth() - newBitmapWidth) / 2;
		int top = (bitmap.getHeight() - newBitmapHeight) / 2;

		srcRect = new Rect(left, top, left + newBitmapWidth, top + newBitmapHeight);
		return srcRect;
	}

	private void drawText(Canvas canvas, Element ele) {
		String str = albumFrame.getText();
		// Color is forced opaque and then given the element's static alpha, so alpha animations do
		// not affect text. Example height 603 gives size 37.
		if (str != null && !isCoverScene) {
			// 新建一个paint显示文本
			Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int color = ele.getColor() | 0xff000000;
			mTextPaint.setColor(color);
			mTextPaint.setAlpha(getintFromfloat(ele.getAlpha() * 255));
			int textSize = destHeight / 16;
			mTextPaint.setTextSize(textSize);

			// 计算文字区域的高度和宽度
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			float sizePhysicalHeight = (float) Math.ceil(fm.descent - fm.top) + 2;
			float sizePhysicalWidth = mTextPaint.measureText(str);

			// 以元素坐标为中心计算文字位置
			int x = getintFromfloat(bgDestRecf.left + ele.getX() * destWidth - sizePhysicalWidth / 2);
			// fm.top is negative, so subtracting it puts the text box's top edge half its height
			// above the element point.
			int y = getintFromfloat(bgDestRecf.top + ele.getY() * destHeight - sizePhysicalHeight / 2 - fm.top);
			canvas.drawText(str, x, y, mTextPaint);
			// Resets the shared paint; mTextPaint is created again on each call.
			paint.reset();
		}
	}

	/**
	 * Finished animations apply the full offset; running ones apply the eased fraction, e.g. dX
	 * 0.1, width 1080 at 0.5 gives 54 px.
	 */
	private void translateCanvas(Canvas canvas, Anima anima, boolean isOver) {
		float txDraw, tyDraw;
		if (isOver) {
			txDraw = anima.getdX() * destWidth;
			tyDraw = anima.getdY() * destHeight;
		} else {
			txDraw = anima.getdX() * destWidth * getAnimaPercent(anima);
			tyDraw = anima.getdY() * destHeight * getAnimaPercent(anima);
		}
		canvas.translate(txDraw, tyDraw);
	}

	private void scaleCanvas(Canvas canvas, Anima anima, Element ele, boolean isOver) {
		int pivotX = getintFromfloat(anima.getPivotX() * ele.getW() * destWidth + bgDestRecf.left);
		int pivotY = getintFromfloat(anima.getPivotY() * ele.getH() * destHeight + bgDestRecf.top);

		float sxDraw, syDraw;
		if (isOver) {
			sxDraw = anima.getSx();
			syDraw = anima.getSy();
		} else {
			// Runs from 1 to the target: sx 2 at 0.25 gives 1.25.
			sxDraw = 1 + (anima.getSx() - 1) * getAnimaPercent(anima);
			syDraw = 1 + (anima.getSy() - 1) * getAnimaPercent(anima);
		}
		canvas.scale(sxDraw, syDraw, pivotX, pivotY);
	}

	private void rotateCanvas(Canvas canvas, Anima anima, Element ele, boolean isOver) {
		int pivotX = getintFromfloat(anima.getPivot1() * ele.getW() * destWidth + bgDestRecf.left);
		int pivotY = getintFromfloat(anima.getPivot2() * ele.getH() * destHeight + bgDestRecf.top);

		float degree;
		if (isOver) {
			degree = anima.getDegree();
		} else {
			degree = anima.getDegree() * getAnimaPercent(anima);
		}
		canvas.rotate(degree, pivotX, pivotY);
	}

	private void setAlpha(Anima anima, Element ele) {
		// Eases from the last finished alpha to dA: current 1, dA 0.2 at 0.5 gives 0.6, which is
		// paint alpha 153.
		float alpha = ele.currentAlpha + (anima.getdA() - ele.currentAlpha) * getAnimaPercent(anima); // 最后一次动画结束后的alpha+动画中的alpha
		paint.setAlpha(getintFromfloat(255 * alpha));
	}

	/**
	 * Called only for running animations, where start <= progressTime < start+duration, so the
	 * duration is positive and the fraction is in [0,1).
	 */
	private float getAnimaPercent(Anima anima) {
		float percent = 1.0f * (progressTime - anima.getStart_t()) / anima.getDuration();
		return getInterpolatorValue(percent, anima.getInterpolator());
	}

	/**
	 * Any interpolator not matched returns 0, holding the animation at its start.
	 * Accelerate-decelerate is two halves that meet at 0.5: 0.25 gives 0.125 and 0.75 gives 0.875.
	 */
	private float getInterpolatorValue(float value, TemplateEnum.KInterpolator interpolator) {
		float ret = 0;
		if (interpolator == TemplateEnum.KInterpolator.kLinear) {
			ret = value;
		} else if (interpolator == TemplateEnum.KInterpolator.kAccelerte) {
			ret = value * value;
		} else if (interpolator == TemplateEnum.KInterpolator.kDecelerate) {
			ret = 1.0f - (1.0f - value) * (1.0f - value);
		} else if (interpolator == TemplateEnum.KInterpolator.kAccelerateDecelerate) {
			if (value > 0.5) {
				float newvalue = (value - 0.5f) / 0.5f;

				ret = 0.5f + (1.0f - (1.0f - newvalue) * (1.0f - newvalue)) / 2;
			} else {// 上升
				float newvalue = value / 0.5f;

				ret = (newvalue * newvalue) / 2;
			}
		}
		return ret;
	}

	protected SceneMoment frontMoment;

	/**
	 * Truncates toward zero, so 153.9 becomes 153.
	 */
	private int getintFromfloat(float temp) {
		Float f = temp;
		return f.intValue();
	}
}
