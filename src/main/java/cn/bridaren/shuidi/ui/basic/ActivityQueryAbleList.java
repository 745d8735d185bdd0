/*
 * A base screen that lists query results in a plain list, with pull-to-refresh, load-more and a
 * retry view. The subclass sets the querier in initQuerier and draws each row in getCellView.
 * onCreate runs the first query. onQueryFinished then ends the refresh or load-more state, and
 * onListUpdate redraws the adapter. If a query fails while nothing is loaded, the retry view
 * replaces the list until it is tapped.
 */
package cn.bridaren.shuidi.ui.basic;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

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

public abstract class ActivityQueryAbleList extends ActivityClearDrawables
		implements View.OnClickListener, RefreshHeaderCallBack,
		RefreshFooterCallBack, QueryList.OnQueryFinishedListener, BaseList.OnListUpdateListener {
	protected NavigationBar navbar;

	protected RefreshList list;
	private Adapter adapter;

	private ViewLoadMore footerView;
	private RefreshListHeadView headerView;
	private ViewLoadFailNew viewLoadFail;

	protected QueryList querier;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_list);
		// The querier has to exist before setListener registers with it and before query is called
		// below. The boolean that initQuerier returns is not checked.
		initQuerier();
		getViews();
		initViews();
		setListener();
		// Just show refresh page on first time querying data
		list.showRefresh();
		// Load-more is turned off until the first result tells whether more pages exist.
		list.setHasMoreState(false);
		querier.query(this);
	}

	@Override
	protected void onDestroy() {
		// Only the list-update listener is removed here. The pending query is left running.
		querier.unregisterOnListUpdateListener(this);
		super.onDestroy();
	}

	private void getViews() {
		list = (RefreshList) findViewById(R.id.list);
		navbar = (NavigationBar) findViewById(R.id.navBar);
		viewLoadFail = (ViewLoadFailNew) findViewById(R.id.viewLoadFail);
	}

	/**
	 * An overriding subclass still has to create and attach the adapter, because onListUpdate
	 * relies on it.
	 */
	protected void initViews() {
		adapter = new Adapter();
		headerView = new RefreshListHeadView(this);
		list.setRefreshHeaderView(headerView, this);
		footerView = new ViewLoadMore(this);
		list.setRefreshFooterView(footerView, this);
		list.setAdapter(adapter);
	}

	private void setListener() {
		navbar.getLeftBn().setOnClickListener(this);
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
		// The list is shown again before refreshing so the pull-down indicator can appear.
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
		// A load-more finishes the footer and passes along whether more remains. Any other query
		// finishes the header refresh.
		if (queryMore)
			list.onLoadMoreFinished(querier.hasMore());
		else
			list.onRefreshFinished();

		// The failure view appears only when nothing is loaded. Failures after items are already
		// loaded keep the current list.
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
		// The footer offers load-more only while the querier says more data exists.
		return querier.hasMore();
	}

	@Override
	public void doLoadMore() {
		querier.queryMore(this);
	}

	protected abstract boolean initQuerier();

	protected abstract View getCellView(int index, View view);

	/**
	 * The row count comes from the querier. getItem and getItemId return fixed placeholders, so
	 * rows are identified only by index in getCellView.
	 */
	private class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return querier.itemCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup viewGroup) {
			// The recycled view is passed on, so the subclass can reuse it rather than inflate a
			// new row.
			return getCellView(index, view);
		}
	}
}
