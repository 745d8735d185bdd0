package cn.cydevex.ui.widget.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Lays a list of items out in rows of itemCountOneCell equal columns for a ListView: each list row
 * is a cell of item views, each item view made by getItemView and filled by setItemViewData.
 * Item views are square unless they bring their own height.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    public interface OnItemClickedListener extends cn.cydevex.ui.widget.list.OnItemClickedListener {
    }

    private final int itemCountOneCell;
    private final int itemSpace;
    private final int paddingLeft;
    private final int paddingRight;
    private final int itemWidth;
    private final Context context;
    private cn.cydevex.ui.widget.list.OnItemClickedListener listener;
    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClicked(v);
            }
        }
    };

    public ItemListAdapter(int itemCountOneCell, int itemSpace, int paddingLeft, int paddingRight, int cellWidth,
            Context context) {
        this.itemCountOneCell = itemCountOneCell;
        this.itemSpace = itemSpace;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        // For example, a cell width of 720 with paddings of 20 and 20, an item space of 10 and 4
        // columns gives (720 - 40 - 30) / 4 = 162, with the remainder dropped.
        this.itemWidth = (cellWidth - paddingLeft - paddingRight - itemSpace * (itemCountOneCell - 1)) / itemCountOneCell;
        this.context = context;
    }

    public abstract int getItemCount();

    public abstract Object getItemData(int index);

    public abstract View getItemView();

    public abstract void setItemViewData(View v, Object itemData, int itemIndex);

    public Context getContext() {
        return context;
    }

    public void setOnItemClickedListener(cn.cydevex.ui.widget.list.OnItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Rows are rounded up. For example, 10 items at 4 per row make (10 + 3) / 4 = 3 rows.
        return (getItemCount() + itemCountOneCell - 1) / itemCountOneCell;
    }

    @Override
    public Object getItem(int position) {
        // Rows have no data object of their own, so the position stands in for it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused convertView is always a cell built below, with its item views in its tag.
        LinearLayout cell = (LinearLayout) convertView;
        ArrayList<View> items;
        if (cell == null) {
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.HORIZONTAL);
            cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The top padding of each cell supplies the gap between rows.
            cell.setPadding(paddingLeft, itemSpace, paddingRight, 0);
            items = new ArrayList<View>();
            for (int i = 0; i < itemCountOneCell; i++) {
                View item = getItemView();
                ViewGroup.LayoutParams own = item.getLayoutParams();
                // Width is fixed. The height comes from the item's own layout params, or matches
                // the width when it has none.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
                        own == null ? itemWidth : own.height);
                // The first column gets no left margin, so the spaces fall only between items.
                lp.leftMargin = i == 0 ? 0 : itemSpace;
                // One shared listener passes the clicked item view on to the listener set on the
                // adapter.
                item.setOnClickListener(itemClick);
                cell.addView(item, lp);
                items.add(item);
            }
            cell.setTag(items);
        } else {
            items = (ArrayList<View>) cell.getTag();
        }
        int count = getItemCount();
        for (int i = 0; i < itemCountOneCell; i++) {
            int index = position * itemCountOneCell + i;
            View item = items.get(i);
            if (index < count) {
                item.setVisibility(View.VISIBLE);
                setItemViewData(item, getItemData(index), index);
            } else {
                // INVISIBLE rather than GONE keeps the empty slots' width, so the last row's items
                // stay in their columns.
                item.setVisibility(View.INVISIBLE);
            }
        }
        return cell;
    }

}
