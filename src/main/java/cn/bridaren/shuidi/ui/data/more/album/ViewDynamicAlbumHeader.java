/*
 * Header for the dynamic-album screen. It shows up to three of the user's albums and two
 * recommended templates, plus a divide-bar link that opens the full album list. Every click goes
 * through onClick, which dispatches by view id. A template tap either hands a downloaded template
 * to the registered OnTemplateClickListener, runs a credit-purchase dialog chain, or starts a
 * download. Download progress, completion and errors come back as messages to this view's handler,
 * which passes the template id to both template items.
 */
package cn.bridaren.shuidi.ui.data.more.album;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateList;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TDownloadHolder;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.widget.DivideBar;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumItem;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumTemplateItem;

public class ViewDynamicAlbumHeader extends LinearLayout implements View.OnClickListener{
    private Activity activity;
    private LinearLayout myAlbumsLayout, recommendLayout;
    private ViewDAlbumItem[] myAlbumItems;
    private ViewDAlbumTemplateItem[] templateItems;
    private DivideBar divideBar;
    private OnTemplateClickListener templateClickListener;

    /**
     * The order matters: the arrays must exist before getViews fills them, activity must be set
     * before getViews inflates from it, and the views must be found before bindClickListeners uses
     * them.
     */
    public ViewDynamicAlbumHeader(Activity context) {
        super(context);
        initItemArrays();
        activity = context;
        getViews();
        bindClickListeners();
    }

    private void removeTemplateItem(long key) {
        // Sends the failed id to every item instead of looking up the one that holds that
        // template.
        for (int i = 0; i < templateItems.length; i++) {
            templateItems[i].onDownloadFailed(key);
        }
    }

    private void setTemplateDownloadState(long key, int progress) {
        for (int i = 0; i < templateItems.length; i++) {
            templateItems[i].updateProgress(progress, key);
        }
    }

    // arg1 == 1 marks template download messages; state 1 = progress, 2 = finished, 3 = failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 != TDownloadHolder.PBAR_MESSAGE) return;

