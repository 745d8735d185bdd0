/*
 * Feeds a list of contact entries to an Android list view, one row per entry. Each row's JumpBn
 * shows the name as its title and the formatted phone number as right text, with the arrow hidden.
 */
package cn.bridaren.shuidi.ui.relationship;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.widget.JumpBn;

import java.util.List;

public class AdapterContacts extends BaseAdapter {
    private List<ItemContactData> mList;
    private LayoutInflater mInflater;

    public AdapterContacts(Context con, List<ItemContactData> list) {
        mList = list;
        mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The position doubles as the id, so ids stay meaningful only while the list's order and
        // contents are unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JumpBn mJumpbn;
        // A row is inflated only when no recycled view is offered; its JumpBn is cached in the
        // view tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact,
                    null);
            mJumpbn = (JumpBn) convertView
                    .findViewById(R.id.jumpbn_contact_item);
            convertView.setTag(mJumpbn);
        } else {
            mJumpbn = (JumpBn) convertView.getTag();
        }

        mJumpbn.setTitle(mList.get(position).name);
        mJumpbn.setRightText(mList.get(position).phoneNumber);
        mJumpbn.setRightArrowInvisible();
        return convertView;
    }
}
