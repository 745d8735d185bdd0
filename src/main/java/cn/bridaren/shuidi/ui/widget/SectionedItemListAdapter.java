package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Sections of items laid out in rows of itemCountOneCell equal columns: each section shows its
 * header row, then its items row by row. Item views are made by getItemView, filled by
 * updateItemViewData and square unless they bring their own height.
 */
public abstract class SectionedItemListAdapter extends SectionListAdapter {

    public interface OnItemClickedListener extends cn.cydevex.ui.widget.list.OnItemClickedListener {
    }

    private final int itemCountOneCell;
    private final int itemSpace;
    private final int paddingLeftRight;
    private final int itemWidth;
    private cn.cydevex.ui.widget.list.OnItemClickedListener listener;
    private final View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClicked(v);
            }
        }
    };

    public SectionedItemListAdapter(int itemCountOneCell, int itemSpace, int paddingLeftRight, int cellWidth, Context context) {
        super(context);
        this.itemCountOneCell = itemCountOneCell;
        this.itemSpace = itemSpace;
        this.paddingLeftRight = paddingLeftRight;
        this.itemWidth = (cellWidth - paddingLeftRight * 2 - itemSpace * (itemCountOneCell - 1)) / itemCountOneCell;
    }

    protected abstract int getSectionItemCount(int sectionIndex);

    protected abstract View getItemView();

    protected abstract void updateItemViewData(int sectionIndex, int itemIndex, View itemView);

    protected abstract FrameLayout getSectionHeaderView(int sectionIndex, FrameLayout convertView);

    public void setOnItemClickedListener(cn.cydevex.ui.widget.list.OnItemClickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getCellCount(int section) {
        return (getSectionItemCount(section) + itemCountOneCell - 1) / itemCountOneCell;
    }

    @Override
    protected FrameLayout createSectionHeader(int section, FrameLayout convertView) {
        return getSectionHeaderView(section, convertView);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected FrameLayout createCell(int section, int cell, FrameLayout convertView) {
        LinearLayout row;
        ArrayList<View> items;
        if (convertView.getChildCount() == 0) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(paddingLeftRight, itemSpace, paddingLeftRight, 0);
            items = new ArrayList<View>();
            for (int i = 0; i < itemCountOneCell; i++) {
                View item = getItemView();
                ViewGroup.LayoutParams own = item.getLayoutParams();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, own == null ? itemWidth : own.height);
                lp.leftMargin = i == 0 ? 0 : itemSpace;
                item.setOnClickListener(itemClick);
                row.addView(item, lp);
                items.add(item);
            }
            row.setTag(items);
            convertView.addView(row);
        } else {
            row = (LinearLayout) convertView.getChildAt(0);
            items = (ArrayList<View>) row.getTag();
        }
        int count = getSectionItemCount(section);
        for (int i = 0; i < itemCountOneCell; i++) {
            int index = cell * itemCountOneCell + i;
            View item = items.get(i);
            if (index < count) {
                item.setVisibility(View.VISIBLE);
                updateItemViewData(section, index, item);
            } else {
                item.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
