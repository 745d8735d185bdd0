/*
 * Flattens sections into list positions: each section takes one header position plus one per row
 * of items, and a position is mapped back to its section and row by walking the sections in order.
 * Headers are FrameLayouts and rows are LinearLayouts of itemCountOneCell square item views, so
 * the two view types recycle separately. A row's children are made once and refilled with whatever
 * row it now shows. Every count is asked of the subclass afresh on each call.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.cydevex.ui.widget.list.OnItemClickedListener;

/**
 * A list of sections, each a header followed by its items laid out itemCountOneCell to a row.
 * Subclasses give the counts, make the item views and fill headers and items.
 */
public abstract class SectionedItemListAdapter extends BaseAdapter {

    public interface OnItemClickedListener extends cn.cydevex.ui.widget.list.OnItemClickedListener {
    }

    protected final Context context;
    private final int itemCountOneCell;
    private final int itemSpace;
    private final int paddingLeftRight;
    private final int itemWidth;
    private cn.cydevex.ui.widget.list.OnItemClickedListener listener;
    /**
     * One listener serves all item views and reads the field at click time, so a listener set
     * after rows exist still gets taps.
     */
    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClicked(v);
            }
        }
    };

    public SectionedItemListAdapter(int itemCountOneCell, int itemSpace, int paddingLeftRight, int cellWidth, Context context) {
        this.itemCountOneCell = itemCountOneCell;
        this.itemSpace = itemSpace;
        this.paddingLeftRight = paddingLeftRight;
        // Width left for items, split evenly and rounded down: cell 720, padding 16, space 8 and 4
        // per row give (720 - 32 - 24) / 4 = 166.
        this.itemWidth = (cellWidth - 2 * paddingLeftRight - itemSpace * (itemCountOneCell - 1)) / itemCountOneCell;
        this.context = context;
    }

    protected abstract int getSectionCount();

    protected abstract int getSectionItemCount(int sectionIndex);

    protected abstract View getItemView();

    protected abstract void updateItemViewData(int sectionIndex, int itemIndex, View itemView);

    protected abstract FrameLayout getSectionHeaderView(int sectionIndex, FrameLayout convertView);

    public void setOnItemClickedListener(cn.cydevex.ui.widget.list.OnItemClickedListener listener) {
        this.listener = listener;
    }

    private int rowCount(int section) {
        // Rounds up: 7 items at 3 per row give 3 rows, and an empty section gives 0 rows and shows
        // only its header.
        return (getSectionItemCount(section) + itemCountOneCell - 1) / itemCountOneCell;
    }

    /** {section, row} for a list position; row -1 is the section's header. */
    private int[] locate(int position) {
        // With sections of 7 and 2 items at 3 per row, their sizes are 4 and 2 positions, so
        // position 5 becomes 1 after the first section and lands on row 0 of section 1.
        for (int s = 0; s < getSectionCount(); ++s) {
            int rows = 1 + rowCount(s);
            if (position < rows) {
                return new int[]{s, position - 1};
            }
            position -= rows;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < getSectionCount(); ++s) {
            count += 1 + rowCount(s);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        if (at[1] < 0) {
            FrameLayout header = convertView instanceof FrameLayout ? (FrameLayout) convertView : new FrameLayout(context);
            return getSectionHeaderView(at[0], header);
        }
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Half the space above and below each row gives about one space between consecutive
            // rows.
            row.setPadding(paddingLeftRight, itemSpace / 2, paddingLeftRight, itemSpace / 2);
            for (int i = 0; i < itemCountOneCell; ++i) {
                View item = getItemView();
                item.setOnClickListener(itemClick);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, itemWidth);
                lp.leftMargin = i == 0 ? 0 : itemSpace;
                row.addView(item, lp);
            }
        }
        // Row 2 at 3 per row starts at item 6.
        int first = at[1] * itemCountOneCell;
        int count = getSectionItemCount(at[0]);
        for (int i = 0; i < itemCountOneCell; ++i) {
            View item = row.getChildAt(i);
            if (first + i < count) {
                item.setVisibility(View.VISIBLE);
                updateItemViewData(at[0], first + i, item);
            } else {
                // INVISIBLE still holds its slot, so the items of a short last row stay in their
                // columns.
                item.setVisibility(View.INVISIBLE);
            }
        }
        return row;
    }
}
