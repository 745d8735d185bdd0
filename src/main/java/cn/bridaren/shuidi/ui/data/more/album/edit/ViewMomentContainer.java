/*
 * Lays out moment frames (ViewMomentInEdit) vertically. Each frame shows a contiguous slice of one
 * shared media list, and slice sizes repeat through scenePhotoCounts. appendMedias, removeMediaAt
 * and setScenePhotoConfig change the list or the sizes and then call layoutFrames, which reuses
 * frames from ViewCache and releases extra ones. A photo drag starts in onPhotoBeginMove, which
 * frames call. It floats a copy of the photo in an ancestor FrameLayout, and onInterceptTouchEvent
 * feeds the following moves to onDragMove, which reorders the shared list as the finger crosses
 * slots and frames, and ends the drag on up or cancel. saveTo, getMomentInfos and getTexts read
 * back each frame's MomentInfo in child order.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.cydevex.ui.UiUtil;
import cn.cydevex.ui.ViewCache;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.album.IAlbum;

import java.util.ArrayList;

/**
 * 摘要：日记主题线性容器
 * 公共接口：
 * 		public interface DeletePhotoListener {
 * 			public void onPhotoDeleted();
 * 		}
 * 
 *      public interface WantPhotoListener {
 *      	public void onWantPhoto(int maxCount);
 *      }
 *
 *      //更新场景配置
 *      public void setScenePhotoConfig(ArrayList<Integer> newConfig); 
 *      //添加视频/照片素材
 *      public void appendMedias(ArrayList<IMedia> medias);
 *      //保存到相册数据
 *      public void saveTo(IAlbum album);
 *      //获取最后一帧的素材数目
 *      public int getLastFramePhotoCount();
 *      public ArrayList<IAlbum.MomentInfo> getMomentInfos();
 *      
 *      //设置文本
 *      public void setTexts(ArrayList<String> texts);
 *		//获取文本
 *      public ArrayList<String> getTexts();
 */
@SuppressLint("NewApi")
public class ViewMomentContainer extends LinearLayout implements View.OnClickListener {
	/**
	 * Notified after removeMediaAt and on every drag move, so it must be set before either can
	 * happen.
	 */
	public interface DeletePhotoListener {
		public void onPhotoDeleted();
	}
	
	/**
	 * Receives the maxCount passed to wantSelectPhoto.
	 */
	public interface WantPhotoListener {
		public void onWantPhoto(int maxCount);
	}
	
    private DeletePhotoListener deleteListener;
	/**
	 * The single ordered media list; a frame shows the range starting at its mediaStartIndex with
	 * mediaCount items.
	 */
	private ArrayList<IMedia> frameMedias;
	private ScrollView scrollView;
	/**
	 * Photo capacity per frame, reused cyclically by frame position; it must be set before any
	 * layout with media present.
	 */
	private ArrayList<Integer> scenePhotoCounts;
	
	private WantPhotoListener wantPhotoListener;
	/**
	 * Padding used only for the floating photo's initial size; onPhotoBeginMove overwrites that
	 * size.
	 */
	private final int photoMargin = 30;
	private ViewPhotoInMomentInEdit movingPhoto;
	private FrameLayout container;
	/**
	 * Scratch rects, reused across touch events to avoid allocating on each move.
	 */
	private Rect tempRect;
	private Rect movingRect;
	
	public ViewMomentContainer(Context context) {
        super(context);
        init(context);
	}

