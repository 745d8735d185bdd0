package cn.bridaren.shuidi.ui.basic;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import cn.cydevex.ui.widget.list.ColumnListAdapter;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.bg.base.BaseListAdapter;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public abstract class ActivityItemList extends ActivityClearDrawables implements
		ColumnListAdapter.Listener, BaseListAdapter.DataObserver {
	protected ListView listView;
	protected NavigationBar navBar;

	protected ItemAdapter adapter;
	protected BaseListAdapter dataSource;

	/**
	 * Bridges the column adapter to the activity, forwarding data and view binding to dataSource
	 * and the abstract hooks.
	 */
	protected class ItemAdapter extends ColumnListAdapter {

		public ItemAdapter(int columnCount, int itemSpace,
				int leftRightMargin, int topBottomMargin, int totalWidth,
				Context context) {
			super(columnCount, itemSpace, leftRightMargin, topBottomMargin,
					totalWidth, context);
		}

		@Override
		public Object getDataItem(int index) {
			return ActivityItemList.this.dataSource.getItem(index);
		}

		@Override
		public void bindItemView(View itemView, Object item, int index) {
			ActivityItemList.this.bindItemView(itemView, item, index);
		}

		@Override
		public int getDataCount() {
			return ActivityItemList.this.dataSource.getCount();
		}

		@Override
		public View createHeaderView() {
			return ActivityItemList.this.createHeaderView();
		}
	};

	/**
	 * Must assign dataSource, because initAdapter registers the observer on it right afterwards.
	 */
	protected abstract void initData();

	private void findViews() {
		listView = (ListView) findViewById(R.id.list);
		navBar = (NavigationBar) findViewById(R.id.navBar);
	}

	protected abstract void onAdapterReady();

	/**
	 * Lays out three columns across the full screen width, using the same margin for the
	 * left-right and the top-bottom value.
	 */
	private void initAdapter() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int totalWidth = metrics.widthPixels;
		int itemSpace = getResources().getDimensionPixelSize(
				R.dimen.common_item_list_space_3_items);
		int paddingLeftRight = getResources().getDimensionPixelSize(
				R.dimen.activity_content_left_right_space);

		adapter = new ItemAdapter(3, itemSpace, paddingLeftRight,
				paddingLeftRight, totalWidth, this);
		listView.setAdapter(adapter);

		adapter.setListener(this);
		dataSource.setDataObserver(this);
		// Called last, so subclasses see the adapter, its listener and the data observer already
		// wired.
		onAdapterReady();
	}

	@Override
	public void onDataChanged() {
		adapter.notifyDataSetChanged();
	}

	protected abstract void bindItemView(View itemView, Object item, int index);

	protected abstract View createHeaderView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_list);

		// Order matters here: data comes first for dataSource, then views for listView, then the
		// adapter, which uses both.
		initData();
		findViews();
		initAdapter();
	}

}
