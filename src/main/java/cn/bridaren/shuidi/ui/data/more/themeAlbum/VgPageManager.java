/*
 * Shows the items of a theme album one page at a time and lets the user swipe between them using
 * two recycled page views. currentPage is the page on screen. preparePage is loaded with the
 * neighbouring item when a swipe starts, and the two references are swapped when a turn animation
 * ends. Horizontal positions live in currrentPageLeft and preparPageLeft. onScroll sets them from
 * the finger offset, PageHorizontalAnimation interpolates them, and onLayout places both pages
 * from them after each requestLayout. Touches are ignored while an animation runs, and on release
 * the drag state decides whether to complete the turn or slide the page back.
 */
package cn.bridaren.shuidi.ui.data.more.themeAlbum;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.data.theme_album.theme_album_template.ThemeAlbumTemplate;

public class VgPageManager extends FrameLayout implements GestureDetector.OnGestureListener {
	public interface NavListener {
		void switchNav();
		void hideNav();
	}

	private enum AniState {
		kLeftToRight, kRightToLeft, kNone
	}

	/**
	 * Moves one page horizontally by rewriting its shared left field on every frame and requesting
	 * layout, rather than transforming the drawing; the single instance is reused for every turn
	 * and slide-back.
	 */
	private class PageHorizontalAnimation extends Animation {
		private static final long kPortrailAniDuration = 300;

		private View v;
		private int srcLeft;
		private int destLeft;
		private boolean isCurrent;

		/**
		 * Starts from the page's current left, so a partly dragged page continues from where the
		 * finger left it; isCurrent picks which shared field is read here and written each frame.
		 * Any animation still attached to the previously animated view is cleared first, since
		 * this instance runs on one view at a time.
		 */
		public void startAnimation(View v, int destLeft, boolean isCurrent) {
			if (this.v != null) {
				this.v.clearAnimation();
			}
			this.v = v;
			this.isCurrent = isCurrent;

			if (isCurrent) {
				this.srcLeft = currrentPageLeft;
			} else {
				this.srcLeft = preparPageLeft;
			}
             
			this.destLeft = destLeft;
            long duration = (Math.abs(destLeft - srcLeft) * kPortrailAniDuration) / v.getWidth();
			setDuration(kPortrailAniDuration);
			v.startAnimation(this);
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			// Linear interpolation between the two lefts: with srcLeft -780, destLeft 0 and
			// interpolatedTime 0.5 the page is placed at -390.
			int tmpDestLeft = (int)((destLeft - srcLeft) * interpolatedTime + srcLeft);
			if (isCurrent) {
				currrentPageLeft = tmpDestLeft;
			} else {
				preparPageLeft = tmpDestLeft;
			}
			requestLayout();
		}
	}

	public void release() {
		page1.release();
		page2.release();
	}

	private enum PageState {
		kMoveLeftToRight, kMoveRightToLeft, kMoveWait
	}

	// true 当前动画尚未结束
	private boolean inAni = false;

	private NavListener l;

	private PageState state = PageState.kMoveWait;
	private AniState aniState = AniState.kNone;  // 转向动画状态
	private ViewThemeAlbumBrowserPage currentPage;
	private ViewThemeAlbumBrowserPage preparePage;
	private ViewThemeAlbumBrowserPage page1;
	private ViewThemeAlbumBrowserPage page2;

	private GestureDetector gestureDetector; 
	private int currentIndex;
	private ThemeAlbum album;
	/**
	 * Pixels a drag must exceed for release to complete a turn instead of sliding back.
	 */
	private int turnSize = 20; // 转向边界

	private int currrentPageLeft;
	private int preparPageLeft;

	private boolean inAnimation = false;

	private PageHorizontalAnimation pageAni;

	private boolean discardTouch = false;  // 滚动到头，或者尾，丢弃此手势

	public VgPageManager(Context context, ThemeAlbum album, NavListener l) {
		super(context);    
		this.album = album;
		init(context);
		this.l = l;
	}

