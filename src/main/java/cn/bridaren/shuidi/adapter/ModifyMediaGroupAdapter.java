/*
 * Three-column grid adapter over NoteBo items, with each item's checked state kept in a parallel
 * Boolean list at the same position. Each getView sets the selection mark from that list. Unless
 * selectNotify is set, it then loads a remote thumbnail: video notes use the id with a "_c" suffix
 * and show a play overlay, and other notes use a thumbnail URL from the plain id. selectNotify is
 * not reset here, so image loading stays off until the caller sets it false again.
 */
package cn.bridaren.shuidi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.widget.SDImageView;

import java.util.ArrayList;
import java.util.List;

public class ModifyMediaGroupAdapter extends BaseAdapter {
    private Context mContext;
    private List<NoteBo> data;

    /**
     * Must hold at least as many entries as data, since getView indexes it by position; setSelects
     * swaps in the caller's list by reference.
     */
    private List<Boolean> selects = new ArrayList<>();

    /**
     * While true, every getView updates only the selection marks and leaves images as they are.
     */
    private boolean selectNotify;

    public void setSelects(List<Boolean> selects) {
        this.selects = selects;
    }

    public void setSelectNotify(boolean selectNotify) {
        this.selectNotify = selectNotify;
    }

    public ModifyMediaGroupAdapter(Context context, List<NoteBo> data) {
        this.data = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_modify_mediagroup, null);
            viewHolder.mImageView = (SDImageView) convertView.findViewById(R.id.image);
            viewHolder.mImageView_video=(ImageView)convertView.findViewById(R.id.image2);
            viewHolder.mSelect = (ImageView) convertView.findViewById(R.id.select);
			int width = PixelUtil.getWindowWidth(mContext);
			// Cell side is (window width minus 20dp) / 3. Example: a 1080px window at density 3
			// gives (1080 - 60) / 3 = 340px.
			int childSize = width- PixelUtil.dp2px(mContext,20);
			convertView.setLayoutParams(new ViewGroup.LayoutParams(childSize/3, childSize/3));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The Boolean is auto-unboxed, so a null entry in selects throws here.
        if(selects.get(position)){
            viewHolder.mSelect.setImageResource(R.mipmap.ic_select_selected);
        }else{
            viewHolder.mSelect.setImageResource(R.mipmap.ic_select_normal2);
        }

        if(!selectNotify){

            NoteBo noteBo = data.get(position);
            if (noteBo != null) {

                // Only notes mapped to TYPE_VIDEO show the overlay and load from the "_c" id; all
                // others hide the overlay and use the thumbnail URL.
                if (NoteType.valueOf(noteBo.getSdtype()) == NoteType.TYPE_VIDEO) {
                    viewHolder.mImageView_video.setVisibility(View.VISIBLE);
                    // The same "_c" string that builds the URL is also passed to FrescoUtils as
                    // its last argument.
                    String imageUrl = DownloadUrl.getUrl(true, noteBo.getId() + "_c");
                    FrescoUtils.setImageURI(mContext, viewHolder.mImageView, imageUrl, noteBo.getId() + "_c");
                } else {
                    viewHolder.mImageView_video.setVisibility(View.GONE);
                    String imageUrl = DownloadUrl.getThumbUrl(true, noteBo.getId());
                    FrescoUtils.setImageURI(mContext, viewHolder.mImageView, imageUrl,String.valueOf(noteBo.getId()));
                }
            }
        }
		return convertView;
	}
	
	class ViewHolder {
        public SDImageView mImageView;
        public ImageView mImageView_video;
		public ImageView mSelect;
	}
}
