/*
 * Flattens sections into one RecyclerView position list, where each section contributes a header,
 * its items and, when hasFooterInSection allows, a footer. setupIndices fills three parallel
 * arrays that map each flat position to its section, its index within the section and its view
 * type. The arrays are built on the first count or type query and rebuilt whenever a full
 * data-change notification fires. Subclasses supply the counts and create and bind the three
 * holder kinds.
 */
package cn.bridaren.shuidi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * 分组的列表：每组一个组头、若干项和可选的组尾；位置按组依次展开
 */
public abstract class SectionedRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder,
        F extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The view types are negative; item holders receive TYPE_ITEM as their viewType.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    private int[] sectionForPosition;
    private int[] positionWithinSection;
    private int[] types;
    private int count;

    public SectionedRecyclerViewAdapter() {
        // Only the full change callback rebuilds the arrays; range notifications such as
        // notifyItemInserted leave them as they were.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setupIndices();
            }
        });
    }

    private void setupIndices() {
        // For two sections with 2 and 0 items and a footer only in the first, total = (1+2+1) +
        // (1+0+0) = 5, giving header s0, item s0/0, item s0/1, footer s0 and header s1 at
        // positions 0 to 4.
        int total = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        count = total;
        sectionForPosition = new int[total];
        positionWithinSection = new int[total];
        types = new int[total];
        int index = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            set(index++, s, 0, TYPE_SECTION_HEADER);
            for (int i = 0; i < getItemCountForSection(s); i++) {
                set(index++, s, i, TYPE_ITEM);
            }
            if (hasFooterInSection(s)) {
                set(index++, s, 0, TYPE_SECTION_FOOTER);
            }
        }
    }

    private void set(int index, int section, int position, int type) {
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
        types[index] = type;
    }

    @Override
    public int getItemCount() {
        // The arrays are built on first use, because the observer only fires on later changes.
        if (types == null) {
            setupIndices();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (types == null) {
            setupIndices();
        }
        return types[position];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The arrays are read here without the first-use check, relying on RecyclerView asking for
        // the count before it binds.
        int section = sectionForPosition[position];
        int index = positionWithinSection[position];
        if (types[position] == TYPE_SECTION_HEADER) {
            onBindSectionHeaderViewHolder((H) holder, section);
        } else if (types[position] == TYPE_SECTION_FOOTER) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, index);
        }
    }

    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHolder(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}
