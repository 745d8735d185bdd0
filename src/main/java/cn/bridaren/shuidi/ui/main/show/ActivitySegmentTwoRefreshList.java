/*
 * Base screen that shows two paged lists and switches between them with a two-button radio segment
 * placed as the navigation bar title. Each list gets its own Adapter, which ties a
 * subclass-supplied QueryList to a RefreshList: pull-to-refresh and load-more become query and
 * queryMore calls, and query results update the list and the load-fail view. onCreate runs
 * initData, inflates the layout, looks up views, builds both adapters and the segment, then
 * queries only list one. List two is first queried when its segment is selected while empty.
 */
package cn.bridaren.shuidi.ui.main.show;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.cydevex.ui.widget.list.RefreshFooterCallBack;
import cn.cydevex.ui.widget.list.RefreshHeaderCallBack;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.RefreshListHeadView;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.base.QueryList;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.views.ViewLoadFailNew;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

public abstract class ActivitySegmentTwoRefreshList extends ActivityClearDrawables implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Fields ending in 1 belong to the rbOne segment and fields ending in 2 to rbTwo; each adapter
     * keeps its querier listener registered until onDestroy clears it.
     */
    private Adapter adapter1;
    private Adapter adapter2;

    private RefreshListHeadView headerView1;
    private RefreshListHeadView headerView2;

    private ViewLoadMore footerView1;
    private ViewLoadMore footerView2;

    private RefreshList list1;
    private RefreshList list2;

    private ViewLoadFailNew viewLoadFail1;
    private ViewLoadFailNew viewLoadFail2;

    protected NavigationBar navbar;

    protected abstract String getRbOne();

    protected abstract String getRbTwo();

    /**
     * Both adapters call this, so the same item layout is used in either list.
     */
    protected abstract View getItemView();

    protected abstract void setItemViewData(View view, Object item, int index);

    /**
     * The querier passed in belongs to the list whose item was clicked, so a subclass can tell the
     * two segments apart by comparing it with its own queriers.
     */
    protected abstract void onItemClicked(View view, QueryList querier);


    protected abstract QueryList getQuerierOne();

    protected abstract QueryList getQuerierTwo();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initView calls getQuerierOne and getQuerierTwo, so any state those getters
        // need should be prepared here.
        initData();
        setContentView(R.layout.activity_seg_two_queryable_list);
        // getViews must run before initView and initSegment, because they read list1, list2, the
        // fail views and navbar.
        getViews();
        initView();
        initSegment();

        navbar.getLeftBn().setOnClickListener(this);

        // Only list one loads at startup; list two loads lazily in onCheckedChanged.
        list1.showRefresh();
        adapter1.querier.query(adapter1);
    }

    @Override
    protected void onDestroy() {
        // The adapters are still null if onCreate did not reach initView. clear detaches the list
        // listener and cancels any running query, so no callback reaches the destroyed screen.
        if (adapter1 != null)
            adapter1.clear();
        if (adapter2 != null)
            adapter2.clear();
        super.onDestroy();
    }

    /**
     * Serves as both the item source and the refresh and load-more callback for one list, reading
     * items directly from its querier rather than holding a copy.
     */
    private class Adapter extends ItemListAdapter implements RefreshHeaderCallBack, RefreshFooterCallBack,
            QueryList.OnQueryFinishedListener,
            BaseList.OnListUpdateListener, ItemListAdapter.OnItemClickedListener, ViewClearable {
        private QueryList querier;
        private RefreshList list;
        private ViewLoadFailNew viewLoadFail;

        public Adapter(int itemCountOneCell, int itemSpace, int paddingLeft, int paddingRight, int cellWidth, Context context, QueryList querier, RefreshList refreshList, ViewLoadFailNew viewLoadFail) {
            super(itemCountOneCell, itemSpace, paddingLeft, paddingRight, cellWidth, context);
            this.querier = querier;
            this.querier.registerOnListUpdateListener(this);
            list = refreshList;
            this.viewLoadFail = viewLoadFail;
            setOnItemClickedListener(this);
        }

        @Override
        public void clear() {
            // Detaching before cancelling means a late list update cannot call
            // notifyDataSetChanged on a dead screen.
            querier.unregisterOnListUpdateListener(this);
            querier.cancelQuery();
            setOnItemClickedListener(null);
        }

        @Override
        public int getItemCount() {
            return querier.itemCount();
        }

        @Override
        public Object getItemData(int index) {
            return querier.itemAt(index);
        }

        @Override
        public View getItemView() {
            return ActivitySegmentTwoRefreshList.this.getItemView();
        }

        @Override
        public void setItemViewData(View v, Object itemData, int itemIndex) {
            ActivitySegmentTwoRefreshList.this.setItemViewData(v, itemData, itemIndex);
        }

        @Override
        public boolean canRefresh() {
            return true;
        }

        /**
         * A refresh restarts the query from the beginning; loaded pages come back through
         * onListUpdate.
         */
        @Override
        public void doRefresh() {
            querier.query(this);
        }

        @Override
        public boolean canLoadMore() {
            // The load-more footer is offered only while the querier reports more pages.
            return querier.hasMore();
        }

        @Override
        public void doLoadMore() {
            querier.queryMore(this);
        }

        @Override
        public void onQueryFinished(boolean res, boolean queryMore, String errorMsg) {
            // queryMore picks which spinner to stop; after a load-more, the new hasMore value
            // tells the list whether to keep the footer.
            if (queryMore) {
                list.onLoadMoreFinished(querier.hasMore());
            } else {
                list.onRefreshFinished();
            }
            // The fail view replaces the list only when the query failed and nothing is loaded.
            // For example, a failed load-more with 20 items already shown keeps the list visible.
            // Nothing here hides the fail view again; onCheckedChanged does.
            if (!res && (querier.itemCount() == 0)) {
                viewLoadFail.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        }

        @Override
        public void onListUpdate() {
            // Fired by the querier whenever its items change, so both refresh and load-more
            // results reach the screen through this path.
            notifyDataSetChanged();
        }

        @Override
        public void onItemClicked(View v) {
            ActivitySegmentTwoRefreshList.this.onItemClicked(v, querier);
        }
    }

    private void getViews() {
        list1 = (RefreshList) findViewById(R.id.listOne);
        list2 = (RefreshList) findViewById(R.id.listTwo);
        viewLoadFail1 = (ViewLoadFailNew) findViewById(R.id.viewLoadFailOne);
        viewLoadFail2 = (ViewLoadFailNew) findViewById(R.id.viewLoadFailTwo);
        navbar = (NavigationBar) findViewById(R.id.navBar);
    }

    protected void initView() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        int width = dm.widthPixels;
        // The screen width is passed as the cell width, and each cell holds 3 items separated by
        // itemSpace.
        int itemSpace = getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        int itemPaddingLeft = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        // Left and right padding are equal so the three-item row sits centred.
        int itemPaddingRight = itemPaddingLeft;
        adapter1 = new Adapter(3, itemSpace, itemPaddingLeft, itemPaddingRight, width, this, getQuerierOne(), list1, viewLoadFail1);
        headerView1 = new RefreshListHeadView(this);
        list1.setRefreshHeaderView(headerView1, adapter1);
        footerView1 = new ViewLoadMore(this);
        list1.setRefreshFooterView(footerView1, adapter1);
        list1.setAdapter(adapter1);

        adapter2 = new Adapter(3, itemSpace, itemPaddingLeft, itemPaddingRight, width, this, getQuerierTwo(), list2, viewLoadFail2);
        headerView2 = new RefreshListHeadView(this);
        list2.setRefreshHeaderView(headerView2, adapter2);
        footerView2 = new ViewLoadMore(this);
        list2.setRefreshFooterView(footerView2, adapter2);
        list2.setAdapter(adapter2);
    }


    private void initSegment() {
        // Inflated with no parent because navbar.setTitleView attaches it afterwards.
        RadioGroup rg = (RadioGroup) getLayoutInflater().inflate(R.layout.view_two_segment, null);
        rg.setOnCheckedChangeListener(this);
        RadioButton rbOne = (RadioButton) rg.findViewById(R.id.rbOne);
        RadioButton rbTwo = (RadioButton) rg.findViewById(R.id.rbTwo);
        rbOne.setText(getRbOne());
        rbTwo.setText(getRbTwo());
        navbar.setTitleView(rg);
    }

    /**
     * Switching segments always hides both fail views and shows the chosen list, which brings back
     * a list that an earlier failure had hidden.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        RefreshList currentList;
        Adapter currentAdapter;
        if (i == R.id.rbOne) {
            list1.setVisibility(View.VISIBLE);
            list2.setVisibility(View.GONE);
            currentList = list1;
            currentAdapter = adapter1;
        } else {
            list1.setVisibility(View.GONE);
            list2.setVisibility(View.VISIBLE);
            currentList = list2;
            currentAdapter = adapter2;
        }
        viewLoadFail2.setVisibility(View.GONE);
        viewLoadFail1.setVisibility(View.GONE);
        // A list that already holds items, for example 10 from an earlier visit, is not reloaded
        // when it is selected again; only an empty one starts a fresh query.
        if (currentAdapter.querier.itemCount() == 0) {
            currentList.showRefresh();
            currentAdapter.querier.query(currentAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the navbar's left button is registered here, and it closes the screen.
        if (view.getId() == R.id.bnNavbarLeft) {
            finish();
        }
    }
}
