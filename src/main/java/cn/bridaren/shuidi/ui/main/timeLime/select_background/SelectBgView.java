/*
 * Shows a fixed grid of kCount background skins, lets the user pick one, and runs a credit
 * purchase for skins that still cost points. Callers hand in the Skin array with setSkins, then
 * call refreshViewData to build the adapter, and only then use setSelectId, since selection
 * changes notify that adapter. The choice is kept as a 1-based index in dest, and the adapter
 * redraws each cell's button from dest and the skin's credit value.
 */
package cn.bridaren.shuidi.ui.main.timeLime.select_background;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import cn.cydevex.ui.widget.ViewClearable;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

import java.util.ArrayList;

public class SelectBgView extends FrameLayout implements ViewClearable, AdapterView.OnItemClickListener{
    /**
     * Number of grid cells; the adapter reads skins[0] through skins[kCount - 1], so the array
     * given to setSkins needs at least this many entries.
     */
    public static final int kCount = 8;
    private GridView gridView;
    private Context context;
    private GridViewAdapter adapter;
    /**
     * Owner of the purchase dialogs and of the credit rule screen, so setActivity has to run
     * before a paid skin is tapped.
     */
    private Activity activity;
    private Skin[] skins;
    /**
     * 1-based selected position: tapping position 2 stores 3, and getView marks the cell whose
     * position equals dest - 1; 0 marks no cell.
     */
    private int dest = 0;

    public SelectBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setListener();
    }

    public SelectBgView(Context context) {
        super(context);
        init(context);
        setListener();
    }

    @Override
    public void clear() {

    }

    private void setListener(){
        gridView.setOnItemClickListener(this);
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    private void init(Context context){
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_select_bg_view, this, true);
        gridView = (GridView)findViewById(R.id.gridView);
    }

    public void refreshViewData(){
        // A new adapter builds new cells from the current skins, so this must follow setSkins.
        adapter = new GridViewAdapter(context);
        gridView.setAdapter(adapter);
    }

    public void setSkins(Skin[] temp){
        skins = temp;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Any negative credit other than -1 is a price still owed; for example -30 opens a dialog
        // asking for 30 points, while -1 or any value of zero or more selects the skin at once.
        if (skins[position].credit < 0 && skins[position].credit != -1) {
            // The clicked view is the BackgroundView the adapter built for this position from
            // skins[position].
            final BackgroundView bgView = (BackgroundView) view;
            final Skin skin = bgView.getSkin();
            final StringBuffer sb = new StringBuffer();
            sb.append("《").append(skin.name).append("》").append("皮肤需要消耗")
                    .append(-skin.credit).append("积分，已购买不重复扣除");

            SDAlertDlg.showDlg("提示", sb.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean isConfirm) {
                        if (isConfirm) {
                            ShuiDi.instance().getCreditManager().requestConsumeEvent(CreditManager.KConsumeCreditType.kSkinChange, skin.id, new CreditManager.onConsumeCreditRequestListener() {
                                @Override
                                public void onRequestFinished(boolean succe) {
                                    if (succe) {
                                        // A credit of -1 makes getView show this cell as usable on
                                        // later redraws; the purchase does not change dest, so the
                                        // skin is not selected yet.
                                        skin.credit = -1;
                                        bgView.updateDownloadButtonState(R.drawable.button_download_selector, "使用");
                                        Toast.makeText(context, "购买成功", Toast.LENGTH_SHORT).show();

                                    } else {
                                        // On failure the balance is read again so the second
                                        // dialog shows the price beside the points the user holds;
                                        // confirming it opens the screen that explains how to earn
                                        // points.
                                        long integral = ShuiDi.instance().getCreditManager().getCreditValue();

                                        sb.setLength(0);//重置
                                        sb.append("《").append(skin.name).append("》模板需要消耗").append(-skin.credit).append("积分,")
                                                .append("您的积分不足（现有").append(integral).append("积分）");
                                        SDAlertDlg.showDlg("提示", sb.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                                            @Override
                                            public void onAlertDlgClicked(boolean isConfirm) {
                                                if (isConfirm) {
                                                    ActivityCreditRule.open(activity);
                                                }
                                            }
                                        }, true).setPositiveBnText("如何获取积分");
                                    }
                                }
                            });
                        }
                    }
                }).setPositiveBnText("购买");
        }
        else {
            changeSelectState(position);
        }
    }

    private void changeSelectState(int position){
        // Stores the 1-based index and redraws every cell, so the old choice loses its marker and
        // the new one gets it.
        dest = position + 1;
        adapter.notifyDataSetChanged();
    }
    public int getSelectId(){
        return dest;
    }

    /**
     * Takes a 1-based index like the one getSelectId returns, with 0 for none.
     */
    public void setSelectId(int index){
        dest = index;
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds one prebuilt BackgroundView per position, made once in the constructor; getView
     * ignores convertView and returns the same view for a position, only updating its button.
     */
    private class GridViewAdapter extends BaseAdapter{
        private ArrayList<BackgroundView> items = new ArrayList<BackgroundView>();
        public GridViewAdapter(Context context){
            for(int i = 0; i < kCount; i ++){
                BackgroundView bgView = new BackgroundView(context);
                bgView.setSkin(skins[i]);
                items.add(bgView);
            }
        }
        @Override
        public int getCount() {
            return kCount;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BackgroundView backgroundView = items.get(position);
            Skin skin = backgroundView.getSkin();
            StringBuffer sb = new StringBuffer();

            // Selection wins over price, then unpaid skins show their cost (credit -30 shows a
            // 30-point button), and every other skin shows the use button.
            if (dest - 1 == position) {
                backgroundView.updateDownloadButtonState(R.drawable.button_use_selector, "已使用");
            }
            else if (skin.credit < 0 && skin.credit != -1) {
                //显示消耗多少积分
                backgroundView.updateDownloadButtonState(R.drawable.button_integral_selector, (-skin.credit) + "积分");
            }
            else {
                backgroundView.updateDownloadButtonState(R.drawable.button_download_selector, "使用");
            }
            return backgroundView;
        }
    }
}
