/*
 * Base class for timeline cells. It holds the current and previous TimeLineItem and the shared
 * age, title and content views, and leaves the drawing to updateView in each subclass.
 * setTimeLineItem clears the cell, stores both items, then calls updateView. reloadViewData
 * redraws only once an item is set. A subclass must inflate its layout and call baseInit before
 * use, because baseInit looks up views by id.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.time_line.TimeLineItem;

/**
 * 时间线显示的cell
 */

public abstract class CellTimeLineBaseView extends FrameLayout implements ViewClearable{
    /** 对于cell内图片或者语音等部分点击事件的回调接口
     * */
    public interface TimeLineCellClickedListener {
        public void onPhotoClicked(View imgView, CellTimeLineBaseView view, TimeLineItem item,int index);
        public void onPlayButtonClicked(CellTimeLineSoundRecord hostView, TimeLineItem item);
    }



    /** cell显示的数据类
     * */
    protected TimeLineItem item;
    /** cell上一控件的数据类
     * */
    protected TimeLineItem preItem;
    /** cell内显示年龄数据的控件
     * */
    protected TextView ageView;
    /** cell内显示数据的总控件
     * */
    private View contentView;
    /** cell内显示的标题
     * */
    protected TextView titleView;
    /**
     * Set through setCellContentClickedListener and possibly null, so subclasses must check it
     * before calling it.
     */
    protected TimeLineCellClickedListener l;


    public void setTimeLineItem(TimeLineItem item,TimeLineItem preItem){
        // Clearing before the new items are stored lets a subclass release what it showed for the
        // old item.
        clear();
        this.item = item;
        this.preItem = preItem;
        updateView();
    }

    public CellTimeLineBaseView(Context context) {
        super(context);
    }


    /**刷新cell内的数据
     **/

    public void reloadViewData(){
        // Nothing to draw before setTimeLineItem has been called.
        if(item == null){
            return;
        }
        updateView();
    }

    protected abstract void updateView();

    @Override
    public void clear() {

    }

    protected void baseInit(){
        // Needs the subclass layout to be inflated already, and the layout must contain
        // contentView, since its background is set right away.
        ageView = (TextView) this.findViewById(R.id.age);
        titleView = (TextView) this.findViewById(R.id.title);
        contentView = this.findViewById(R.id.contentView);
        contentView.setBackgroundResource(R.drawable.card_section_bg);
    }

    public TimeLineItem getItem(){
        return item;
    }

    public TextView ageView(){
        return ageView;
    }
    public TextView titleView(){
        return titleView;
    }

    public void setCellContentClickedListener(TimeLineCellClickedListener l2){
        l = l2;
    }

}
