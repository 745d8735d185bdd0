/*
 * Looks up one media cell's views once by id, so binding code can set the thumbnail, show or hide
 * the video mark, toggle the check box and show the already-imported mark.
 */
package cn.bridaren.shuidi.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.widget.SDImageView;

/**
 * 选择媒体列表的一项：缩略图、视频标记、勾选框与已导入标记
 */
public class MediaItemHolder extends RecyclerView.ViewHolder {

    public SDImageView image;
    public View video;
    public CheckBox cbCheck;
    public View checkView;
    public View viewHasImported;

    public MediaItemHolder(Activity activity, View itemView) {
        super(itemView);
        image = (SDImageView) itemView.findViewById(R.id.image);
        video = itemView.findViewById(R.id.video);
        cbCheck = (CheckBox) itemView.findViewById(R.id.cb_check);
        checkView = itemView.findViewById(R.id.check_view);
        viewHasImported = itemView.findViewById(R.id.view_has_imported);
    }
}