	private void init(Context context) {
		page1 = new ViewThemeAlbumBrowserPage(context);
		page2 = new ViewThemeAlbumBrowserPage(context);
		addView(page1);
		addView(page2);

		gestureDetector = new GestureDetector(context, this);
		// page2 was added last, so it starts on top of page1 as the visible page.
		currentPage = page2;
		preparePage = page1;

		ThemeAlbumTemplate tmp = ShuiDi.controller().getThemeAlbumManager().getTemplateMgr().templateForThemeAlbum(0L);
		page1.setTemplate(tmp, album);
		page2.setTemplate(tmp, album);

		currentIndex = 0;
		currentPage.updatePage(album.itemAt(currentIndex), currentIndex, album.itemCount());
		currentPage.setAutoPlay(true);

		pageAni = new PageHorizontalAnimation();
		pageAni.setFillAfter(true);
		pageAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				inAni = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				inAni = false;
				preparePage.clearAnimation();
				currentPage.clearAnimation();
				// kNone marks a slide-back, where no swap happens and the animated page keeps the
				// left the animation ended on.
				if (aniState != AniState.kNone) {
					currrentPageLeft = 0;
					if (aniState == AniState.kLeftToRight) {
						// After a turn the new current page sits at 0 and the old one is parked
						// one width off screen, to the right after going back and to the left
						// after going forward; then the references swap.
						preparPageLeft = currentPage.getMeasuredWidth();
					} else {
						preparPageLeft = -currentPage.getMeasuredWidth();
					}

					ViewThemeAlbumBrowserPage tmpPage = currentPage;
					currentPage = preparePage;
					preparePage = tmpPage;

					// The new current page is raised above the other and is the only one allowed
					// to auto-play.
					currentPage.bringToFront();
					currentPage.setAutoPlay(true);
					preparePage.setAutoPlay(false);
				}

			}
		});
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int index) {
		currentIndex = index;
		currentPage.updatePage(album.itemAt(currentIndex), currentIndex, album.itemCount());
	}

	public void pauseVoice() {
		currentPage.setAutoPlay(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// Every event is dropped while a page animates, so a new drag cannot move pages
		// mid-animation.
		if (inAni)
			return result;

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// A gesture that hit the first or last page ends here without turning, resetting the
			// flag for the next touch.
			if (discardTouch) {
				discardTouch = false;
			} else  {
				switch (state) {
				case kMoveLeftToRight:
					// Completes the turn if more than turnSize pixels of the previous page are
					// visible: width 1080 and preparPageLeft -1050 leave 30 visible, which exceeds
					// 20.
					if (preparPageLeft + preparePage.getMeasuredWidth() > turnSize) {
						turnFront();
					} else {
						turnBack();
					}
					break;
				case kMoveRightToLeft:
					if (currrentPageLeft < -turnSize) {
						turnNext();
					} else {
						turnBack();
					}
					break;
				case kMoveWait:
					// No drag happened, so the release goes to the gesture detector to report a
					// tap or fling.
					return gestureDetector.onTouchEvent(ev);
				default:
					break;
				}
				state = PageState.kMoveWait;
				result = true;
			}
		} else {
			result = gestureDetector.onTouchEvent(ev);
		}
		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		int wMs = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int hMs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

		page2.measure(wMs, hMs);
		page1.measure(wMs, hMs);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// FrameLayout first places both children at its origin; the calls below override that with
		// the tracked offsets.
		super.onLayout(changed, l, t, r, b);

		preparePage.layout(preparPageLeft, 0, preparPageLeft + preparePage.getMeasuredWidth(), preparePage.getMeasuredHeight());
		currentPage.layout(currrentPageLeft, 0, currrentPageLeft + currentPage.getMeasuredWidth(), currentPage.getMeasuredHeight());
	}

	private boolean prepareFront() {
		boolean result = false;
		// Going back stops at index 0 with a toast; otherwise the previous item is loaded, raised
		// above the current page and parked one width to the left so it can slide in over it.
		if (currentIndex == 0) {
			Toast.makeText(getContext(), "已经是第一页啦~", Toast.LENGTH_SHORT).show();
		} else {
			preparePage.updatePage(album.itemAt(currentIndex-1), currentIndex -1, album.itemCount());
			preparePage.bringToFront();
			preparPageLeft = -preparePage.getMeasuredWidth();
			result = true;
		}
		return result;
	}

	public void reloadCurrentPages() {
		currentPage.reloadPage();
		currentPage.setAutoPlay(true);
	}

	private boolean prepareNext() {
		boolean result = false;
		if (currentIndex + 1 >= album.itemCount()) {
			Toast.makeText(getContext(), "已经是最后一页啦~", Toast.LENGTH_SHORT).show();
		} else {
			preparePage.updatePage(album.itemAt(currentIndex + 1), currentIndex + 1, album.itemCount());
			// The next item is revealed rather than slid in: it lies under the current page at
			// left 0 while the current page is dragged off to the left.
			currentPage.bringToFront();
			preparPageLeft = 0;
            result = true;
		}
		return result;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		l.switchNav();
		return true;
	} 

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean result = false;
		// dx is the total travel since the finger went down, so positions are set absolutely
		// rather than accumulated.
		int dx = (int)(e2.getX() - e1.getX());
		if (!discardTouch) {
			if (state == PageState.kMoveWait) {
				// Only the first scroll of a drag picks the direction; a negative distanceX means
				// the finger moves right, toward the previous item. With no item that way the rest
				// of the gesture is discarded.
				if (distanceX < 0) {
					if (!prepareFront()) {
						discardTouch = true;
						return result;
					}
					state = PageState.kMoveLeftToRight;
					preparPageLeft = -preparePage.getMeasuredWidth() + dx;
				} else {
					if (!prepareNext()) {
						discardTouch = true;
						return result;
					}
					state = PageState.kMoveRightToLeft;
					currrentPageLeft = dx; 
				}
				l.hideNav();
			} else if (e2.getAction() != MotionEvent.ACTION_UP){
				switch (state) {
				case kMoveLeftToRight:
					preparPageLeft = dx -  preparePage.getMeasuredWidth();
					break;
				case kMoveRightToLeft:
					// Clamped so the current page can be pulled left but never pushed right past
					// its resting place.
					if (dx > 0)
						dx = 0;
					currrentPageLeft = dx;
					break;
				}
			}

			requestLayout();

			// 停止当前页面语音播放，滑动的时候，不需要语音存在
			preparePage.setAutoPlay(false);
			currentPage.setAutoPlay(false);

			result = true;
		}

		return result;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	private void turnFront() {
		// The index changes at once, but the page references swap only when the animation ends.
		currentIndex--;
		aniState = AniState.kLeftToRight;
		pageAni.startAnimation(preparePage, 0, false);
	}
	private void turnNext() {
		currentIndex++;
		aniState = AniState.kRightToLeft;
		pageAni.startAnimation(currentPage, currentPage.getWidth() * -1, true);
	}

	private void turnBack() {
		switch (state) {
		case kMoveLeftToRight:
			// Returns the dragged page to its resting place, one width left for a previous page
			// and 0 for the current page; if it is already there nothing animates.
			if (preparPageLeft + preparePage.getMeasuredWidth() != 0) {
				aniState = AniState.kNone;
				pageAni.startAnimation(preparePage, currentPage.getWidth() * -1, false);
			}
			break;
		case kMoveRightToLeft:
			if (currrentPageLeft != 0) {
				aniState = AniState.kNone;	
				pageAni.startAnimation(currentPage, 0, true);
			}
			break;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean result = false;

		// 快速滑动时，隐藏nav
		l.hideNav();
		// Positive velocityX is a fling to the right, toward the previous item. With no drag in
		// progress the neighbour is loaded and the turn starts at once; zero velocity or no
		// neighbour returns false without turning.
		if (state == PageState.kMoveWait) {
			if (velocityX > 0) {
				if (!prepareFront()) {
					return result;
				}
				turnFront();
			} else if (velocityX< 0) {
				if (!prepareNext()) {
					return result;
				}
				turnNext();
			} else {
				return result;
			}
		} else if (state == PageState.kMoveLeftToRight && velocityX > 0) {
			turnFront();
		} else if (state == PageState.kMoveRightToLeft && velocityX < 0) {
			turnNext();
		} else {
			// A fling against the direction of an ongoing drag slides the dragged page back.
			turnBack();
		}

		return true;
	}
}
