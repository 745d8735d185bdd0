/*
 * ListView adapter that shows contacts with a toggleable selection mark. The selection is a set of
 * row positions held by reference from the caller. Each row's Holder is also its click listener:
 * it toggles its position in the set, refreshes the mark, and writes the selected count into the
 * nav bar title.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import java.util.HashSet;
import java.util.List;

public class AdapterCheckboxContacts extends BaseAdapter {


    private List<ItemContactData> mList;
    /**
     * Selected row positions, shared with the caller that passed the set in. Because entries are
     * positions, they refer to rows of mList by index.
     */
    private HashSet<Integer> mSelects;
    private NavigationBar navbar;

    private LayoutInflater mInflater;

    public AdapterCheckboxContacts(Context con, List<ItemContactData> list, HashSet<Integer> selects, NavigationBar navbar) {
        mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mList = list;
        this.navbar = navbar;
        mSelects = selects;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // New rows are inflated once and get a Holder as both tag and click listener; recycled
        // rows reuse that Holder.
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.item_contact_checkbox, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_contact_checkbox_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_contact_checkbox_phone);
            holder.selectState = convertView.findViewById(R.id.contact_select_state);
            convertView.setTag(holder);
            convertView.setOnClickListener(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Position is rewritten on every bind, so a recycled row's click toggles the row it
        // currently shows.
        holder.position = position;
        holder.tvName.setText(mList.get(position).name);
        holder.tvPhone.setText(mList.get(position).phoneNumber);
        // The mark is refreshed from the set, because a recycled row may still show another row's
        // state.
        holder.selectState.setSelected(mSelects.contains(position));
        return convertView;
    }

    //刷新数据
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    class Holder implements View.OnClickListener {
        int position;
        TextView tvName;
        TextView tvPhone;
        View selectState;

        @Override
        public void onClick(View v) {
            // Toggles membership: a selected position is removed, any other is added.
            if (mSelects.contains(position))
                mSelects.remove(position);
            else
                mSelects.add(position);
            selectState.setSelected(mSelects.contains(position));
            // The title shows the count, e.g. three selected gives "邀请亲友(3)"; an empty set
            // restores the plain title.
            if (mSelects.isEmpty())
                navbar.setTitle("邀请亲友");
            else
                navbar.setTitle("邀请亲友(" + mSelects.size() + ")");
        }
    }
}