	public ViewMomentContainer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init(context);
	}
	
	public ViewMomentContainer(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    init(context);
	}
	
    /**
     * @brief 索引
     */
	private int indexOfFrame(ViewMomentInEdit say) {
		for(int iFrame = 0; iFrame != getChildCount(); iFrame ++) {
			if (getChildAt(iFrame) == say)
				return iFrame;
		}
		assert(false);
		return -1;
	}
	
	// 按场景配置把素材依次分配到各帧，多余的帧回收
	private void layoutFrames(int startingFrameIndex, int photoStartIndex) {
        int startIndex = photoStartIndex;
        int frameIndex = startingFrameIndex;
        int photoCount = frameMedias.size();
        int currentFrameCount = getChildCount();
        // With no media, every frame goes back to the cache and the container is emptied.
        if (photoCount == 0) {
            for(int iFrame = 0; iFrame != currentFrameCount; iFrame ++) {
                ViewCache.releaseView(getChildAt(iFrame));
            }
            removeAllViews();
            return;
        }
		
		int configCount = scenePhotoCounts.size();
		int remainingPhotoCount = photoCount - startIndex;
		// Happens when the starting frame begins exactly at the end of the list, for example after
		// deleting the only photo of the last frame; just that frame is removed.
		if (remainingPhotoCount == 0) {
		    View child = getChildAt(frameIndex);
		    ViewCache.releaseView(child);
		    removeViewAt(frameIndex);
		    return;
		}
		// Counts frames in use as position + 1, so the trim loop below keeps exactly the frames
		// filled here.
		int frameCount = frameIndex + 1;
		while(true) {
			int sceneCount = scenePhotoCounts.get(frameIndex % configCount);
			int photoCountInFrame = remainingPhotoCount >= sceneCount? sceneCount : remainingPhotoCount;
			ViewMomentInEdit frame;
			if (frameIndex >= currentFrameCount) {
			    frame = (ViewMomentInEdit) ViewCache.dequeView(ViewMomentInEdit.class, getContext());
			    if (frame == null) {
			        frame = new ViewMomentInEdit(getContext());
			    }
                addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                currentFrameCount++;
			}
		    else
			    frame = (ViewMomentInEdit)getChildAt(frameIndex);
			
			frame.setPhotos(startIndex, photoCountInFrame, frameMedias);
			startIndex += photoCountInFrame;
			// Subtracts the full capacity rather than the amount placed, so a partly filled final
			// frame drives the remainder to zero or below and ends the loop.
			remainingPhotoCount -= sceneCount;
			if (remainingPhotoCount <= 0) {
				break;
			}
            frameCount++;
            frameIndex++;
		}
		// Removes from the end backward so the child indexes still to be removed do not shift.
		for (int iFrame = currentFrameCount; iFrame > frameCount; iFrame--) {
		    ViewCache.releaseView(getChildAt(iFrame-1));
		    removeViewAt(iFrame - 1);
		}
	}
	
	/**
	 * Builds the drag helpers once. movingPhoto is the floating copy of a dragged photo.
	 * measureFrame is a floating frame measured up front, and its height sets the height of
	 * movingLayer, which stacks that frame under a translucent overlay.
	 */
	private void init(Context context) {
		frameMedias = new ArrayList<IMedia>();

		int maginLR = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
		int maginTB = getResources().getDimensionPixelSize(R.dimen.activity_content_top_space);
		int h = getResources().getDimensionPixelSize(R.dimen.bn_height);
		LinearLayout.LayoutParams lp= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,h);
		lp.leftMargin = maginLR;
		lp.rightMargin = maginLR;
		lp.topMargin = maginTB;
		lp.bottomMargin = maginTB;
		
		movingPhoto = new ViewPhotoInMomentInEdit(context);
		FrameLayout.LayoutParams mlp= new FrameLayout.LayoutParams(photoMargin + ViewMomentInEdit.sPhotoViewSize + photoMargin, 
				photoMargin + ViewMomentInEdit.sPhotoViewSize + photoMargin);
		mlp.gravity = Gravity.LEFT | Gravity.TOP;
		movingPhoto.setLayoutParams(mlp);
		// ImageView.setAlpha(int) takes 0 to 255, so the floating image is about 78% opaque.
		movingPhoto.getImgPhotoView().setAlpha(200);
		
		movingRect = new Rect();
		tempRect = new Rect();
		measureFrame = new ViewMomentInEdit(context);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,  FrameLayout.LayoutParams.WRAP_CONTENT);
		measureFrame.setLayoutParams(flp);
		measureFrame.isFloating = true;
		UiUtil.measureView(measureFrame);
		int height = measureFrame.getMeasuredHeight();
		movingLayer = new FrameLayout(context);
		FrameLayout.LayoutParams movingLayerLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
		movingLayerLP.gravity = Gravity.LEFT | Gravity.TOP;
		movingLayer.setLayoutParams(movingLayerLP);
		movingLayer.addView(measureFrame);
		View v = new View(context);
		// Black at alpha 0x10 of 0xFF, a faint shade over the floating frame.
		v.setBackgroundColor(0x10000000);
		FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,  
				FrameLayout.LayoutParams.MATCH_PARENT);
		movingLayer.addView(v,vlp);
	}
	
	/**
	 * index is an absolute position in the shared list. Layout restarts from the frame that held
	 * the photo, so earlier frames are untouched. If the frame is not found, layout restarts from
	 * frame 0 but still begins at that frame's start index.
	 */
	public void removeMediaAt(int index, ViewMomentInEdit deleteFrame) {
	    int frameIndex = 0;
		for (; frameIndex < this.getChildCount(); frameIndex++)
		{
			if (((ViewMomentInEdit)this.getChildAt(frameIndex)).equals(deleteFrame))
				break;
		}
		if (frameIndex >= this.getChildCount()) {
			frameIndex = 0;
		}
		frameMedias.remove(index);
		layoutFrames(frameIndex, deleteFrame.mediaStartIndex());
		deleteListener.onPhotoDeleted();
	}
	
	private ViewMomentInEdit dragFrame;
	private int dragOffsetY;
	private int frameIndex;
	private ViewMomentInEdit measureFrame;
	private FrameLayout movingLayer;
	
	private boolean dragging = false;
	private ViewMomentInEdit touchedFrame = null;
	private int touchedIndex=-1;
	private int pressIndex;
	private boolean reordering = false;
	private ViewMomentInEdit originFrame;
	private ViewMomentInEdit pendingFrame = null;
	
	/**
	 * Runs for each move of a photo drag. The loop walks dragFrame up or down one neighbour at a
	 * time while the finger is above or below the current frame's visible rect. It stops early
	 * when the rect just read is shorter than the neighbour's measured height, which is the case
	 * for a frame that is partly scrolled out of view.
	 */
	public void onDragMove(MotionEvent ev) {
		int rawx = (int)ev.getRawX();
		int rawy = (int)ev.getRawY();
		setMovingPhotoLoc(rawx, rawy);
		this.getGlobalVisibleRect(tempRect);
		
		autoScroll(rawx,rawy);
		ViewMomentInEdit lastFrame = dragFrame;
		int lastIndex = frameIndex;
		do {
			dragFrame.getGlobalVisibleRect(tempRect);
			if (rawy < tempRect.top) {
				if (0 != frameIndex) {
					ViewMomentInEdit neighbour = (ViewMomentInEdit)getChildAt(frameIndex - 1);
					frameIndex--;
					dragFrame = neighbour;
					if (tempRect.height() < dragFrame.getMeasuredHeight())
					    break;
				} else
				    break;
			} else if (rawy > tempRect.bottom) {
				if (frameIndex + 1 != getChildCount()) {
					ViewMomentInEdit neighbour = (ViewMomentInEdit)getChildAt(frameIndex + 1);
					frameIndex++;
					dragFrame = neighbour;
					if (tempRect.height() < dragFrame.getMeasuredHeight())
					    break;
				} else
				    break;
			} else
			    break;
		} while (true);
		// Finger offsets inside the last rect read by the loop; getIndexOfPoint turns them into a
		// slot.
		int left = rawx - tempRect.left;
		int top = rawy - tempRect.top;
	    // Crossing into another frame moves the media between frames, so every frame from the
	    // last one to the current one is rebound, because their contents shift.
	    if (lastFrame != dragFrame) {
            int subIndex = dragFrame.getIndexOfPoint(left, top);
            int absIndex = dragFrame.mediaStartIndex() + subIndex;
            // Absolute position of the dragged media: the old frame's start plus its placeholder
            // slot.
            int imageAbsIndex = lastFrame.indexOfVirtualMedia() + lastFrame.mediaStartIndex();
            moveMedia(imageAbsIndex, absIndex);
            dragFrame.setPhotos(dragFrame.mediaStartIndex(), 
                    dragFrame.mediaCount(), 
                    frameMedias);
            
            lastFrame.setPhotos(lastFrame.mediaStartIndex(), 
                    lastFrame.mediaCount(), 
                    frameMedias);
            for (int iFrame = Math.min(lastIndex, frameIndex) + 1; iFrame < Math.max(lastIndex, frameIndex); iFrame++) {
                ViewMomentInEdit midFrame = (ViewMomentInEdit)getChildAt(iFrame);
                midFrame.setPhotos(midFrame.mediaStartIndex(), 
                        midFrame.mediaCount(), 
                        frameMedias);
            }
            // The slot under the finger becomes the placeholder, so the next move measures from
            // there.
            dragFrame.setMediaToVirtual(subIndex);
        } else {
			int subIndex = dragFrame.getIndexOfPoint(left, top);
			int index = dragFrame.indexOfVirtualMedia();
			// Nothing changes while the finger stays over the placeholder's own slot. Otherwise
			// local slots become absolute: with start 4, placeholder 1 and finger slot 3, this
			// calls moveMedia(5, 7).
			if (subIndex != index) {
				index += dragFrame.mediaStartIndex();
				subIndex += dragFrame.mediaStartIndex();
				moveMedia(index, subIndex);
				dragFrame.setPhotos(dragFrame.mediaStartIndex(), 
						dragFrame.mediaCount(), 
						frameMedias);
				dragFrame.setMediaToVirtual(subIndex - dragFrame.mediaStartIndex());
			}
        }
	}
	
	/**
	 * Scrolls when the finger is within 60 px of the container's visible top or bottom. Upward it
	 * scrolls half the shortfall, so 20 px from the top scrolls up 20. Downward it scrolls the
	 * full shortfall, so 20 px from the bottom scrolls down 40.
	 */
	private void autoScroll(int rawx, int rawy) {
		this.getGlobalVisibleRect(tempRect);
		int top = rawy - tempRect.top;
		int bottom = tempRect.bottom - rawy;
		final int bound = 60;
		if (top < bound) {
			int offset = (bound - top) / 2;
			this.scrollView.scrollBy(0, -offset);
		} else if (bottom < bound) {
			int offset = bound - bottom;
			this.scrollView.scrollBy(0, offset);
		}
	}
	
	private void moveLayerTo(int rawx, int rawy) {
		this.container.getGlobalVisibleRect(movingRect);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) movingLayer.getLayoutParams();
        // dragOffsetY keeps the grab point of the layer under the finger.
        lp.topMargin = rawy - movingRect.top - dragOffsetY;
        requestLayout();
	}
	
	public void wantSelectPhoto(ViewMomentInEdit moment, int maxCount) {
		// Remembers which frame asked, so the photos picked later can be matched to it.
		pendingFrame = moment;
		wantPhotoListener.onWantPhoto(maxCount);
	}
	
	public void onMomentBeginMove(ViewMomentInEdit moment, MotionEvent ev) {
		
	}
	
	/**
	 * @brief 开始拖拽
	 */
	public void onPhotoBeginMove(ViewPhotoInMomentInEdit photo, ViewMomentInEdit moment, int pressIndex, MotionEvent ev) {
	    // A floating photo that is still attached means a drag is in progress, so a second press
	    // is ignored.
	    if (movingPhoto.getParent() != null)
	        return ;
        
	    if (this.container == null) {
			// Relies on fixed nesting: the ScrollView is two parents up and the FrameLayout used
			// as the drag overlay is three parents up.
			this.container = (FrameLayout)this.getParent().getParent().getParent();
			this.scrollView = (ScrollView)this.getParent().getParent();
		}
		// Keeps the ancestors, including the ScrollView, from taking over the move events while a
		// drag runs.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		
		ViewGroup.LayoutParams lp = movingPhoto.getLayoutParams();
		// The floating copy is 1.2 times the tile, so a 100 px photo floats at 120 px.
		lp.width = (int) (photo.getWidth() * 1.2);
		lp.height = (int)(photo.getHeight() * 1.2);
		movingPhoto.setLayoutParams(lp);
		
		dragging = true;
		this.pressIndex = pressIndex;
		movingPhoto.setPhoto(photo.getPhoto());
		this.container.addView(movingPhoto);
		setMovingPhotoLoc((int)ev.getRawX(), (int)ev.getRawY());
		dragFrame = moment;
		originFrame = moment;
		frameIndex = indexOfFrame(moment);
		// The pressed slot becomes the placeholder that onDragMove moves around.
		dragFrame.setMediaToVirtual(pressIndex);
	}
	
	/**
	 * @brief 移除拖拽
	 */
	public void stopDrag(MotionEvent ev) {
		// Turns the placeholder back into a real photo at its final slot, then detaches the
		// floating copy; onInterceptTouchEvent clears the dragging flag after this returns.
		dragFrame.releaseVirtualToReal();
		dragFrame = null;
		container.removeView(movingPhoto);
	}
	
	/**
	 * dest counts positions after the removal: for [A, B, C, D], moveMedia(0, 2) gives [B, C, A,
	 * D].
	 */
	private void moveMedia(int source, int dest) {
		IMedia item = frameMedias.remove(source);
		frameMedias.add(dest, item);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only events whose action index is 0 are handled; with that index, getAction() below
		// carries no pointer bits.
		if (ev.getActionIndex() != 0) {
			Log.v("ViewMomentContainer", "on other ev");
			return false;
		}
		if (dragging) {
			int action = ev.getAction();
			switch(action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				stopDrag(ev);
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				onDragMove(ev);
				// The delete listener is also notified on every drag move, not only on deletions.
				deleteListener.onPhotoDeleted();
				break;
			default:
				break;
			}
		} else if (reordering) {
			int action = ev.getAction();
			switch(action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				finishReorder(ev);
				reordering = false;
				break;
			case MotionEvent.ACTION_MOVE:
				reorderOnMove(ev);
				break;
			default:
				break;
			}
		}
		// Never intercepts, so children keep getting the touch stream while this container watches
		// it to drive the drag.
		return false;
	}

	private void reorderOnMove(MotionEvent ev) {
		int rawx = (int)ev.getRawX();
		int rawy = (int)ev.getRawY();
        autoScroll(rawx,rawy);
		moveLayerTo(rawx, rawy);
		
		touchedFrame.getGlobalVisibleRect(tempRect);
		if (rawy < tempRect.top) {
			// Upward swaps stop at position 1, so the child at position 0 is never moved by this
			// path.
			if (touchedIndex != 1)
			{
				ViewMomentInEdit neighbour = (ViewMomentInEdit)getChildAt(touchedIndex - 1);
				neighbour.getGlobalVisibleRect(tempRect);
				// The floating layer's top edge; a swap happens once it passes the neighbour's
				// vertical middle.
				int middle = rawy - dragOffsetY;
				if (middle < (tempRect.bottom + tempRect.top)/ 2) {
					View child = getChildAt(touchedIndex - 1);
					removeView(child);
					// Removing the child above shifts the touched frame up one place, and
					// re-adding that child at the old index puts it below, which swaps the two.
					addView(child, touchedIndex);
					touchedIndex--;
				}
			}
		} else if (rawy > tempRect.bottom) {
			if (touchedIndex+1 !=  getChildCount()) {
				ViewMomentInEdit neighbour = (ViewMomentInEdit)getChildAt(touchedIndex + 1);
				neighbour.getGlobalVisibleRect(tempRect);
				// The floating layer's bottom edge, found by adding one frame's measured height to
				// its top.
				int middle = rawy - dragOffsetY + measureFrame.getMeasuredHeight();
				if (middle > (tempRect.bottom + tempRect.top)/ 2) {
					View child = getChildAt(touchedIndex + 1);
					removeView(child);
					addView(child, touchedIndex);
					touchedIndex++;
				}
			}
		}
	}

	private void finishReorder(MotionEvent ev) {
		container.removeView(movingLayer);
		touchedFrame.setVisibility(View.VISIBLE);
		touchedFrame = null;
		touchedIndex = -1;
	}
	
	/**
	 * @brief 设置移动后的位置
	 */
	public void setMovingPhotoLoc(int rawx, int rawy) {
		container.getGlobalVisibleRect(movingRect);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) movingPhoto.getLayoutParams();
        lp.topMargin = rawy - movingRect.top - lp.height/2;
        lp.leftMargin = rawx - movingRect.left - lp.width/2;
		requestLayout();
	}
	
	public void appendMedias(ArrayList<IMedia> medias) {
		frameMedias.addAll(medias);
		// Layout restarts at the last frame so a partly filled last frame fills up before new
		// frames are added; with no frames it starts from scratch.
		int frameIndex = getChildCount() - 1;
		int startIndex;
		if (frameIndex < 0) {
			frameIndex = 0;
			startIndex = 0;
		} else {
			startIndex = ((ViewMomentInEdit)getChildAt(frameIndex)).mediaStartIndex();
		}
		layoutFrames(frameIndex, startIndex);
	}
	
	public void setOnDeletePhotoListener(DeletePhotoListener listener) {
		this.deleteListener = listener;
	}
	
	public void setOnWantPhotoListener(WantPhotoListener listener) {
		this.wantPhotoListener = listener;
	}
	
	public boolean hasContent() {
		for(int iFrame = 0, len = getChildCount(); iFrame != len; iFrame++) {
			ViewMomentInEdit frame = (ViewMomentInEdit)getChildAt(iFrame);
			// A null child ends the scan with false, even if a later frame has content.
			if (frame == null) {
				return false;
			}
			if (frame.getMomentInfo() != null) {
				return true;
			}
		}
		
		return false;
	}

	public void saveTo(IAlbum editingAlbum) {
		ArrayList<IAlbum.MomentInfo> momentInfos = new ArrayList<IAlbum.MomentInfo>();
		for(int iFrame = 0, len = getChildCount(); iFrame != len; iFrame++) {
			ViewMomentInEdit frame = (ViewMomentInEdit)getChildAt(iFrame);
			IAlbum.MomentInfo i = frame.getMomentInfo();
			// Frames with no MomentInfo are skipped, so empty frames are not saved.
			if (i != null) {
				momentInfos.add(i);
			}
		}
		editingAlbum.getEditor().resetMoments(momentInfos);
	}

	public void setScenePhotoConfig(ArrayList<Integer> newConfig) {
		this.scenePhotoCounts = newConfig;
        // With media present, a new config re-slices everything from the first frame.
        if (frameMedias.isEmpty() == false) {
            layoutFrames(0, 0);
        }
	}

	/**
	 * Flattens the media of each frame's MomentInfo in child order, which can differ from the
	 * shared list while a placeholder is active.
	 */
	public ArrayList<IMedia> getContainerMedias() {
		ArrayList<IMedia> result = new ArrayList<IMedia>();
		for(int iFrame = 0, len = getChildCount(); iFrame != len; iFrame++) {
			ViewMomentInEdit frame = (ViewMomentInEdit)getChildAt(iFrame);
			IAlbum.MomentInfo i = frame.getMomentInfo();
			if (i != null) {
				for (IMedia item : i.medias) {
					result.add(item);
				}
			}
		}
		return result;
	}
	
	public int getLastFramePhotoCount() {
		// Needs at least one frame, and the last frame must return a MomentInfo.
		ViewMomentInEdit frame = (ViewMomentInEdit)getChildAt(getChildCount()-1);
		return frame.getMomentInfo().medias.size();
	}

	public ArrayList<IAlbum.MomentInfo> getMomentInfos() {
		ArrayList<IAlbum.MomentInfo> momentInfos = new ArrayList<IAlbum.MomentInfo>();
		for(int iFrame = 0, len = getChildCount(); iFrame != len; iFrame++) {
			ViewMomentInEdit frame = (ViewMomentInEdit)getChildAt(iFrame);
			IAlbum.MomentInfo i = frame.getMomentInfo();
			if (i != null) {
				momentInfos.add(i);
			}
		}
		return momentInfos;
	}

	public void setTexts(ArrayList<String> texts) {
		// Texts pair with frames by position; extra entries on either side are ignored.
		for (int i = 0;i < getChildCount() && i < texts.size(); ++i) {	
			ViewMomentInEdit momentFrame =  (ViewMomentInEdit)getChildAt(i);
			String text = texts.get(i);
			// Null or empty entries leave that frame's current description unchanged.
			if (text == null || text.equals(""))
				continue;
			momentFrame.setDesc(texts.get(i));
		}
	}

	public ArrayList<String> getTexts() {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0;i < getChildCount(); ++i) {
			ViewMomentInEdit momentFrame =  (ViewMomentInEdit)getChildAt(i);
			// Needs every frame to return a MomentInfo, and gives one entry per frame, nulls
			// included.
			texts.add(momentFrame.getMomentInfo().desc);
		}
		return texts;
	}

	@Override
	public void onClick(View v) {
		// Inserts a new, empty frame at the top, built directly rather than taken from ViewCache.
		ViewMomentInEdit sm = new ViewMomentInEdit(getContext());
		this.addView(sm, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
