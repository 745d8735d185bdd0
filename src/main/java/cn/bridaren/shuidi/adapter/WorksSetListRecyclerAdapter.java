/*
 * Binds WorksSetItem rows in a RecyclerView list built on the quick-adapter library. The library
 * calls convert for each row. convert casts the untyped item and hands it to bindItem. bindItem
 * shows or hides the play icon by position, sizes the image and right-hand panel from the screen
 * width, then fills in the image, title and description from the item.
 */
package cn.bridaren.shuidi.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.util.Logger;
import cn.bridaren.shuidi.util.ScreenUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class WorksSetListRecyclerAdapter extends BaseQuickAdapter {

    public WorksSetListRecyclerAdapter(int layoutResId, List data) {
        super(layoutResId, data);

    }

    /**
     * Reads the holder's current layout position, so the same item can get a different icon state
     * if it moves to another position.
     */
    protected void bindItem(BaseViewHolder holder, WorksSetItem item) {

        int position=holder.getLayoutPosition();
        Logger.log("Position:"+position);
        // Only layout position 1 shows the play icon. Every other position sets it to GONE, which
        // also resets a recycled view that showed it before.
        if(position==1){
            holder.getView(R.id.playIcon).setVisibility(View.VISIBLE);
        }else{
            holder.getView(R.id.playIcon).setVisibility(View.GONE);
        }

        ImageView logo=holder.getView(R.id.logo);
        LinearLayout rightl=holder.getView(R.id.rightl);
        // half the screen width minus a 10dp margin, at a 5:3 aspect ratio
        int w= ScreenUtils.getScreenWidth()/2-ScreenUtils.dp2px(10f);
        // Worked example: on a 1080px-wide screen where dp2px(10f) returns 30, w = 540 - 30 = 510
        // and h = 3*510/5 = 306, using integer division.
        int h=3*w/5;
        logo.setLayoutParams(new FrameLayout.LayoutParams(w,h));
        rightl.setLayoutParams(new LinearLayout.LayoutParams(w,h));

        holder.setImageResource(R.id.logo, item.getImageRes())
                .setText(R.id.title, item.getTitle())
                .setText(R.id.description,item.getDescription());
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        // The adapter is raw-typed, so this cast throws ClassCastException if the data list holds
        // anything other than WorksSetItem.
        bindItem(holder,(WorksSetItem)item);
    }

    /**
     * Holds the image resource id, title and description that bindItem reads. Until the setters
     * run, the fields are 0 or null.
     */
    public static class WorksSetItem {
        private int imageRes;
        private String description;

        public String getDescription() {
            return description;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getImageRes() {
            return imageRes;
        }
        private String title;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

    }

}
