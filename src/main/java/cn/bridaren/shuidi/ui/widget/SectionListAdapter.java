/*
 * Flattens sections into one list for an AdapterView, where each section takes one header row
 * followed by its cells. Subclasses supply the counts and build the rows. getCount returns a total
 * cached by notifyDataSetChanged, so that method must run before the list is shown and after any
 * count changes. getView maps a flat position back to a section and a cell, reuses convertView
 * frames, and clears a frame when it switches between header and cell use.
 */
package cn.bridaren.shuidi.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import cn.cydevex.ui.ViewUtil;

public abstract class SectionListAdapter extends BaseAdapter {
    protected enum CellTag {
        kSectionHeader, kCell
    }

    /**
     * Sum of (cells + 1) over all sections. It stays zero until notifyDataSetChanged first runs.
     */
    private int itemCount;
    protected Context context;

    /**
     * Package-private, so only subclasses declared in this package can call it.
     */
    SectionListAdapter(Context context) {
        this.context = context;
    }

    protected abstract int getSectionCount();

    protected abstract int getCellCount(int section);

    /**
     * convertView is a reused or freshly created FrameLayout, already tagged for this row type.
     * The implementation fills it and returns the row.
     */
    protected abstract FrameLayout createSectionHeader(int section, FrameLayout convertView);

    protected abstract FrameLayout createCell(int section, int cell, FrameLayout convertView);

    @Override
    public int getCount() {
        return itemCount;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // Example with cell counts [2, 3] and position 4. Section 0 spans 3 rows; 4 is not below
        // 3, so position becomes 4 - 3 = 1. Section 1 has 4 rows; 1 < 4, so cellIndex = 0, the
        // first cell of section 1. The first row of any section gives cellIndex -1, which means
        // the header.
        int sectionCount = getSectionCount();
        int headerPos = 0;
        int sectionIndex;
        int cellIndex = 0;
        for (sectionIndex = 0; sectionIndex != sectionCount; ++sectionIndex) {
            int cellCount = getCellCount(sectionIndex);
            if (position < cellCount + 1) {
                cellIndex = position - 1;
                break;
            }
            position -= cellCount + 1;
        }
        // a position past the last section falls back to the first cell of section 0
        if (sectionIndex == sectionCount)
            sectionIndex = 0;

        FrameLayout view = (FrameLayout) convertView;
        if (view == null)
            view = new FrameLayout(context);

        // If the reused frame last held a cell, the frame and its first child are both passed to
        // ViewUtil.clearChildren before reuse. The first child must be a ViewGroup for the cast.
        if (cellIndex < 0) {
            if (CellTag.kCell == view.getTag()) {
                ViewGroup child = (ViewGroup) view.getChildAt(0);
                ViewUtil.clearChildren(view);
                ViewUtil.clearChildren(child);
            }
            view.setTag(CellTag.kSectionHeader);
            return createSectionHeader(sectionIndex, view);
        } else {
            if (CellTag.kSectionHeader == view.getTag()) {
                ViewGroup child = (ViewGroup) view.getChildAt(0);
                ViewUtil.clearChildren(view);
                ViewUtil.clearChildren(child);
            }
            view.setTag(CellTag.kCell);
            return createCell(sectionIndex, cellIndex, view);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Recomputes the row count before notifying observers, so the list reads the new total
        // when it queries getCount again.
        itemCount = 0;
        int sectionCount = getSectionCount();
        for (int i = 0; i != sectionCount; ++i) {
            itemCount += getCellCount(i) + 1;
        }
        super.notifyDataSetChanged();
    }
}
