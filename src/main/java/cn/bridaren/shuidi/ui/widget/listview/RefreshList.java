/*
 * Adds pull-to-refresh through a header view and load-more through a footer view to a list view.
 * onScroll records whether the first item is showing and whether the last item is visible.
 * onTouchEvent sends move events to handleDrag and up or cancel events to handleRelease, then
 * passes every event on to the list's own handling. The header is hidden by a negative top padding
 * equal to its measured height and is pulled into view by padding that follows a third of the
 * finger's travel. Its RefreshHeader state moves from hide to drag, then release, then refreshing.
 */
package cn.bridaren.shuidi.ui.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import cn.cydevex.ui.widget.ListViewFixed;

public class RefreshList extends ListViewFixed implements OnScrollListener {
	private View headerView;
	private View footerView;
	
	private int headerHeight;
	private int footerHeight;
	
	private boolean atTop = false;
	private boolean atBottom = false;
	
	/**
	 * True from the first move made while at the top until the next up or cancel.
	 */
	private boolean dragging = false;
	
	/**
	 * Taken from the move event that starts the drag, not from the down event.
	 */
	float dragStartY;
	float dragCurrentY;
	
	private RefreshHeader refreshHeader;

	private ListLoadListener refreshListener;
	private ListFooterListener loadMoreListener;
	
    private OnScrollListener externalScrollListener;

	public RefreshList(Context context) {
		super(context);
		init(context);
	}
	