            TDownloadHolder message = (TDownloadHolder) msg.obj;
            switch (message.type) {
                case TDownloadHolder.PBAR_MESSAGE:
                    // The byte count from the holder is passed to the items as their progress
                    // value.
                    setTemplateDownloadState(message.templateId, message.downloadBytes);
                    break;
                case TDownloadHolder.DISMISS_COVER_MESSAGE:
                    setTemplateAlbumId(message.templateId);
                    break;
                case TDownloadHolder.ERROR_MESSAGE:
                    removeTemplateItem(message.templateId);
                    Toast.makeText(activity, message.templateId + "模板下载出错", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void onTemplateItemClick(View v) {
        final ViewDAlbumTemplateItem templateItem = (ViewDAlbumTemplateItem) v;
        final DAlbumTemplate template = templateItem.getTemplate();
        // A single buffer is shared by every dialog in this click's callbacks, so each later
        // message clears it with setLength(0) before appending.
        final StringBuffer sb = new StringBuffer();

        if (null != template) {
            if (template.hasDownloaded()) {
                // templateClickListener must be set through setOnDAlbumTemplateClickListener
                // before a downloaded template can be tapped, since it is called without a null
                // check.
                templateClickListener.onTemplateClick(template);
            }
            else {
                // A positive credit other than -1 requires spending credit before downloading; -1
                // or any other credit goes straight to download.
                if (template.getCredit() > 0 && template.getCredit() != -1) {
                    sb.append("《").append(template.name).append("》模板需要消耗").append(template.getCredit()).append("积分");

                    SDAlertDlg.showDlg("提示", sb.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                        @Override
                        public void onAlertDlgClicked(boolean isYes) {
                            if (isYes) {
                                // The credit request is asynchronous; the nested dialogs open only
                                // from its callback.
                                ShuiDi.instance().getCreditManager().requestConsumeEvent(CreditManager.KConsumeCreditType.kDlAlbumTpl, template.id, new CreditManager.onConsumeCreditRequestListener() {
                                    @Override
                                    public void onRequestFinished(boolean success) {
                                        // The balance is read after the request finishes, so the
                                        // shortfall message shows the current figure.
                                        long credit = ShuiDi.instance().getCreditManager().getCreditValue();
                                        if (success) {
                                            // Setting the credit to -1 marks the template as
                                            // bought, so a later click skips the purchase dialog.
                                            template.updateTemplateInfo(-1);
                                            // Switches the item's button to the download look
                                            // right after purchase, before the user has decided
                                            // whether to download.
                                            templateItem.setButton(R.drawable.button_download_selector, "下载");
                                            sb.setLength(0);
                                            sb.append("模板已购买，是否下载？");
                                            SDAlertDlg.showDlg("提示", sb.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                                                @Override
                                                public void onAlertDlgClicked(boolean isYes) {
                                                    if (isYes) {
                                                        templateItem.showDownloading();
                                                        // The handler is attached before download() so that
                                                        // progress, finish and error messages for this
                                                        // template reach this header.
                                                        template.setHandler(handler);
                                                        template.download();
                                                    }
                                                }
                                            }, true).setPositiveBnText("下载");
                                        }
                                        else {
                                            sb.setLength(0);
                                            sb.append("《").append(template.name).append("》模板需要消耗").append(template.getCredit()).append("积分").append(",");
                                            sb.append("您的积分不足（现有").append(credit).append("积分").append("）");

                                            SDAlertDlg.showDlg("提示", sb.toString(), activity, new SDAlertDlg.SDAlertDlgClickListener() {
                                                @Override
                                                public void onAlertDlgClicked(boolean isYes) {
                                                    if (isYes) {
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
                    templateItem.showDownloading();
                    template.setHandler(handler);
                    template.download();
                }
            }
        }
    }

    /**
     * These sizes fix how many albums and templates the header can show; bindClickListeners and
     * getViews use matching literal counts and ids, so all of them must change together.
     */
    private void initItemArrays() {
        myAlbumItems = new ViewDAlbumItem[3];
        templateItems = new ViewDAlbumTemplateItem[2];
    }

    private void setTemplateAlbumId(long key) {
        for (int i = 0; i < templateItems.length; i++) {
            templateItems[i].onDownloadFinished(key);
        }
    }

    private void bindClickListeners() {
        divideBar.getTvRight().setOnClickListener(this);

        // The loop bounds are hard-coded to the array lengths, so changing a size in
        // initItemArrays alone would skip items or overrun the arrays.
        for (int i = 0; i < 3; i++) {
            myAlbumItems[i].setOnClickListener(this);
        }

        for (int i = 0; i < 2; i++) {
            templateItems[i].setOnClickListener(this);
        }
    }

    private void getViews() {
        // Attaches the inflated layout directly to this LinearLayout, so findViewById below
        // searches the new children.
        LayoutInflater.from(activity).inflate(R.layout.view_dynamicalbum_header, this, true);
        myAlbumItems[0] = (ViewDAlbumItem) findViewById(R.id.view_my_album1);
        myAlbumItems[1] = (ViewDAlbumItem) findViewById(R.id.view_my_album2);
        myAlbumItems[2] = (ViewDAlbumItem) findViewById(R.id.view_my_album3);

        templateItems[0] = (ViewDAlbumTemplateItem) findViewById(R.id.view_suggest_template1);
        templateItems[1] = (ViewDAlbumTemplateItem) findViewById(R.id.view_suggest_template2);

        divideBar = (DivideBar) findViewById(R.id.my_album_divide_bar);
        myAlbumsLayout = (LinearLayout) findViewById(R.id.view_dynamicalbums_my);
        recommendLayout = (LinearLayout) findViewById(R.id.view_dynamicalbums_rec);
    }

    public void refreshTemplateItems() {
        for (int i = 0; i < templateItems.length; i++) {
            templateItems[i].refreshState();
        }
    }

    public void setAlbums(BaseList<IAlbum> adapter) {
        // A null or empty list hides the whole my-albums section instead of showing three empty
        // slots.
        if (null == adapter || 0 == adapter.itemCount()) {
            myAlbumsLayout.setVisibility(GONE);
            return;
        }
        myAlbumsLayout.setVisibility(VISIBLE);

        // dataIndex rises in step with i. For example, with two albums, slots 0 and 1 get albums
        // and slot 2 turns INVISIBLE, which keeps its space in the row.
        for (int i = 0, dataIndex = -1; i < myAlbumItems.length; i++) {
            if (++dataIndex < adapter.itemCount()) {
                myAlbumItems[i].setVisibility(View.VISIBLE);
                myAlbumItems[i].setAlbum(adapter.itemAt(dataIndex));
            }
            else {
                myAlbumItems[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setTemplates(DAlbumsTemplateList templates) {
        // The recommended section follows the same rule: no templates hides it entirely.
        if (null == templates || templates.itemCount() == 0) {
            recommendLayout.setVisibility(GONE);
            return;
        }
        recommendLayout.setVisibility(VISIBLE);

        for (int i = 0; i < templateItems.length; i++) {
            // With a single template, the second slot is made INVISIBLE and keeps its old template
            // reference.
            if (i < templates.itemCount()) {
                templateItems[i].setVisibility(View.VISIBLE);
                templateItems[i].setTemplate(templates.itemAt(i));
            }
            else {
                templateItems[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRightText:
                // Logs the analytics event before opening the full album list.
                MobclickAgent.onEvent(getContext(), "023");
                Intent intent = new Intent(activity, ActivityAlbumList.class);
                activity.startActivity(intent);
                break;
            case R.id.view_my_album1:
            case R.id.view_my_album2:
            case R.id.view_my_album3:
                ViewDAlbumItem item = (ViewDAlbumItem) v;
                // Opens the detail screen for whatever album setAlbums last bound to the tapped
                // slot.
                ActivityDynamicAlbumDesc.open(activity, item.getAlbum());
                break;
            case R.id.view_suggest_template1:
            case R.id.view_suggest_template2:
                onTemplateItemClick(v);
                break;
        }
    }

    public void setOnDAlbumTemplateClickListener(OnTemplateClickListener templateClickListener) {
        this.templateClickListener = templateClickListener;
    }

    public interface OnTemplateClickListener {
        void onTemplateClick(DAlbumTemplate item);
    }
}
