package cn.bridaren.shuidi.ui.widget.listview;

import android.view.View;
import android.widget.BaseAdapter;

/**
 * List adapter whose item views tell the item click listener when they are tapped.
 */
public abstract class SelectableListAdapter extends BaseAdapter implements View.OnClickListener {
    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Makes a tap on the item view reach the item click listener.
     */
    protected void bindItemView(View itemView) {
        // Subclasses call this for every view they hand out. Unbound views never reach the
        // listener. The adapter is the one listener shared by all rows.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps made before a listener is set are dropped.
        if (itemClickListener != null)
            itemClickListener.onItemClicked(v);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows its row only while the order is unchanged.
        return position;
    }
}
