/*
 * List with a pull-to-refresh header and an automatic load-more footer. setRefreshHeaderView and
 * setRefreshFooterView attach the views and callbacks, and onScroll tracks whether the list is at
 * its top or bottom. Touch moves at the top drag the header down through its top padding,
 * switching between drag and release states; releasing past the threshold calls doRefresh.
 * Reaching the bottom and going idle calls doLoadMore unless a refresh is running. Callers end
 * each with onRefreshFinished or onLoadMoreFinished.
 */
package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.cydevex.ui.widget.ListViewFixed;

public class RefreshList extends ListViewFixed implements AbsListView.OnScrollListener{

	private RefreshHeader refreshHeader;
	private RefreshFooterCallBack loadMoreListener;
	private RefreshHeaderCallBack refreshListener;
	
	private int headerHeight;
	private int footerHeight;
	/**
	 * Touch Y where the current drag began, and the latest touch Y.
	 */
	float startY;
	float currentY;
	private boolean atTop = false;
	private boolean atBottom = false;
	/**
	 * True from the first move at the top until the next release or cancel.
	 */
	private boolean dragging = false;
	
	private View headerView;
	private View footerView;
	private OnScrollListener scrollListener;
	
	public RefreshList(Context context) {
		super(context);
		init(context);
	}

