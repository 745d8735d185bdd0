/*
 * A timeline cell for a birth event. It shows the item's time as a date, a message built from the
 * child's name, and two fixed footprint and palm-print images. The constructor inflates the layout
 * into this view, runs baseInit, then finds its own views. updateView then needs an item set
 * through setTimeLineItem.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.widget.SDImageView;
import cn.cydevex.ui.widget.ViewClearable;
import cn.cydevex.util.TimeUtil;
import cn.bridaren.shuidi.R;

import java.util.Calendar;

/**
 * 时间线cell出生卡
 */
public class CellTimeLineBirthCard extends CellTimeLineBaseView implements ViewClearable{
    private TextView birthday;
    private TextView message;
    private SDImageView imgLeft;
    private SDImageView imgRight;
    public CellTimeLineBirthCard(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.cell_timeline_birthcard, this, true);
        baseInit();
        birthday = (TextView) this.findViewById(R.id.birthDay);
        message = (TextView) this.findViewById(R.id.message);
        imgLeft = (SDImageView) this.findViewById(R.id.imgLeft);
        imgRight = (SDImageView) this.findViewById(R.id.imgRight);
    }

    @Override
    protected void updateView() {
        Calendar calerdar = Calendar.getInstance();
        // item.time() is read as epoch milliseconds.
        calerdar.setTimeInMillis(item.time());
        birthday.setText(TimeUtil.formateDate(calerdar));
        // The child's name goes between two tilde marks and a fixed phrase.
        String messageText = "～" + item.child().name() + "出生啦～";
        message.setText(messageText);
        // Both images are loaded through BitmapCache each time updateView runs. clear() releases
        // them from the image views.
        imgRight.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.birth_foot_impress));
        imgLeft.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.birth_plam_impress));
    }

    @Override
    public void clear() {
        super.clear();
        imgLeft.clear();
        imgRight.clear();
    }
}