	public RefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshList(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	
	private void init(Context context) {
		this.setOnScrollListener(this);
	}
	
	/**
	 * Does nothing when there is no header, when the listener refuses, or while a refresh is
	 * running. Example with headerHeight 60: a travel of 90 gives padding 90/3-60 = -30, so half
	 * the header shows; a travel of 180 gives 60 ≥ 60, so the state becomes release-to-refresh and
	 * the padding is 0.
	 */
	private void handleDrag(MotionEvent event) {
		if (headerView == null || ! refreshListener.canRefresh() || refreshHeader.getState() == RefreshState.kStateRefreshing) {
			return;
		}
		if (!dragging && atTop) {
			dragging = true;
			dragStartY = event.getY();
			setHeaderViewState(RefreshState.kStateDragToRefresh);
		} else if (dragging) {
			dragCurrentY = event.getY();
			if (refreshHeader.getState() == RefreshState.kStateDragToRefresh) {
				if ((dragCurrentY - dragStartY)/3 >= headerHeight) {
					setHeaderViewState(RefreshState.kStateReleaseToRefresh);
				}
			} else if (refreshHeader.getState() == RefreshState.kStateReleaseToRefresh) {
				// Returning to drag-to-refresh needs a positive travel, so a finger above the
				// start point keeps the release state.
				if ((dragCurrentY - dragStartY)/3 < headerHeight && (dragCurrentY - dragStartY) > 0) {
					setHeaderViewState(RefreshState.kStateDragToRefresh);
				}
			}
			int savePadding = (int) ((dragCurrentY - dragStartY)/3 - headerHeight);
			headerView.setPadding(0, savePadding, 0, 0);
		}
	}
	
	/**
	 * Measures a view outside layout to learn its natural height. A positive fixed height is used
	 * exactly, otherwise the height is unconstrained; a view without params is treated as
	 * match-parent width and wrap-content height.
	 */
	public static void measureView(View view){
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if(p == null){
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int w = ViewGroup.getChildMeasureSpec(0,0, p.width);
		int h;
		int tempHeight = p.height;
		if(tempHeight > 0){
			h = MeasureSpec.makeMeasureSpec(tempHeight, MeasureSpec.EXACTLY);
		}else{
			h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(w, h);
	}
	
	/**
	 * A cancel hides the header in any state, even while refreshing. A release in
	 * release-to-refresh pins the header fully open and calls onRefresh. A release in
	 * drag-to-refresh hides it, and other states stay as they are.
	 */
	private void handleRelease(MotionEvent event) {
		dragging = false;
		
		if (headerView == null)
			return;
		
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			setHeaderViewState(RefreshState.kStateHide);
			return;
		}
		switch (refreshHeader.getState()) {
		case kStateReleaseToRefresh:
			headerView.setPadding(0, 0, 0, 0);
			setHeaderViewState(RefreshState.kStateRefreshing);
			refreshListener.onRefresh();
			break;
		case kStateDragToRefresh:
			setHeaderViewState(RefreshState.kStateHide);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the hide state sets padding; for other states the caller sets it.
	 */
	private void setHeaderViewState(RefreshState state) {
		if (state == RefreshState.kStateHide) {
			headerView.setPadding(0, -headerHeight, 0, 0);
		}
		refreshHeader.setState(state);
	}
	
	/**
	 * Apart from a cancelled touch, this is the only way out of the refreshing state.
	 */
	public void hideHeader() {
		setHeaderViewState(RefreshState.kStateHide);
	}
	
	public void setLoadMoreView(View loadMoreView, ListFooterListener listener) {
		loadMoreListener = listener;
		
		footerView = loadMoreView;
		this.addFooterView(loadMoreView, null, false);
		
		// Measured right after being added, so footerHeight is known before the first layout and
		// can be used to hide the footer.
		measureView(loadMoreView);
		footerHeight = loadMoreView.getMeasuredHeight();
		
		setHasMoreState(false);
	}
	
	public void setRefreshHeader(View headerView, ListLoadListener refreshListener) {
		this.refreshListener = refreshListener;
		this.headerView = headerView;
		// headerView must implement RefreshHeader, or this cast throws ClassCastException.
		refreshHeader = (RefreshHeader)headerView;
		
		
		
		this.addHeaderView(headerView, null, false);
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderViewState(RefreshState.kStateHide);
	}
	
	public void setLoadMoreEnabled(boolean enable) {
		setHasMoreState(enable);
	}
	
	/**
	 * Shows the header without a drag and does not call onRefresh.
	 */
	public void startRefreshing() {
		setHeaderViewState(RefreshState.kStateRefreshing);
		headerView.setPadding(0, 0, 0, 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// The header counts as list position 0, so atTop means the header row is the first visible
		// row.
		if (firstVisibleItem == 0) {
			atTop = true;
		} else {
			atTop = false;
		}
		// Example: first 10, visible 5, total 15 gives atBottom true; an empty list (0+0 == 0)
		// also counts as at the bottom.
		if (firstVisibleItem + visibleItemCount == totalItemCount) {
			atBottom = true;
		} else {
			atBottom = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
		if (loadMoreListener == null) {
			return;
		}
		// Fires each time scrolling stops at the bottom, for as long as hasMore returns true and
		// no refresh is running.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && 
				atBottom && loadMoreListener.hasMore() && refreshHeader.getState() != RefreshState.kStateRefreshing) {
			loadMoreListener.loadMore();
			Log.v("refresh list", "load more");
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean handled;
		
		// Events whose action index is not 0 skip the refresh handling.
		if (event.getActionIndex() != 0) {
			handled = super.onTouchEvent(event);
			return handled;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			handleDrag(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handleRelease(event);
			break;
		default:
			break;
		}
		// Every event still reaches the list, so normal scrolling keeps working during a drag.
		handled = super.onTouchEvent(event);
		return handled;
	}
	
	/**
	 * Needs footerView from setLoadMoreView. Hiding uses both negative padding and GONE; showing
	 * undoes both.
	 */
	public void setHasMoreState(boolean more) {
		if (!more) {
			footerView.setPadding(0, -footerHeight, 0, 0);
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setPadding(0, 0, 0, 0);
			footerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * init registers this list as its own scroll listener, so outside listeners go here and
	 * receive each callback before the list's own handling.
	 */
	public void setRefreshOnScrollListener(OnScrollListener listener) {
		externalScrollListener = listener;
	}
}