	public RefreshList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context){
		// Extra scroll listeners go through setRefreshOnScrollListener, which this forwards to;
		// setOnScrollListener would replace this one.
		setOnScrollListener(this);
	}
	
	private void handleMove(MotionEvent ev){
		// When a header is set, refreshListener must be set too. Drags are ignored while a refresh
		// runs or the callback refuses.
		if(null != headerView && refreshListener.canRefresh() && refreshHeader.getState() != State.kStateRefreshing){
			if(!dragging && atTop){
				dragging = true;
				startY = ev.getY();
				setHeaderViewState(State.kStateDragToRefresh);
			}else if(dragging){
				currentY = ev.getY();
				
				if(refreshHeader.getState() == State.kStateDragToRefresh){
					// Finger travel is divided by 3 as resistance; with a header height of 60, the
					// release state comes after 180 px of travel.
					if((currentY - startY) / 3 >= headerHeight){
						setHeaderViewState(State.kStateReleaseToRefresh);
					}
				}else if(refreshHeader.getState() == State.kStateReleaseToRefresh){
					// Moving back above the threshold, but still below the start point, returns to
					// the drag state.
					if((currentY - startY) / 3 < headerHeight && (currentY -startY) > 0){
						setHeaderViewState(State.kStateDragToRefresh);
					}
				}
				
				// Padding starts at -headerHeight (hidden) and grows with a third of the travel;
				// e.g. 90 px of travel with a height of 60 gives -30, showing half the header.
				int padding = (int)((currentY - startY) / 3 - headerHeight);
				
				headerView.setPadding(0, padding, 0, 0);
			}
		}
	}
	
	/**
	 * Measures a view that has not been laid out: width from its layout params with no parent
	 * size, and height exact when fixed or else unbounded, so getMeasuredHeight gives its natural
	 * height.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
	    if (p == null) {
	        p = new ViewGroup.LayoutParams(
	            ViewGroup.LayoutParams.MATCH_PARENT,
	            ViewGroup.LayoutParams.WRAP_CONTENT);
	    }

	    int childWidthSpec = ViewGroup.getChildMeasureSpec(0,
	            0, p.width);
	    int lpHeight = p.height;
	    int childHeightSpec;
	    if (lpHeight > 0) {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
	            MeasureSpec.EXACTLY);
	    } else {
	        childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	    }
	    child.measure(childWidthSpec, childHeightSpec);
	}
	
	private void handleRelease(MotionEvent ev){
		dragging = false;
		if(headerView != null){
			// A cancel always hides the header, even past the threshold.
			if(ev.getAction() == MotionEvent.ACTION_CANCEL){
				setHeaderViewState(State.kStateHide);
				return;
			}
			
			switch(refreshHeader.getState()){
			case kStateDragToRefresh:
				setHeaderViewState(State.kStateHide);
				break;
			// Past the threshold the header is pinned fully open while the refresh runs.
			case kStateReleaseToRefresh:
				headerView.setPadding(0, 0, 0, 0);
				setHeaderViewState(State.kStateRefreshing);
				refreshListener.doRefresh();
				break;

			}
		}
	}

	/**
	 * Hiding pulls the header up by its full height; the other states leave the padding to the
	 * caller.
	 */
	private void setHeaderViewState(State state){
		if(state == State.kStateHide){
			headerView.setPadding(0, -headerHeight, 0, 0);
		}
		
		refreshHeader.setState(state);
	}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    	
    	if(null != scrollListener){
    		scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    	}
    	
    	if(firstVisibleItem == 0){
    		atTop = true;
    	}else{
    		atTop = false;
    	}
    	
    	// E.g. first 10, 5 visible and 15 in total counts as the bottom; an empty list (0 + 0 ==
    	// 0) also counts.
    	if(firstVisibleItem + visibleItemCount == totalItemCount){
    		atBottom = true;
    	}else{
    		atBottom = false;
    	}

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    	if(null != scrollListener){
    		scrollListener.onScrollStateChanged(view, scrollState);
    	}
    	
    	if(loadMoreListener != null){
    		// Loads more only when scrolling stops at the bottom, the callback agrees, and no
    		// refresh is running.
    		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && atBottom && loadMoreListener.canLoadMore()){
    			if(refreshHeader == null || refreshHeader.getState() != State.kStateRefreshing){
    				loadMoreListener.doLoadMore();
    				Log.v("refresh list", "load more");
    			}
    		}
    	}
    }

    @Override
	public boolean onTouchEvent(MotionEvent event){
    	boolean ok = true;
    	// From API 8 only events on the first pointer drive the header; the list's own handling
    	// always runs.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    		if (event.getActionIndex() == 0){
    			switch(event.getAction()){
    			case MotionEvent.ACTION_UP:
    			case MotionEvent.ACTION_CANCEL:
    				handleRelease(event);
    				break;
    			case MotionEvent.ACTION_MOVE:
    				handleMove(event);
    				break;
    			}
    			
    			ok = super.onTouchEvent(event);
    		}else{
    			ok = super.onTouchEvent(event);
    		}
    	}else{
			switch(event.getAction()){
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				handleRelease(event);
				break;
			case MotionEvent.ACTION_MOVE:
				handleMove(event);
				break;
			}

			ok = super.onTouchEvent(event);
    	}
    	return ok;
    }
    
    public void setHasMoreState(boolean hasMore){

    	// Needs setRefreshFooterView first; without more items the footer is collapsed by its
    	// height and hidden.
    	if(!hasMore){
    		footerView.setPadding(0, -footerHeight, 0, 0);
    		footerView.setVisibility(View.GONE);
    	}else{
    		footerView.setPadding(0, 0, 0, 0);
    		footerView.setVisibility(View.VISIBLE);
    	}
    }

	public void setRefreshFooterView(View footerView, RefreshFooterCallBack listener) {
		this.loadMoreListener = listener;
		this.footerView = footerView;
		// Added unselectable and measured so it can be collapsed; it starts hidden until
		// onLoadMoreFinished(true).
		addFooterView(footerView, null, false);
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		setHasMoreState(false);
	}
	
	public void setRefreshHeaderView(View header , RefreshHeaderCallBack listener){
		this.refreshListener = listener;
		headerView = header;
		// The header view must implement RefreshHeader; it is added unselectable, measured for
		// headerHeight, and starts hidden.
		refreshHeader = (RefreshHeader) header;
		addHeaderView(header, null, false);
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderViewState(State.kStateHide);
	}

	/** Shows the header as refreshing, for a refresh the caller starts itself. */
	public void showRefresh() {
		headerView.setPadding(0, 0, 0, 0);
		setHeaderViewState(State.kStateRefreshing);
	}

	public void onRefreshFinished() {
		// Called by the owner once the work started by doRefresh is done.
		setHeaderViewState(State.kStateHide);
	}

	public void onLoadMoreFinished(boolean hasMore) {
		setHasMoreState(hasMore);
	}

	public void setRefreshOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
}
