/*
 * Plays one scene of an album template as a timed animation drawn onto a Canvas, using wall-clock
 * milliseconds kept in beginTime so that paused spans are skipped. During the first inAniDuration
 * ms this moment slides or fades in over the previous moment. After that, each frame walks the
 * scene's element tree depth-first and rebuilds each element's finished and running animations for
 * progressTime. It applies them as canvas translate, scale and rotate plus paint alpha, then draws
 * template bitmaps, album photos or the frame's text. start loads the bitmaps before drawing, and
 * release resets element state and empties both bitmap collections.
 */
package cn.bridaren.shuidi.ui.worksset.tempplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;

import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.entity.template.Anima;
import cn.bridaren.shuidi.entity.template.Element;
import cn.bridaren.shuidi.entity.template.Frame;
import cn.bridaren.shuidi.entity.template.RotateZ;
import cn.bridaren.shuidi.entity.template.Scene;
import cn.bridaren.shuidi.entity.template.TemplateEnum.InAnimationType;
import cn.bridaren.shuidi.entity.template.TemplateEnum.KInterpolator;
import cn.bridaren.shuidi.entity.template.TemplateEnum.KType;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SceneMomentBak {
	
	public Frame albumFrame;
	private Scene scene ;
	
	private static final String kTag = "album";
	
	/**
	 * -1 means not started; otherwise the wall-clock time that elapsed scene time is measured
	 * from.
	 */
	private long beginTime = -1;
	/**
	 * -1 means not paused; otherwise the wall-clock time pause was called.
	 */
	private long beginPause = -1;
	/**
	 * Total length in ms including the in-animation, compared against elapsed time in validate.
	 */
	private long duration ;
	/**
	 * Template bitmaps keyed by the scene's non-zero file ids, looked up by element rcId when
	 * drawing.
	 */
	private HashMap<Long, Bitmap> rcBitmaps = new HashMap<Long, Bitmap>();
	
	private Activity activity;
	/**
	 * Target area all drawing is clipped to and positioned from; computed in calDstRecf when no
	 * rect is passed.
	 */
	private Rect bgDestRecf;
	int destWidth;
	int destHeight ;
	
	/**
	 * Counts img elements drawn so far in the current frame, choosing which album photo each gets.
	 */
	private int framePhotoIndex = 0;
	private boolean isCoverScene = false;
	private int imgCount;
	
	private List<Bitmap> imgBitmaps = new ArrayList<Bitmap>(3);
	private Paint paint;
	
	/**
	 * Scene-local time with the in-animation span removed; every animation start_t is compared
	 * against it.
	 */
	private long progressTime = 0;
	private long progressTimeIncludeInAnima = 0;
	
	protected SceneMomentBak frontMoment;
	
	public SceneMomentBak(Frame frame, Scene scene, boolean isCoverScene , SceneMomentBak fMoment , Activity activity , Rect rect){
		this.albumFrame = frame;
		this.frontMoment = fMoment;
		this.scene = scene;
		this.isCoverScene = isCoverScene;
		this.duration = scene.getDuration() + scene.getInAniDuration();
		this.activity = activity;
		this.bgDestRecf = rect;
		paint = new Paint();
		if(rect == null)
			calDstRecf();
		destWidth = bgDestRecf.width();
		destHeight = bgDestRecf.height();
		setImgCount();
	}
	
	private void calDstRecf(){
		int dwidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		int dHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		if(dwidth > dHeight) swap(dwidth, dHeight);
		int height = 0;
		int width = 0;
		int left = 0;
		int top = 0;
		
		// Fits a 16:9 box into the display with integer division, e.g. 1080x1920: 1080/16=67 is
		// not above 1920/9=213, so width=1080, height=67*9=603, top=(1920-603)/2=658.
		if(dwidth/16 > dHeight/9){
			height = dHeight;
			width = dHeight/9*16;
			left = (dwidth - width)/2;
			top = 0;
		}else{
			width = dwidth;
			height = dwidth/16*9;
			left = 0;
			top = (dHeight - height)/2;
		}
		
		bgDestRecf = new Rect(left , top , left+width , top + height);
	}
	private void swap(int src, int dest){
	}
	
	/**
	 * A first call records now; a call after pause shifts beginTime so elapsed time resumes where
	 * it stopped, e.g. begin 1000, pause 4000, resume 10000 gives beginTime 7000 and elapsed 3000.
	 */
	public void start(){
		if(beginTime == -1){
			beginTime = System.currentTimeMillis();
		}else if(beginPause != -1){
			beginTime = System.currentTimeMillis() - (beginPause - beginTime);
			beginPause = -1;
		}
		if(albumFrame != null)	getBitmaps();
	}
	
	/**
	 * Caps the photos used at the frame's key count, e.g. scene wants 3 and frame has 2 keys gives
	 * 2.
	 */
	private void setImgCount(){
		imgCount = scene.getImageCount();
		if(imgCount > albumFrame.getKeys().size()){
			imgCount = albumFrame.getKeys().size();
		}
	}
	
	public boolean hasStart(){
		return beginTime != -1;
	}
	
	public void pause(){
		beginPause = System.currentTimeMillis();
	}
	
	public boolean isPauseed(){
		return -1 != beginPause;
	}
	
	public void stop(){
		beginTime = -1;
	}
	
	/**
	 * While paused, elapsed time is frozen at the pause instant, so the moment cannot expire
	 * during a pause.
	 */
	public boolean validate(){
		if(beginPause == -1) return System.currentTimeMillis() - beginTime < duration;
		else return beginPause - beginTime < duration;
	}
	
	public boolean needPrepare(){
		return false;
	}
	
	public void prepare(){
	}
	
	public boolean isReleased(){
		return rcBitmaps.size() == 0 && imgBitmaps.size() == 0;
	}
	
	/**
	 * Resets the root element tree's alpha and finished animations so a later replay starts clean,
	 * then empties both bitmap collections, which makes isReleased true.
	 */
	public void release(){
		Element element = scene.getItems().get(0);
		releaseEleProperty(element);
		
		for(Bitmap bitmap : rcBitmaps.values()){
			if(bitmap != null && !bitmap.isRecycled()){
			}
		}
		
		rcBitmaps.clear();
		
		for(Bitmap bitmap : imgBitmaps){
			if(bitmap != null && !bitmap.isRecycled()){
			}
		}
		imgBitmaps.clear();
	}
	private void releaseEleProperty(Element element){
		element.currentAlpha = element.getAlpha();
		element.clearBeforeAnimas();
		for(Element ele : element.getItems()){
			releaseEleProperty(ele);
		}
	}
	
	/**
	 * File id 0 is skipped; cover scenes load no album photos, so imgBitmaps stays empty for them.
	 */
	private void getBitmaps(){
		for(Long id : scene.getFiles()){
			if(id != 0l){
				String bitmapPath = PathManager.instance().dAlbumTemplateDir(BaseApplication
						.getInstances());
				Bitmap bitmap = CommonUtils.loadImage(bitmapPath + id,640);
				rcBitmaps.put(id, bitmap);
			}
		}
		if(!isCoverScene){
			imgBitmaps.clear();
			for(int i=0; i<imgCount; i++){
				String path = albumFrame.getFiles().get(i);
				imgBitmaps.add(CommonUtils.loadImage(path,640));
			}
		}
	}
	
	/**
	 * Calling this while paused resumes the clock the same way start does, so drawing after pause
	 * continues playback.
	 */
	public void drawScene(Canvas canvas, SceneMomentBak lastMoment) {
		canvas.drawColor(Color.BLACK);
		canvas.clipRect(bgDestRecf);
		//如果被暂停过
		if(beginPause != -1){
			beginTime = System.currentTimeMillis() - (beginPause - beginTime);
			beginPause = -1;
		}
		progressTimeIncludeInAnima = System.currentTimeMillis() - beginTime;
		
		//if in transition animation
		if(progressTimeIncludeInAnima < scene.getInAniDuration() && lastMoment != null ){
			drawInAnima(canvas , lastMoment);
		}else{
			// Once the transition is over, the previous moment's bitmaps are dropped, at most once
			// since isReleased guards it.
			releaseLastMoment(lastMoment);
			progressTime =  progressTimeIncludeInAnima  - scene.getInAniDuration();
			drawSceneInProgressTime(canvas);
		}
		
	}

	private void releaseLastMoment(SceneMomentBak lastMoment) {
		if(lastMoment != null && !lastMoment.isReleased()){
			lastMoment.release();
		}
	}

	/**
	 * The previous moment is frozen at its last millisecond; this one is drawn at time -1 so no
	 * animation with start_t 0 or later has begun.
	 */
	private void drawInAnima(Canvas canvas , SceneMomentBak lastMoment) {
		canvas.save();
		setBeforeMomentCanvasProperty(canvas);
		lastMoment.drawStaticScene(canvas , lastMoment.duration-1);
		canvas.restore();

		canvas.save();
		setInAnimaCanvasProperty(canvas);
		drawStaticScene(canvas, -1);
		canvas.restore();
	}
	
	private void setBeforeMomentCanvasProperty(Canvas canvas) {
		float tx = 0;
		float ty = 0;
		// d runs 0 to 1 over the transition; topIn pushes the old moment down by d*(1-offsetY) of
		// the height, e.g. offset 0 and d=0.25 moves it 0.25 down.
		float d = 1.0f*progressTimeIncludeInAnima/scene.getInAniDuration();
		if(scene.getInAni() == InAnimationType.topIn){
			tx = 0;
			ty = d*(1-scene.getInAniOffsetY());
		}
		else if(scene.getInAni() == InAnimationType.bottomIn){
			tx = 0;
			ty = 0 - d*(1-scene.getInAniOffsetY());
		}
		else if(scene.getInAni() == InAnimationType.leftIn){
			tx = d*(1 -  scene.getInAniOffsetX());
			ty = 0;
		}
		else if(scene.getInAni() == InAnimationType.rightIn){
			tx = 0 - d* (1 - scene.getInAniOffsetX());
			ty=0;
		}
		canvas.translate((destWidth*tx), (destHeight*ty));
	}

	private void setInAnimaCanvasProperty(Canvas canvas) {
		float tx = 0;
		float ty = 0;
		// Mirrors the old moment's offset so the two abut: at offset 0 and d=0.25, topIn places
		// the new moment at -0.75 of the height; fadeIn instead sets paint alpha to d*255.
		float d = 1.0f*progressTimeIncludeInAnima/scene.getInAniDuration();
		if(scene.getInAni() == InAnimationType.topIn){
			tx = 0;
			ty = (d-1)*(1-scene.getInAniOffsetY());
		}
		else if(scene.getInAni() == InAnimationType.bottomIn){
			tx = 0;
			ty = (1-d)*(1-scene.getInAniOffsetY());
		}
		else if(scene.getInAni() == InAnimationType.leftIn){
			tx = (d-1)*(1 -  scene.getInAniOffsetX());
			ty = 0;
		}
		else if(scene.getInAni() == InAnimationType.rightIn){
			tx = (1-d)* (1 - scene.getInAniOffsetX());
			ty=0;
		}else if(scene.getInAni() == InAnimationType.fadeIn){
			float alpha = d;
			paint.setAlpha(getintFromfloat(255.0f*alpha));
		}
		canvas.translate((destWidth*tx), (destHeight*ty));
		
	}
	
	public void drawStaticScene(Canvas canvas , long needTime){
		progressTime = needTime;
		drawSceneInProgressTime(canvas);
	}
	
	private void drawSceneInProgressTime(Canvas canvas) {
		
		Element element = scene.getItems().get(0);
		// Reset per frame so img elements receive photos in tree order every frame.
		framePhotoIndex = 0;
		drawChildInLoop(canvas,element);
	}
	
	private void drawChildInLoop(Canvas canvas,Element ele) {
		if(ele.getType() == KType.txt){
			drawText(canvas,ele);
		}else{
			drawElementInProgressTime(canvas, ele);
		}
		// Each child starts from the alpha left after drawing its parent, and the paint is fully
		// reset once all children are done.
		int childAlpha = paint.getAlpha();
		for(Element element :ele.getItems()){
			canvas.save();
			drawChildInLoop(canvas,element);
			canvas.restore();
			paint.setAlpha(childAlpha);
		}
		paint.reset();;
	}
	
	
	/**
	 * 进度时间；
	 * @param canvas
	 * @param element
	 */
	private void drawElementInProgressTime(Canvas canvas , Element element){
		// Order matters: running animations must be collected before the canvas is transformed and
		// cleared only after, so the next frame rebuilds them.
		addAnimaInProgressTime(element);
		setCanvasPropertyInProgressTime(canvas,element);
		clearElementIsRunningAnima(element);
		drawElementBitmaps(canvas,element);
	}
	
	/**
	 * 绘制前释放动画
	 * @param element
	 */
	private void clearElementIsRunningAnima(Element element){
		element.clearCurrentAnimas();
	}
	
	/**
	 * adds the animations that have finished before progressTime and those
	 * running at progressTime (start_t <= progressTime < start_t + duration) to the element
	 */
	private void addAnimaInProgressTime(Element element) {
		addHasFinishedAnima(element);
		addIsRunningAnima(element);
	}
	
	/**
	 * 如果progressTime > anima start time + anima duration time，add to element
	 * when the anima has finished
	 * @param element 
	 */
	private void addHasFinishedAnima(Element element) {
		// A finished alpha animation only sets the element's current alpha and the paint; it is
		// not kept among the finished animations.
		if(element.getAnis() != null)
		for(Anima anima : element.getAnis()){
			if(anima == null) continue;
			if(progressTime >= anima.getStart_t() + anima.getDuration()){
				if(anima.getdA() != 0){//如果有透明度变化，设置属性跳过添加动作
					element.currentAlpha = anima.getdA();
					paint.setAlpha(getintFromfloat(255.0f*anima.getdA()));
					continue;
				}
				
				element.addBeforeAnima(anima);
			}
		}
	}
	
	private void addIsRunningAnima(Element element) {
		if(element.getAnis() == null) return;
		for(Anima anima : element.getAnis()){
			if(anima == null) continue;
			if(progressTime >= anima.getStart_t() &&
					progressTime < anima.getStart_t() + anima.getDuration())
					element.addCurrentAnima(anima);
		}
	}
	
	/**
	 * 设置属性和当前动画
	 * @param canvas
	 * @param element
	 */
	private void setCanvasPropertyInProgressTime(Canvas canvas, Element element) {
		// Translations come first so their offsets use unscaled, unrotated coordinates; scales and
		// rotations then pivot around points inside the translated element.
		setCommonPropertyTranslate(canvas , element);
		setHasFinishedAnimaTranslate(canvas,element);
		setIsRunningAnimaTranslate(canvas,element);
		setHasFinishedAnimaExceptTranslate(canvas,element);
		setIsRunningAnimaExceptTranslate(canvas,element);
		setCommonPropertyExceptTranslate(canvas , element);
		
	}
	
	private void setCommonPropertyTranslate(Canvas canvas, Element ele){
		canvas.translate((ele.getX()*destWidth), (ele.getY()*destHeight));
	}
	
	private void setCommonPropertyExceptTranslate(Canvas canvas, Element ele){
		RotateZ cp = ele.getRotateZ();
		if(cp == null) return;
		// Pivots add bgDestRecf's origin because elements are drawn from that corner after the
		// canvas translation.
		int pivotX = (getintFromfloat(cp.getPivotX()*ele.getW()*destWidth + bgDestRecf.left));
		int pivotY = (getintFromfloat(cp.getPivotY()*ele.getH()*destHeight + bgDestRecf.top));
		canvas.rotate(cp.getDegree(), pivotX, pivotY);
		
	}
	
	/**
	 * 设置 progresstime >= anima start_t + duration 的平移
	 * @param canvas
	 * @param element
	 */
	private void setHasFinishedAnimaTranslate(Canvas canvas, Element element){
		if(element.getBeforeAnimas() == null) return;
		for(Anima animation : element.getBeforeAnimas()){
			if(animation == null ) continue;
			if(animation.getdX() != 0 || animation.getdY() != 0)
				translateCanvas(canvas,animation,true);
		}
	}
	
	private void setHasFinishedAnimaExceptTranslate(Canvas canvas, Element element){
		if(element.getBeforeAnimas() == null) return;
		for(Anima anima : element.getBeforeAnimas()){
			if(anima == null) continue;
			// A finished animation with a scale is applied only as a scale, even if it also has a
			// degree.
			if(anima.getSx() != 0 || anima.getSy() != 0)
				scaleCanvas(canvas,anima,element,true);
			else if(anima.getDegree() != 0)
				rotateCanvas(canvas,anima,element,true);
		}
	}
	
	/**
	 * 设置正在运行的动画 (anima start_t <= progresstime < anima start_t + duration) 的平移
	 * @param canvas
	 * @param element
	 */
	private void setIsRunningAnimaTranslate(Canvas canvas, Element element){
		if(element.getCurrentAnimas() == null) return;
		for(Anima anima : element.getCurrentAnimas()){
			if(anima == null ) continue;
			if(anima.getdX() != 0 || anima.getdY() != 0)
				translateCanvas(canvas , anima , false);
		}
	}
	
	private void setIsRunningAnimaExceptTranslate(Canvas canvas, Element element){
		if(element.getCurrentAnimas() == null) return;
		for(Anima anima : element.getCurrentAnimas()){
			if(anima == null )  continue;
			// Priority is scale, then rotation, then alpha; only running animations interpolate
			// alpha here.
			if(anima.getSx() != 0 || anima.getSy() != 0)
				scaleCanvas(canvas,anima,element,false);
			else if(anima.getDegree() != 0)
				rotateCanvas(canvas,anima,element,false);
			else if(anima.getdA() != 0)
				setAlpha(anima,element);
		}
	}
	
	/**
	 * 绘制element效果
	 * @param canvas
	 * @param element
	 */
	private void drawElementBitmaps(Canvas canvas, Element element) {
		if (element.getType() == KType.rc) {
			drawRcBitmap(canvas, element);
		} else if (element.getType() == KType.img) {
			drawImgBitmap(canvas, element);
		}
	}

	//参数：画笔默认  画布，element；
	//思路：计算物理尺寸，抗锯齿，draw。
	private void drawRcBitmap(Canvas canvas, Element element) {

		paint.setAntiAlias(true);
		// The root element fills the whole target area; other elements are sized by their w and h
		// from the area's origin, with position from the canvas transform.
		if(element.equals(scene.getItems().get(0))){
			canvas.drawBitmap(rcBitmaps.get(element.getRcId()), null, bgDestRecf , paint);
		}else{
			int width = getintFromfloat(element.getW()* destWidth);
			int height = getintFromfloat(element.getH()* destHeight);
			Rect dst = new Rect(bgDestRecf.left , bgDestRecf.top , bgDestRecf.left + width , bgDestRecf.top + height);
			canvas.drawBitmap(rcBitmaps.get(element.getRcId()), null, dst , paint);
		}
	}

	//逻辑：首先计算图片物理尺寸，
	//在有图片时取得其矩阵dstrecf和原始bitmap的srcrecf
	//将目标取得的目标矩阵和取得的bitmap逻辑数据矩阵源，画入画布
	private void drawImgBitmap(Canvas canvas, Element element) {
		paint.setAntiAlias(true);
		int width = getintFromfloat(element.getW()*destWidth);
		int height = getintFromfloat(element.getH()*destHeight);
		
		Rect dstRect = new Rect(bgDestRecf.left,bgDestRecf.top ,
				                bgDestRecf.left+width,bgDestRecf.top + height);
		// Photos cycle through imgCount, e.g. 2 photos and 3 img elements give photos 0, 1, 0.
		Bitmap bitmap = imgBitmaps.get(framePhotoIndex % imgCount);
		if(bitmap != null){
			Rect srcRect = getBitmapSrcRect(bitmap , dstRect);
			canvas.drawBitmap(bitmap , srcRect, dstRect , paint);
		}
		framePhotoIndex++;
	}
	
	/**
	 * 根据所画目标和originbitmap返回取得机型裁切矩阵
	 * @param bitmap
	 * @param destRect
	 * @return
	 */
	private Rect getBitmapSrcRect(Bitmap bitmap , Rect destRect){
		Rect rect = null;
		if(bitmap != null && destRect != null){
			float destRatio = (destRect.width() * 1.0f / destRect.height());
			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();
			float bitmapRatio = (bitmapWidth *1.0f / bitmapHeight);
			
			if(Float.compare(bitmapRatio, destRatio) > 0){
				bitmapWidth = (int) (bitmapHeight * destRatio);
			}else{
				bitmapHeight = (int) (bitmapWidth / destRatio);
			}
			
			int left = (bitmap.getWidth() - bitmapWidth) / 2;
			int top = (bitmap.getHeight() - bitmapHeight) / 2;
			rect = new Rect(left , top , left + bitmapWidth, top + bitmapHeight);
		}
		return rect ;
	}
	
	private void drawText(Canvas canvas, Element element) {
		
		String text = albumFrame.getText();
		
		if(text != null && !isCoverScene){
			Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// Forces the color opaque before the element's own alpha is applied, and sizes text at
			// 1/16 of the target height.
			mTextPaint.setColor(0xFF000000 | element.getColor());
			mTextPaint.setAlpha(getintFromfloat(element.getAlpha()*255));
			int textSize = destHeight / 16;
			mTextPaint.setTextSize(textSize);
			FontMetrics fm = mTextPaint.getFontMetrics();
			float sizePhysicalHeight = (float) Math.ceil(fm.descent - fm.top)+2;
			float sizePhysicalWidth = mTextPaint.measureText(text);
			int x = getintFromfloat(bgDestRecf.left + element.getX()*destWidth - sizePhysicalWidth / 2);
			// Centers the text on the element's point: fm.top is negative, so subtracting it turns
			// the box's top edge into the baseline.
			int y = getintFromfloat(bgDestRecf.top + element.getY()*destHeight - sizePhysicalHeight/2 - fm.top);
			canvas.drawText(text , x, y,mTextPaint);
			paint.reset();
		}
	}
	
	/**
	 * 平移画布
	 * @param canvas
	 * @param anima
	 * @param isOver
	 */
	private void translateCanvas(Canvas canvas, Anima anima, boolean isOver){
		float txDraw =0;
		float tyDraw =0;
		// Finished animations apply the full offset; running ones scale it by the eased progress.
		if(isOver){
			txDraw = anima.getdX() * destWidth;
			tyDraw = anima.getdY() * destHeight;
		}else{
			txDraw = anima.getdX() * destWidth *getAnimaPercent(anima);
			tyDraw = anima.getdY() * destHeight * getAnimaPercent(anima);
		}
		
		canvas.translate( txDraw, tyDraw);
	}

	/**
	 * 缩放画布
	 * @param canvas
	 * @param anima
	 * @param element
	 * @param isOver
	 */
	private void scaleCanvas(Canvas canvas, Anima anima, Element element , boolean isOver){
		int pivotX = (getintFromfloat(anima.getPivotX()  * element.getW() * destWidth + bgDestRecf.left));
		int pivotY = (getintFromfloat(anima.getPivotY()  * element.getH() * destHeight + bgDestRecf.top));
		
		float sxDraw = 0;
		float syDraw = 0;
		if(isOver){
			sxDraw = anima.getSx();
			syDraw = anima.getSy();
		}else{
			// Running scales grow from 1 toward the target, e.g. sx 2 at 0.5 progress gives 1.5.
			sxDraw = 1 + (anima.getSx() - 1) * getAnimaPercent(anima);
			syDraw = 1 + (anima.getSy() - 1) * getAnimaPercent(anima);
		}
		
		canvas.scale(sxDraw, syDraw , pivotX, pivotY);
	}
	
	/**
	 * 旋转画布
	 * @param canvas
	 * @param anima
	 * @param element
	 * @param isOver
	 */
	private void rotateCanvas(Canvas canvas, Anima anima, Element element,boolean isOver){
		int pivotX = (getintFromfloat(anima.getPivot1()  * element.getW() * destWidth + bgDestRecf.left));
		int pivotY = (getintFromfloat(anima.getPivot2()  * element.getH() * destHeight + bgDestRecf.top));
		float degree = 0;
		if(isOver)
			degree = anima.getDegree();
		else
			degree = anima.getDegree()  * getAnimaPercent(anima);
		canvas.rotate(degree , pivotX, pivotY);
	}
	
	private void setAlpha(Anima anima , Element element){
		// Blends from the element's current alpha to dA, e.g. 1.0 to 0.2 at 0.5 progress gives
		// 0.6, which is paint alpha 153.
		float alpha = element.currentAlpha + (anima.getdA() - element.currentAlpha)*getAnimaPercent(anima);
		paint.setAlpha(getintFromfloat(255.0f*alpha));
	}
	
	/**
	 * calculate every animation percent
	 * when progressTime  < anima start_t the raw percent is negative
	 * 
	 * @param anima
	 * @return
	 */
	private float getAnimaPercent(Anima anima){
		// Raw fraction of the animation elapsed, then eased by the animation's interpolator.
		float percent = 1.0f*(progressTime - anima.getStart_t()) /anima.getDuration();
		return getInterpolatorValue(percent , anima.getInterpolator());
	}
	
	/**
	 * @param srcValue 
	 * @param type
	 * @return
	 */
	private float getInterpolatorValue(float srcValue , KInterpolator type){
		float destValue = 0;
		if(type == KInterpolator.kLinear){
			destValue = srcValue;
		}else if(type == KInterpolator.kAccelerte){
			destValue = srcValue * srcValue;
		}else if(type == KInterpolator.kDecelerate){
			destValue = 1 - (1 - srcValue) * (1- srcValue);
		}else if(type == KInterpolator.kAccelerateDecelerate){
			// Accelerates over the first half and decelerates over the second, e.g. 0.75 maps to
			// 0.5 in the second half and gives (1-0.25)/2+0.5 = 0.875; an unmatched type yields 0.
			if(srcValue > 0.5){
				float tempPercent = (srcValue - 0.5f) /0.5f;
				destValue = (1 - (1 - tempPercent)*(1 -tempPercent))/2 + 0.5f;
			}else{
				float tempPercent = srcValue /0.5f;
				destValue= (tempPercent * tempPercent)/2;
			}
		}
		return destValue;
	}
	
	/**
	 * Truncates toward zero, e.g. 2.9 gives 2 and -2.9 gives -2.
	 */
	private int getintFromfloat(float temp){
		Float number = temp;
		return number.intValue();
	}
}
