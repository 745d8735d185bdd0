/*
 * A base screen that shows a subclass's BaseList as a three-column grid in a ListView. The
 * subclass's initData must set dataList, because the adapter and the update listener both read it.
 * ItemAdapter sends count and item lookups to dataList and view creation and binding to the
 * subclass's getItemView and setItemViewData. Once registered, each list update calls
 * onListUpdate, which redraws the grid.
 */
package cn.bridaren.shuidi.ui.basic;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public abstract class ActivityItemList extends ActivityClearDrawables implements
		ItemListAdapter.OnItemClickedListener, BaseList.OnListUpdateListener {
	protected ListView listView;
	protected NavigationBar navbar;

	protected ItemAdapter adapter;
	protected BaseList<?> dataList;

	/**
	 * Reads dataList on every call rather than caching it, so items changed in the list appear
	 * after notifyDataSetChanged.
	 */
	protected class ItemAdapter extends ItemListAdapter {

		public ItemAdapter(int columnCount, int itemSpace,
				int leftRightMargin, int topBottomMargin, int totalWidth,
				Context context) {
			super(columnCount, itemSpace, leftRightMargin, topBottomMargin,
					totalWidth, context);
		}

		@Override
		public Object getItemData(int index) {
			return ActivityItemList.this.dataList.itemAt(index);
		}

		@Override
		public void setItemViewData(View itemView, Object item, int index) {
			ActivityItemList.this.setItemViewData(itemView, item, index);
		}

		@Override
		public int getItemCount() {
			return ActivityItemList.this.dataList.itemCount();
		}

		@Override
		public View getItemView() {
			return ActivityItemList.this.getItemView();
		}
	};

	protected abstract void initData();

	private void findViews() {
		listView = (ListView) findViewById(R.id.list);
		navbar = (NavigationBar) findViewById(R.id.navBar);
	}

	protected abstract void initNavbar();

	/**
	 * The full display width in pixels is the grid's total width, and one padding value serves as
	 * both the left-right and the top-bottom margin.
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

		adapter.setOnItemClickedListener(this);
		dataList.registerOnListUpdateListener(this);
		// initNavbar runs last, after findViews has already set navbar.
		initNavbar();
	}

	@Override
	public void onListUpdate() {
		adapter.notifyDataSetChanged();
	}

	protected abstract void setItemViewData(View itemView, Object item, int index);

	protected abstract View getItemView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_list);

		// Order matters here: data comes first for dataList, then views for listView, then the
		// adapter, which uses both.
		initData();
		findViews();
		initAdapter();
	}

}
