package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.cydevex.ui.ViewCache;

import java.util.ArrayList;

/**
 * Flattens sections into one list: the head views first, then for each section its header (when
 * it has one), its items and its footer (when it has one). Row views come from the subclass, which
 * takes them from ViewCache; the list keeps none for reuse itself, and a row it lets go of (scrolled
 * out or replaced on a data change) is released to ViewCache.
 */
public abstract class SDListAdapter extends BaseAdapter {

    protected Context context;
    private final ArrayList<View> headViews = new ArrayList<View>();
    /** Rows of each section (header, items and footer), as counted at the last reload. */
    private final ArrayList<Integer> sectionRowCounts = new ArrayList<Integer>();
    private final View.OnAttachStateChangeListener releaseOnDetach = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Removing itself first means a row is released once per detach; getView adds the
            // listener again whenever the row is handed out.
            v.removeOnAttachStateChangeListener(this);
            ViewCache.releaseView(v);
        }
    };

    public SDListAdapter(Context context) {
        this.context = context;
    }

    protected abstract boolean hasHeaderForSection(int sectionIndex);

    protected abstract boolean hasFooterForSection(int sectionIndex);

    protected abstract int sectionCount();

    protected abstract int itemCountForSection(int sectionIndex);

    protected abstract View headerViewForSection(int sectionIndex);

    protected abstract View footerViewForSection(int sectionIndex);

    protected abstract View viewForItem(int sectionIndex, int itemIndex);

    public void addHeadView(View view) {
        // A view already added is ignored, so it never appears twice.
        if (!headViews.contains(view)) {
            headViews.add(view);
            notifyDataSetChanged();
        }
    }

    public void removeHeadView(View view) {
        if (headViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Counts the rows of one section again, after its item count has changed.
     */
    public void reloadSection(int sectionIndex) {
        // Only updates the stored count; an index at or past the counted sections is ignored until
        // notifyDataSetChanged counts them all.
        if (sectionIndex < sectionRowCounts.size()) {
            sectionRowCounts.set(sectionIndex, rowCountOf(sectionIndex));
        }
    }

    private int rowCountOf(int sectionIndex) {
        return (hasHeaderForSection(sectionIndex) ? 1 : 0) + itemCountForSection(sectionIndex)
                + (hasFooterForSection(sectionIndex) ? 1 : 0);
    }

    @Override
    public void notifyDataSetChanged() {
        // Counts are cached because getCount and rowView run often; a change in the subclass shows
        // only after this or reloadSection.
        sectionRowCounts.clear();
        int count = sectionCount();
        for (int i = 0; i < count; i++) {
            sectionRowCounts.add(rowCountOf(i));
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = headViews.size();
        for (Integer rows : sectionRowCounts) {
            count += rows;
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
    public int getItemViewType(int position) {
        // Rows are of many classes, so the list recycles none; ViewCache does it by class.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Head views come before every section and are handed out as they are, never released.
        if (position < headViews.size()) {
            return headViews.get(position);
        }
        View view = rowView(position - headViews.size());
        if (view != null) {
            // Head views stay with their owner; rows go back to ViewCache once the list drops them.
            view.removeOnAttachStateChangeListener(releaseOnDetach);
            view.addOnAttachStateChangeListener(releaseOnDetach);
        }
        return view;
    }

    /**
     * E.g. section 0 with header, one item and footer counts 3 rows: row 0 is its header, row 1
     * item 0, row 2 the footer, row 3 the first row of section 1.
     */
    private View rowView(int row) {
        for (int section = 0; section < sectionRowCounts.size(); section++) {
            int rows = sectionRowCounts.get(section);
            if (row < rows) {
                boolean hasHeader = hasHeaderForSection(section);
                if (hasHeader && row == 0) {
                    return headerViewForSection(section);
                }
                int item = hasHeader ? row - 1 : row;
                if (item < itemCountForSection(section)) {
                    return viewForItem(section, item);
                }
                // Rows after header and items can only be the footer, since the cached count
                // allows at most one more.
                return footerViewForSection(section);
            }
            row -= rows;
        }
        // Reached only for a row past the cached total.
        return null;
    }
}
