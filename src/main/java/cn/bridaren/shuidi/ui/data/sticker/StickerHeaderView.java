/*
 * Header for the sticker screen that shows up to four of the user's own stickers and up to three
 * recommended templates, filled in by setMineData and setRecommendData. Clicks on all of these
 * views and on the divide bar's right text go to one onClick, which opens a sticker's detail page,
 * opens the full list of the user's stickers, or runs the template flow. A template with no local
 * file is either bought with credit through confirm dialogs and then downloaded, or downloaded
 * straight away when it costs nothing. A template already on disk goes to templateListener.
 * Download progress comes back through handler, which passes it to every template view.
 */
package cn.bridaren.shuidi.ui.data.sticker;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateBaseList;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplate;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.StickerOfMine;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.data.sticker.my_sticker.ActivityAllMyStickerShow;
import cn.bridaren.shuidi.ui.data.sticker.my_sticker.MyStickerView;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.StickerTemplateView;
import cn.bridaren.shuidi.ui.widget.DivideBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class StickerHeaderView extends LinearLayout implements View.OnClickListener {

    private LinearLayout mineLayout;
    private DivideBar myStickerDivideBar;
    /**
     * Fixed slots for the first four stickers; setMineData fills them in order and hides the
     * unused ones.
     */
    private MyStickerView[] mineStickerViews;
    private LinearLayout mineContainer;

    private LinearLayout recommendLayout;
    /**
     * templateViews is indexed by setRecommendData, while templateViewList holds the same three
     * views and is what progress refreshes loop over.
     */
    private StickerTemplateView[] templateViews;
    private List<StickerTemplateView> templateViewList = new ArrayList<>();

    private Activity activity;
    /**
     * Public and not assigned in this class; it must be set before a template whose file is
     * already present is clicked, because onTemplateClicked calls it directly.
     */
    public OnTemplateChosenListener templateListener;

    /**
     * Takes an Activity rather than a plain Context because initViews reads the display from its
     * window manager, and the dialogs and activities opened from clicks are given this activity.
     */
    public StickerHeaderView(Activity context) {
        super(context);
        activity = context;
        initViews(context);
    }

    /**
     * The template id is passed along so each view can tell whether the update is for its own
     * template; this method does no filtering itself.
     */
    private void refreshTemplateProgress(long templateId, int total, int done) {
        for (int i = 0; i < templateViewList.size(); i++) {
            StickerTemplateView v = templateViewList.get(i);
            v.updateProgress(total, done, templateId);
        }
    }

    private int screenWidth;

    private void initViews(Context context) {
        // Inflated with attachToRoot true, so the layout's children become children of this
        // LinearLayout and the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.sticker_header_view, this, true);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        //大头贴贴纸UI初始化
        mineLayout = (LinearLayout) findViewById(R.id.mineLL);
        myStickerDivideBar = (DivideBar) findViewById(R.id.my_sticker_divideBar);
        // onClick handles this text under R.id.tvRightText and opens the full list of the user's
        // stickers from it.
        myStickerDivideBar.getTvRight().setOnClickListener(this);

        // The size must match the four R.id.mySticker ids below and the four matching cases in
        // onClick.
        mineStickerViews = new MyStickerView[4];
        mineContainer = (LinearLayout) findViewById(R.id.vgMySticker);
        mineStickerViews[0] = (MyStickerView) mineContainer.findViewById(R.id.mySticker1);
        mineStickerViews[1] = (MyStickerView) mineContainer.findViewById(R.id.mySticker2);
        mineStickerViews[2] = (MyStickerView) mineContainer.findViewById(R.id.mySticker3);
        mineStickerViews[3] = (MyStickerView) mineContainer.findViewById(R.id.mySticker4);
        for (int i = 0; i != mineStickerViews.length; ++i) {
            mineStickerViews[i].setOnClickListener(this);
        }


        //贴纸模板ui初始化
        templateViews = new StickerTemplateView[3];
        recommendLayout = (LinearLayout) findViewById(R.id.recommendLL);
        // Three slots, matching the three templateView cases in onClick; setRecommendData shows at
        // most this many templates.
        templateViews[0] = (StickerTemplateView) findViewById(R.id.templateView1);
        templateViews[1] = (StickerTemplateView) findViewById(R.id.templateView2);
        templateViews[2] = (StickerTemplateView) findViewById(R.id.templateView3);
        templateViews[0].setOnClickListener(this);
        templateViews[1].setOnClickListener(this);
        templateViews[2].setOnClickListener(this);
        // Kept in a list as well as the array so progress refreshes can iterate the views.
        templateViewList.add(templateViews[0]);
        templateViewList.add(templateViews[1]);
        templateViewList.add(templateViews[2]);
    }

    /**
     * A null local path means the template is not downloaded. A paid template first asks to spend
     * credit; after a successful purchase the template is updated, its button changes to download
     * and a second dialog offers the download. A failed request shows the current balance and a
     * link to the credit rules. Free templates start downloading at once, and a downloaded
     * template is handed to templateListener.
     */
    private void onTemplateClicked(View v) {
        final StickerTemplateView templateView = (StickerTemplateView) v;
        final StickerTemplate template = templateView.getTemplate();
        // One buffer is shared by every dialog text; setLength(0) empties it before the next
        // message is built.
        final StringBuffer message = new StringBuffer();

        //点击判断模板是否已经下载过
        if (template.fileBase.path() == null) {
            //判断模板积分是否大于0（或!= -1），然后弹出对话框
            if (template.getCredit() > 0 && template.getCredit() != -1) {
                // Example: a template titled X with credit 20 gives the text 《X》模板需要消耗20积分.
                message.append("《").append(template.title()).append("》模板需要消耗").append(template.getCredit()).append("积分");
                SDAlertDlg.showDlg("提示", message.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                    @Override
                    public void onAlertDlgClicked(boolean ok) {
                        if (ok) {
                            // The consume request is sent only after the user confirms with the 购买
                            // button.
                            ShuiDi.instance().getCreditManager().requestConsumeEvent(CreditManager.KConsumeCreditType.kStickerTpl,
                                    (int) template.serverId(), new CreditManager.onConsumeCreditRequestListener() {
                                @Override
                                public void onRequestFinished(boolean ok) {
                                    // Read before branching so the failure message can show the
                                    // balance the manager holds after the request.
                                    long credit = ShuiDi.instance().getCreditManager().getCreditValue();
                                    if (ok) {
                                        //成功购买，弹出是否下载dialog
                                        template.updateTemplateInfo(-1);
                                        templateView.setButton(R.drawable.button_download_selector, "下载");
                                        message.setLength(0);
                                        message.append("模板已经购买，是否下载？");
                                        SDAlertDlg.showDlg("提示", message.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                                            @Override
                                            public void onAlertDlgClicked(boolean ok) {
                                                if (!ok) return;
                                                templateView.showDownload();
                                                // The handler must be attached before download()
                                                // starts the download, or the first progress
                                                // messages would not reach the views.
                                                template.setHandler(handler);
                                                template.fileBase.download();
                                            }
                                        }, true).setPositiveBnText("下载");
                                    } else {
                                        message.setLength(0);
                                        message.append("《").append(template.title()).append("》模板需要消耗").append(template.getCredit())
                                               .append("积分").append(",").append("您的积分不足，（现有").append(credit).append("积分").append("）");
                                        SDAlertDlg.showDlg("提示", message.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                                            @Override
                                            public void onAlertDlgClicked(boolean ok) {
                                                if(ok)
                                                    ActivityCreditRule.open(activity);
                                            }
                                        }, true).setPositiveBnText("如何获取积分");
                                    }
                                }
                            });
                        }
                    }
                }, true).setPositiveBnText("购买");

            } else {
                // Templates that need no credit skip every dialog and use the same download steps
                // as the purchase path.
                templateView.showDownload();
                template.setHandler(handler);
                template.fileBase.download();
            }
        } else {
            // With the file already present, choosing the template is left to the listener that
            // owns this header.
            templateListener.onTemplateClick(template);
        }
    }

    /**
     * Created on the thread that builds this view, so template progress messages are handled
     * there. msg.obj must be a StickerTemplate.Info.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: an Info with serverId 7, total 100 and current 40 updates every template
            // view with total 100, done 40 and id 7.
            StickerTemplate.Info message = (StickerTemplate.Info) msg.obj;
            long templateId = message.serverId;
            int total = message.total;
            int done = message.current;
            StickerHeaderView.this.refreshTemplateProgress(templateId, total, done);

        }
    };

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so every view given this listener in initViews must have its id
        // listed here; clicks from any other id are ignored.
        switch (v.getId()) {
            case R.id.mySticker1:
            case R.id.mySticker2:
            case R.id.mySticker3:
            case R.id.mySticker4:
                MyStickerView stickerView = (MyStickerView) v;
                StickerOfMine sticker = stickerView.getSticker();
                ActivityStickerDesc.open(getContext(), sticker);
                break;
            case R.id.templateView1:
            case R.id.templateView2:
            case R.id.templateView3:
                onTemplateClicked(v);
                break;
            case R.id.tvRightText:
                // Reports the analytics event before opening the list of all the user's stickers.
                MobclickAgent.onEvent(activity, "036");
                ActivityAllMyStickerShow.start(activity);
                break;
        }
    }

    /**
     * Null and empty lists both hide the whole section. Otherwise the stickers fill the slots in
     * order, and slots past the list's end become INVISIBLE rather than GONE so the filled ones
     * keep their positions. Example: three stickers fill slots 0 to 2 and hide slot 3; a fifth
     * sticker or later is not shown.
     */
    public void setMineData(List<StickerOfMine> mineList) {
        if (mineList == null) {
            mineLayout.setVisibility(View.GONE);
        } else {
            if (mineList.size() == 0) {
                mineLayout.setVisibility(View.GONE);
            } else {
                mineLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i != mineStickerViews.length; ++i) {
                    if (i < mineList.size()) {
                        mineStickerViews[i].setVisibility(View.VISIBLE);
                        mineStickerViews[i].setSticker(mineList.get(i));
                    } else {
                        mineStickerViews[i].setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Example: two templates fill views 0 and 1 and make view 2 INVISIBLE; with more than three,
     * only the first three are shown, and null or an empty list hides the section.
     */
    public void setRecommendData(StickerTemplateBaseList recommendStickers) {
        if (recommendStickers == null || recommendStickers.itemCount() == 0) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);

            for (int i = 0; i != templateViews.length; i++) {
                if (i < recommendStickers.itemCount()) {
                    templateViews[i].setVisibility(View.VISIBLE);
                    templateViews[i].setTemplate(recommendStickers.itemAt(i));
                } else {
                    templateViews[i].setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called from onTemplateClicked only for a template whose file is already on disk.
     */
    public interface OnTemplateChosenListener {
        void onTemplateClick(StickerTemplate template);
    }

}
