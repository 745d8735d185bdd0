/*
 * Shows a list of candidate media through the shared item-list activity and returns the tapped
 * item's index as "coverIndex" with RESULT_OK. start hands the list over through the static
 * pendingItems. initData moves it into items and clears the static, and the adapter then reads
 * that list through loadItems. The back button closes the screen without a result.
 */
package cn.bridaren.shuidi.ui.data.more.album.edit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.ui.basic.ActivityItemList;
import cn.bridaren.shuidi.ui.widget.ViewImediaSquareImageView;

import java.util.ArrayList;

public class ActivitySetCover extends ActivityItemList implements View.OnClickListener {

    /**
     * Handoff from start to initData; it is cleared once read.
     */
    private static ArrayList<IMedia> pendingItems;
    private ArrayList<IMedia> items;

    /**
     * startActivityForResult returns before the new activity is created, so assigning pendingItems
     * after the call still happens before initData reads it on the main thread.
     */
    public static void start(Activity context, int requestCode, ArrayList<IMedia> coverCandidates) {
        Intent i = new Intent(context, ActivitySetCover.class);
        context.startActivityForResult(i, requestCode);
        pendingItems = coverCandidates;
    }

    @Override
    protected void setItemViewData(View view, Object item, int pos) {
        ViewImediaSquareImageView v = (ViewImediaSquareImageView)view;
        IMedia m = (IMedia) item;
        v.setItem(m, pos);
    }

    @Override
    protected void initData() {
        // If the activity is recreated after the static was cleared, items falls back to an empty
        // list.
        if (pendingItems != null) {
            items = pendingItems;
            pendingItems = null;
        } else {
            items = new ArrayList<>();
        }

        // loadItems must run after items has been set. Until then the adapter's list is null and
        // itemCount cannot work.
        dataList = new CoverItemAdapter();
        ((CoverItemAdapter)dataList).loadItems();
    }

    @Override
    protected void initNavbar() {
        navbar.setTitle(getString(R.string.change_cover));
    }

    @Override
    protected View getItemView() {
        return new ViewImediaSquareImageView(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the left navigation button is handled; any other id is ignored.
            case R.id.bnNavbarLeft:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navbar.getLeftBn().setOnClickListener(this);
    }

    @Override
    public void onItemClicked(View view) {
        ViewImediaSquareImageView v = (ViewImediaSquareImageView)view;
        Intent i = new Intent();
        // The index comes from the view, set by setItem in setItemViewData.
        i.putExtra("coverIndex", v.getIndex());
        setResult(RESULT_OK, i);
        finish();
    }

    private class CoverItemAdapter extends BaseList<IMedia> {
        /**
         * Holds the same list object as the activity's items once loadItems has run.
         */
        private ArrayList<IMedia> items;

        @Override
        public IMedia itemAt(int i) {
            return getItemAt(i);
        }

        @Override
        public int itemCount() {
            return items.size();
        }

        public IMedia getItemAt(int i) {
            return items.get(i);
        }

        public void loadItems() {
            items = ActivitySetCover.this.items;
        }
    }
}
