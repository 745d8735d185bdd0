/*
 * List adapter for the all-comments screen. It reads the count and the rows straight from the
 * activity's commentDataSource on every call, so a data-set change notification after the source
 * changes shows the new rows. Each row is a CellMessageCenter filled by updateItem, and a recycled
 * cell is reused when one is given.
 */
package cn.bridaren.shuidi.ui.comment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.bridaren.shuidi.ui.messageCenter.CellMessageCenter;

/**
 * Rows of the all-comments screen: one message cell per comment of its data source, newest first.
 */
class CommentAdapter extends BaseAdapter {
    private final ActivityAllComment activity;

    CommentAdapter(ActivityAllComment activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.commentDataSource.itemCount();
    }

    @Override
    public Object getItem(int position) {
        return activity.commentDataSource.itemAtIndex(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay attached to a comment when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CellMessageCenter cell = convertView != null ? (CellMessageCenter) convertView : new CellMessageCenter(activity);
        cell.updateItem(activity.commentDataSource.itemAtIndex(position));
        return cell;
    }
}
