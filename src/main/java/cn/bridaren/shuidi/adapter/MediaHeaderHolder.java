/*
 * Looks up the section header views once by id: the title, the check box that selects the whole
 * group and the view around it.
 */
package cn.bridaren.shuidi.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.bridaren.shuidi.R;

/**
 * 选择媒体列表的组头：标题与整组勾选
 */
public class MediaHeaderHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public CheckBox allCbCheck;
    public View allCheckView;

    public MediaHeaderHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.title);
        allCbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
        allCheckView = itemView.findViewById(R.id.check_view);
    }
}
