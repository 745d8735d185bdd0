/*
 * Base screen for timeline card views. It handles the media-card and timeline-cell click callbacks
 * with empty bodies, so subclasses override only the ones they need. It also maps a child's
 * background id to a matching list colour for vgData and a card drawable for cardBg. Subclasses
 * must assign cardBg, vgData and currentChild before calling initBg.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.time_line.TimeLineItem;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

public abstract class ActivityCardViewTimeLine extends ActivityClearDrawables implements CardItemView.MediaCardViewClickedListener, CellTimeLineBaseView.TimeLineCellClickedListener {
    protected ImageView cardBg;
    protected View vgData;
    /**
     * Read by initBg to choose the background; it stays null until a subclass sets it.
     */
    protected ChildInfo currentChild;

    protected abstract ChildInfo getCurrentChild();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPhotoItemClicked(View view, IMedia media) {

    }

    @Override
    public void onPhotoClicked(View view, CellTimeLineBaseView cell, TimeLineItem item, int index) {

    }

    @Override
    public void onPlayButtonClicked(CellTimeLineSoundRecord cell, TimeLineItem item) {

    }

    /**
     * Does nothing when no child is set. Otherwise cardBg and vgData must already be assigned,
     * because updateBackGround writes to both.
     */
    protected void initBg() {
        if (currentChild != null) {
            updateBackGround(currentChild.getBgId());
        }
    }

    /**
     * Ids 1 through 8 each select one colour and drawable pair, so 3 sets card_list_list_color_bg3
     * and card_list_bg3. Any other value, such as 0 or 9, leaves both backgrounds as they were.
     */
    protected void updateBackGround(int index) {
        switch (index) {
            case 1:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg1));
                cardBg.setBackgroundResource(R.drawable.card_list_bg1);
                break;
            case 2:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg2));
                cardBg.setBackgroundResource(R.drawable.card_list_bg2);
                break;
            case 3:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg3));
                cardBg.setBackgroundResource(R.drawable.card_list_bg3);
                break;
            case 4:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg4));
                cardBg.setBackgroundResource(R.drawable.card_list_bg4);
                break;
            case 5:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg5));
                cardBg.setBackgroundResource(R.drawable.card_list_bg5);
                break;
            case 6:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg6));
                cardBg.setBackgroundResource(R.drawable.card_list_bg6);
                break;
            case 7:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg7));
                cardBg.setBackgroundResource(R.drawable.card_list_bg7);
                break;
            case 8:
                vgData.setBackgroundColor(getResources().getColor(R.color.card_list_list_color_bg8));
                cardBg.setBackgroundResource(R.drawable.card_list_bg8);
                break;
        }
    }
}
