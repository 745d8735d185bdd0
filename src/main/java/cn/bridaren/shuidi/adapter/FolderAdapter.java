/*
 * Shows media folders as a grid of cells built in code, each a vertical LinearLayout holding an
 * 80dp square cover above a text label. A recycled cell keeps both children. Each bind reloads the
 * cover thumbnail from the folder's cover and rewrites the label as the name followed by the count
 * in parentheses.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.bean.resource.MediaFolder;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.widget.SDImageView;

import java.util.List;

/**
 * 图片文件夹网格：封面与“名称(数量)”
 */
public class FolderAdapter extends BaseAdapter {
    private Context context;
    private List<MediaFolder> folders;

    public FolderAdapter(Context context, List<MediaFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // The folder list must be non-null; there is no empty fallback.
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell adds the cover first and the label second, and binding reads them back by
        // child index 0 and 1, so that order must be kept.
        LinearLayout item = (LinearLayout) convertView;
        if (item == null) {
            item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            int size = PixelUtil.dp2px(context, 80);
            SDImageView cover = new SDImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(cover, new LinearLayout.LayoutParams(size, size));
            item.addView(new TextView(context));
        }
        MediaFolder folder = folders.get(position);
        // The thumbnail is reloaded on every bind so a recycled cell never keeps another folder's
        // cover.
        FrescoUtils.loadLocalThumb((SDImageView) item.getChildAt(0), folder.getCover());
        ((TextView) item.getChildAt(1)).setText(folder.getName() + "(" + folder.getCount() + ")");
        return item;
    }
}
