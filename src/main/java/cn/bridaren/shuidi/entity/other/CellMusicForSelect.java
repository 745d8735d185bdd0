/*
 * Renders one selectable row: it shows a title, swaps a radio icon when checked, and can download
 * the item whose id is in music. downloadMusic passes this view to DownloadManager as the
 * listener. Progress then arrives in onProcess as a percentage on percentView, and completion
 * arrives in onFinished, which hides the percentage and posts a REQUEST_PLAYMUSIC event on the
 * default EventBus. Call setMusic before downloadMusic, or the id requested is 0.
 */
package cn.bridaren.shuidi.entity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.file.DownloadManager;

import com.lzy.okgo.model.Progress;

import org.greenrobot.eventbus.EventBus;

public class CellMusicForSelect extends LinearLayout implements Checkable, InterfaceManager.DownloadFinishListener {

    private boolean checked = false;
    /**
     * Starts true while the divider still has its inflated layout margins. Since setFirstItem acts
     * only on a change, a first call with true leaves those margins untouched.
     */
    private boolean isFirst = true;
    private int padding;
    public long music;

    private View viewCheckedFlag;
    private TextView textTitle;
    private View viewDivider;

    private TextView percentView;
    private Context context;

    public CellMusicForSelect(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_cell_music_for_select, this, true);
        padding = getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        textTitle = (TextView) findViewById(R.id.textMusicName);
        viewCheckedFlag = findViewById(R.id.flagMusicChecked);
        viewDivider = findViewById(R.id.divider);
        percentView=(TextView)findViewById(R.id.percent);
        setBackgroundResource(R.drawable.bn_jump_selector);

    }

    public void setFirstItem(boolean isFirst) {
        if (this.isFirst != isFirst) {
            this.isFirst = isFirst;
            // The cast requires the divider's parent to be a LinearLayout. false sets both margins
            // to 0, and true sets both to padding.
            LinearLayout.LayoutParams lp = (LayoutParams) viewDivider.getLayoutParams();
            if (isFirst) {
                lp.leftMargin = padding;
                lp.rightMargin = padding;
            } else {
                lp.leftMargin = 0;
                lp.rightMargin = 0;
            }
            viewDivider.setLayoutParams(lp);
        }
    }

    public void setTitle(String title) {
        this.textTitle.setText(title);
    }

    public void setMusic(long music){
        this.music=music;
    }

    public void downloadMusic(){
        DownloadManager downloadManager=new DownloadManager(context);
        downloadManager.downloadMusicTemplate(music,this);
        setPercentVisible(true);
    }

    private void setPercentVisible(boolean isVisible) {
        if (isVisible) {
            percentView.setVisibility(VISIBLE);
        } else {
            percentView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            this.viewCheckedFlag.setBackgroundResource(R.mipmap.radio_select);
        } else {
            this.viewCheckedFlag.setBackgroundResource(R.mipmap.radio_not_select);
        }
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void onFinished(boolean res, String file) {
        // Runs whether res is true or false; neither res nor file is read.
        setPercentVisible(false);
        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_PLAYMUSIC));
    }

    @Override
    public void onProcess(Progress process) {
        long tSize = process.totalSize;
        long dSize = process.currentSize;
        // Long division truncates: 512 of 2048 gives 25%, and 2047 of 2048 gives 99%. totalSize
        // must be non-zero, or the division throws ArithmeticException.
        percentView.setText((int) (100 * dSize / tSize) + "%");
    }
}
