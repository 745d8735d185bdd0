/*
 * A base screen that shows query results as a grid of three items per row, with pull-to-refresh
 * and load-more. Each subclass provides the querier in initQuery and supplies the item view and
 * its binding. onCreate starts the first query. The querier then reports back in two ways:
 * onQueryFinished ends the refresh or load-more state, and onListUpdate redraws the adapter. The
 * adapter reads its count and items straight from the querier. If a query fails with nothing
 * loaded, a retry view takes the list's place. Tapping it restores the list and queries again.
 */
package cn.bridaren.shuidi.ui.basic;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.cydevex.ui.widget.list.RefreshFooterCallBack;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.base.QueryList;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public abstract class ActivityQueryAbleItemList extends ActivityClearDrawables implements View.OnClickListener,
		ItemListAdapter.OnItemClickedListener, RefreshHeaderCallBack, RefreshFooterCallBack,
		QueryList.OnQueryFinishedListener, BaseList.OnListUpdateListener {
	protected NavigationBar navbar;

	private RefreshList list;
	private Adapter adapter;

	private ViewLoadMore footerView;
	private RefreshListHeadView headerView;
	private ViewLoadFailNew viewLoadFail;

	protected QueryList querier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		// initQuery must set querier before setListener registers with it and before the first
		// query below, or both calls hit a null field.
		initQuery();
		getViews();
		initViews();
		setListener();
		// Just show refresh page on first time querying data
		list.showRefresh();
		// Load-more stays off until the first query reports whether more data exists.
		list.setHasMoreState(false);
		querier.query(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering and cancelling the query keep callbacks from reaching a destroyed
		// activity.
		querier.unregisterOnListUpdateListener(this);
		querier.cancelQuery();
		super.onDestroy();
	}

	private void getViews() {
		list = (RefreshList) findViewById(R.id.list);
		navbar = (NavigationBar) findViewById(R.id.navBar);
		viewLoadFail = (ViewLoadFailNew) findViewById(R.id.viewLoadFail);
	}

	/**
	 * Subclasses may override this, but they must still build the adapter and call setAdapter,
	 * because setListener and onListUpdate use the adapter.
	 */
	protected void initViews() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int itemSpace = getResources().getDimensionPixelSize(
				R.dimen.common_item_list_space_3_items);
		int itemPaddingLeft = getResources().getDimensionPixelSize(
				R.dimen.activity_content_left_right_space);
		int itemPaddingRight = itemPaddingLeft;
		// The adapter gets three items per row, the spacing between items, equal left and right
		// padding, and the full screen width as the row width. On a screen 1080 pixels wide, for
		// example, each row is given 1080.
		adapter = new Adapter(3, itemSpace, itemPaddingLeft, itemPaddingRight,
				width, this);

		headerView = new RefreshListHeadView(this);
		list.setRefreshHeaderView(headerView, this);
		footerView = new ViewLoadMore(this);
		list.setRefreshFooterView(footerView, this);
		list.setAdapter(adapter);
	}

	private void setListener() {
		navbar.getLeftBn().setOnClickListener(this);
		adapter.setOnItemClickedListener(this);
		viewLoadFail.setOnClickListener(this);
		querier.registerOnListUpdateListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Retrying hides the failure view and shows the list again before the new query starts, so
		// that the refresh indicator is visible.
		case R.id.viewLoadFail:
			viewLoadFail.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			doRefresh();
			break;
		case R.id.bnNavbarLeft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onListUpdate() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onQueryFinished(boolean res, boolean queryMore,
			String errorMsg) {
		// The finish call must match the kind of query that ran. After a load-more, the footer is
		// told whether more pages remain.
		if (queryMore)
			list.onLoadMoreFinished(querier.hasMore());
		else
			list.onRefreshFinished();

		// If a query fails but items are already loaded, the old list stays on screen and only the
		// empty case shows the failure view.
		if (!res && querier.itemCount() == 0) {
			viewLoadFail.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean canRefresh() {
		return true;
	}

	@Override
	public void doRefresh() {
		querier.query(this);
	}

	@Override
	public boolean canLoadMore() {
		// The footer offers load-more only while the querier reports more data.
		return querier.hasMore();
	}

	@Override
	public void doLoadMore() {
		querier.queryMore(this);
	}

	protected abstract void initQuery();

	protected abstract View getItemView();

	protected abstract void setItemViewData(View v, Object itemData, int i);

	/**
	 * The adapter keeps no copy of the data. Each call reads from the querier, so
	 * notifyDataSetChanged in onListUpdate is enough to show new items.
	 */
	private class Adapter extends ItemListAdapter {
		public Adapter(int itemCountOneCell, int itemSpace,
				int paddingLeft, int paddingRight, int cellWidth, Context context) {
			super(itemCountOneCell, itemSpace, paddingLeft, paddingRight,
					cellWidth, context);
		}

		@Override
		public int getItemCount() {
			return querier.itemCount();
		}

		@Override
		public Object getItemData(int i) {
			return querier.itemAt(i);
		}

		@Override
		public View getItemView() {
			// View creation and binding are passed on to the subclass's abstract methods.
			return ActivityQueryAbleItemList.this.getItemView();
		}

		@Override
		public void setItemViewData(View v, Object itemData, int i) {
			ActivityQueryAbleItemList.this.setItemViewData(v, itemData, i);
		}
	}
}
