/*
 * Shows either the dynamic album template grid or the sticker template grid, picked by the flag
 * extra given to start, and turns a tap on a template into a download, a credit purchase or
 * creation for a chosen baby. onCreate takes data lists from the ShuiDi singleton, builds the
 * views and adapters, binds list observers, then starts server pulls whose completions refresh the
 * headers. Template downloads report through messageHandler, which passes each update to every
 * item view the adapters have created. A tap records the chosen template and a DestCreateType and
 * shows the DestinationPicker; onDestinationPicked then opens the album media picker or the
 * sticker editor for that baby's family.
 */
package cn.bridaren.shuidi.ui.data.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import cn.cydevex.ui.widget.list.ItemListAdapter;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.cydevex.util.SystemBarUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.account.Account;
import cn.bridaren.shuidi.background.base.BaseList;
import cn.bridaren.shuidi.background.data.album.AlbumMusicManager;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.IAlbumCreator;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateManager;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateList;
import cn.bridaren.shuidi.background.data.album_template.template.downloader.TDownloadHolder;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateBaseList;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplate;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.MyStickerManager;
import cn.bridaren.shuidi.background.data.theme_album.ThemeAlbum;
import cn.bridaren.shuidi.background.relationship.child.ChildInfo;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.data.ActivityCreditRule;
import cn.bridaren.shuidi.ui.data.more.album.ViewDynamicAlbumHeader;
import cn.bridaren.shuidi.ui.data.more.album.edit.ActivityAlbumSelectMedia;
import cn.bridaren.shuidi.ui.data.sticker.SDFirstIntoStickerRemindView;
import cn.bridaren.shuidi.ui.data.sticker.StickerHeaderView;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.ActivityStickerEdit;
import cn.bridaren.shuidi.ui.data.sticker.sticker_template.StickerTemplateView;
import cn.bridaren.shuidi.ui.widget.DestinationPicker;
import cn.bridaren.shuidi.ui.widget.SDAlertDlg;
import cn.bridaren.shuidi.ui.widget.ViewDAlbumTemplateItem;

import java.util.ArrayList;
import java.util.List;

public class ActivityThemeAlbumsAndDynamicAlbums extends ActivityClearDrawables implements View.OnClickListener, MyStickerManager.MyStickerManagerListener, ViewDynamicAlbumHeader.OnTemplateClickListener,
        StickerHeaderView.OnTemplateChosenListener, DestinationPicker.PickListener {

    /**
     * Lets onResume skip refreshAllItems on the resume that directly follows onCreate, because the
     * items were just built there; the first resume sets it to false.
     */
    private boolean firstResume = true;
    private DestinationPicker destPicker;
    /**
     * Set together with selectedTemplate or selectedSticker just before destPicker.show().
     * onDestinationPicked reads it to choose the next screen and does nothing while it is still
     * null.
     */
    private DestCreateType destType;
    /**
     * The dynamic album template whose id, music and name seed the new draft in
     * onDestinationPicked; it is read only when destType is kDynamicAlbum.
     */
    private DAlbumTemplate selectedTemplate;
    /**
     * The sticker handed to ActivityStickerEdit when destType is kSticker;
     * onTemplateClick(StickerTemplate) sets it.
     */
    private StickerTemplate selectedSticker;
    private TextView titleView;
    private View dividerLine;
    private ImageView backButton;
    private TextView editButton;
    private ListView themeAlbumsListView;
    private RefreshList dynamicAlbumList;
    private AlbumAdapter dynamicAlbumAdapter;
    /**
     * The user's albums, which only dynamicAlbumHeader shows; the template grid below draws its
     * rows from templateList instead.
     */
    private BaseList<IAlbum> albumDataList;
    private BaseList.OnListUpdateListener albumObserver;
    private ItemListAdapter.OnItemClickedListener dynamicAlbumClickListener;
    private ViewDynamicAlbumHeader dynamicAlbumHeader;
    private RefreshList stickerList;
    private StickerAdapter stickerAdapter;
    /**
     * This one footer instance is handed to both RefreshLists by the two header init methods.
     */
    private ViewLoadMore loadMoreFooter;
    private StickerHeaderView stickerHeader;
    private BaseList.OnListUpdateListener stickerObserver;
    /**
     * Cast to AlbumMusicManager in onDestinationPicked to turn a template's music server id into a
     * local music id.
     */
    private IAlbumMusicManager albumManager;
    /**
     * Each StickerTemplateView made by StickerAdapter.getItemView is appended here and kept, so
     * download updates from messageHandler can reach whichever view shows the template.
     */
    private List<StickerTemplateView> stickerViews = new ArrayList<StickerTemplateView>();
    /**
     * Holds the album template item views made by AlbumAdapter, in the same way; the status
     * helpers walk every one of them.
     */
    private List<ViewDAlbumTemplateItem> albumItemViews = new ArrayList<ViewDAlbumTemplateItem>();
    private ItemListAdapter.OnItemClickedListener stickerClickListener;
    private SDFirstIntoStickerRemindView firstStickerRemindView;
    /**
     * Resolved from the ShuiDi singleton when the activity object is built, before onCreate, and
     * later handed to DestinationPicker as its text.
     */
    private String selectBabyText = ShuiDi.instance().getString(R.string.select_baby);

    /**
     * Gives the sticker grid its rows and count. stickerObserver is registered on it so that list
     * updates redraw the grid.
     */
    private StickerTemplateBaseList stickerDataList;
    /**
     * Gives the album template grid its rows and count, while refreshAlbumTemplates gives the
     * header a different list, getDAlbumsTemplateRec().
     */
    private DAlbumsTemplateList templateList;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * download updates posted here touch views on that thread. Album and sticker templates are
     * both given this handler, and arg1 tells their messages apart.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Album path: obj is a TDownloadHolder, and its type selects a progress, completion or
            // failure update for templateId.
            if (msg.arg1 == TDownloadHolder.PBAR_MESSAGE) {
                TDownloadHolder message = (TDownloadHolder) msg.obj;
                switch (message.type) {
                    case TDownloadHolder.PBAR_MESSAGE:
                        // downloadBytes is passed as the progress value to every album item view,
                        // along with the template id.
                        setAlbumItemStatus(message.templateId, message.downloadBytes);
                        break;
                    case TDownloadHolder.DISMISS_COVER_MESSAGE:
                        resetAlbumItemStatus(message.templateId);
                        break;
                    case TDownloadHolder.ERROR_MESSAGE:
                        refreshAlbumItemsById(message.templateId);
                        // The toast text starts with the numeric template id, followed straight
                        // away by the failure string.
                        Toast.makeText(ActivityThemeAlbumsAndDynamicAlbums.this, message.templateId + ActivityThemeAlbumsAndDynamicAlbums.this.getString(R.string.module_download_fail), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                // Sticker path: any other arg1 means obj is a StickerTemplate.Info, where total
                // carries the update type and current carries the progress value, as forwarded
                // below.
                StickerTemplate.Info message = (StickerTemplate.Info) msg.obj;
                long templateId = message.serverId;
                int type = message.total;
                int status = message.current;
                setStickerItemStatus(templateId, type, status);
            }
        }
    };

    /**
     * onCreate reads flag: 1 shows the dynamic album grid and 2 shows the sticker grid, while any
     * other value leaves list visibility as the layout sets it.
     */
    public static void start(int flag, Activity ctx) {
        Intent intent = new Intent(ctx, ActivityThemeAlbumsAndDynamicAlbums.class);
        intent.putExtra("flag", flag);
        ctx.startActivity(intent);
    }

    /**
     * Sends the failed id to every album item view created so far; nothing here picks the matching
     * view, the id simply goes along with each call.
     */
    private void refreshAlbumItemsById(long id) {
        for (int i = 0; i < albumItemViews.size(); i++) {
            ViewDAlbumTemplateItem item = albumItemViews.get(i);
            item.onDownloadFailed(id);

        }
    }

    /**
     * status is the byte count from TDownloadHolder.downloadBytes, sent with the id to every album
     * item view created so far.
     */
    private void setAlbumItemStatus(long id, int status) {
        for (int i = 0; i < albumItemViews.size(); i++) {
            ViewDAlbumTemplateItem item = albumItemViews.get(i);
            item.updateProgress(status, id);
        }

    }

    /**
     * Sends a sticker download update, with its server id, type and progress, to every sticker
     * view created so far.
     */
    private void setStickerItemStatus(long id, int type, int status) {
        for (int i = 0; i < stickerViews.size(); i++) {
            StickerTemplateView v = stickerViews.get(i);
            v.updateProgress(type, status, id);
        }
    }

    /**
     * 表情模板的点击事件：模板未下载时，免费的直接下载，付费的提示购买；已下载的模板去选择宝宝并编辑
     */
    private void recycleViewTree(final View view) {

        // Each cell from StickerAdapter is a StickerTemplateView, so the cast holds for cells that
        // come through stickerClickListener.
        final StickerTemplateView vit = (StickerTemplateView) view;
        final StickerTemplate stemplate = vit.getTemplate();
        // One buffer serves every dialog text for this tap; each later callback clears it with
        // setLength(0) before writing its own message.
        final StringBuffer message = new StringBuffer();

        // Analytics event labelled with the template title, sent on every tap before any branch is
        // taken.
        MobclickAgent.onEvent(ActivityThemeAlbumsAndDynamicAlbums.this, "041", stemplate.title());
        // A null file path marks a template that is not yet on the device.
        if (stemplate.fileBase.path() == null) {

            // A credit of zero or less counts as free, and -1 is also the value passed to
            // updateTemplateInfo after a purchase.
            if (stemplate.getCredit() <= 0 || stemplate.getCredit() == -1) {//免费表情直接下载
                vit.showDownload();
                // The handler is set before download() so progress reaches the sticker branch of
                // messageHandler.
                stemplate.setHandler(messageHandler);
                stemplate.fileBase.download();
            } else {//付费表情提示购买
                // Example: a template titled T that costs 20 credits gives 《T, then the
                // need-consume text, then 20, then the credit text.
                message.append("《").append(stemplate.title()).append(getString(R.string.module_need_consume)).append(stemplate.getCredit()).append(getString(R.string.credit));
                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), this,
                        //确定购买后，购买成功则询问是否下载（按钮变成下载按钮），积分不足则提示并可转到积分规则页面；取消则不下载
                        new SDAlertDlg.SDAlertDlgClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean confirm) {
                                if (confirm) {
                                    // serverId() is narrowed to int for the consume request, and
                                    // the listener runs once the request finishes, with ok telling
                                    // whether the charge went through.
                                    ShuiDi.instance().getCreditManager().requestConsumeEvent(CreditManager.KConsumeCreditType.kStickerTpl, (int) stemplate.serverId(), new CreditManager.onConsumeCreditRequestListener() {
                                        @Override
                                        public void onRequestFinished(boolean ok) {
                                            final long credit = ShuiDi.instance().getCreditManager().getCreditValue(); //当前剩余积分
                                            if (ok) {
                                                // After a successful purchase the template is
                                                // updated with -1 and its button is relabelled, so
                                                // the user is offered a download rather than a
                                                // second purchase.
                                                stemplate.updateTemplateInfo(-1);
                                                vit.setButton(R.drawable.button_download_selector, "下载");
                                                message.setLength(0);
                                                message.append(getString(R.string.have_buy_want_download));
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {
                                                        if (confirm) {
                                                            vit.showDownload();
                                                            stemplate.setHandler(messageHandler);
                                                            stemplate.fileBase.download();
                                                        }
                                                    }
                                                }, true).setPositiveBnText("下载");
                                            } else {
                                                message.setLength(0);
                                                // The failure text repeats the price, then adds the
                                                // not-enough string and the balance read above. For
                                                // a price of 20 and a balance of 5 it ends with 5,
                                                // the credit text and a closing bracket.
                                                message.append("《").append(stemplate.title()).append(getString(R.string.module_need_consume)).append(stemplate.getCredit()).append(getString(R.string.credit)).append(",")
                                                        .append(getString(R.string.you_credit_not_enough)).append(credit).append(getString(R.string.credit)).append("）");
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {

                                                        if (confirm) {
                                                            // Confirming opens the page that explains how to
                                                            // earn credits.
                                                            ActivityCreditRule.open(ActivityThemeAlbumsAndDynamicAlbums.this);
                                                        }
                                                    }
                                                }, true).setPositiveBnText(getString(R.string.how_to_obtain_credit));
                                            }
                                        }
                                    });
                                }
                            }
                        }, true)
                        .setPositiveBnText(getString(R.string.buy));
            }
        } else {//模板已下载，去选择宝宝并编辑
            // Goes through the same onTemplateClick path as header stickers, which sets
            // selectedSticker and shows the baby picker.
            onTemplateClick(stemplate);
        }
    }


    /**
     * Runs when an album download reports its cover can be dismissed; every album item view
     * created so far gets onDownloadFinished with the id.
     */
    private void resetAlbumItemStatus(long id) {
        for (int i = 0; i < albumItemViews.size(); i++) {
            ViewDAlbumTemplateItem item = albumItemViews.get(i);
            item.onDownloadFinished(id);
        }
    }

    /**
     * Follows the same flow as the sticker tap but for album templates. It tests hasDownloaded()
     * for a local copy and ignores cells that have no template.
     */
    private void onAlbumItemClicked(View view) {
        final ViewDAlbumTemplateItem albumTemplateView = (ViewDAlbumTemplateItem) view;
        final DAlbumTemplate template = albumTemplateView.getTemplate();
        final StringBuffer message = new StringBuffer();
        if (template != null) {
            MobclickAgent.onEvent(ActivityThemeAlbumsAndDynamicAlbums.this, "030", template.name);
            if (template.hasDownloaded()) {
                selectDynamicAlbumTemplate(template);
            } else if (template.getCredit() <= 0 || template.getCredit() == -1) {
                albumTemplateView.showDownloading();
                template.setHandler(messageHandler);
                // The download reports through messageHandler with arg1 == 1 (album path).
                template.download();
            } else {
                message.append("《").append(template.name).append(getString(R.string.module_need_consume)).append(template.getCredit()).append(getString(R.string.credit));
                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this,
                        new SDAlertDlg.SDAlertDlgClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean confirm) {
                                if (confirm) {
                                    // Charges the template's credit price through the credit
                                    // manager; ok reports whether the purchase succeeded.
                                    ShuiDi.instance().getCreditManager().requestConsumeEvent(CreditManager.KConsumeCreditType.kDlAlbumTpl, template.id, new CreditManager.onConsumeCreditRequestListener() {
                                        @Override
                                        public void onRequestFinished(boolean ok) {
                                            final long credit = ShuiDi.instance().getCreditManager().getCreditValue();

                                            if (ok) {
                                                // Same steps as after a sticker purchase: update
                                                // with -1, relabel the button, then offer the
                                                // download in a dialog.
                                                template.updateTemplateInfo(-1);
                                                albumTemplateView.setButton(R.drawable.button_download_selector, "下载");
                                                message.setLength(0);
                                                message.append(getString(R.string.have_buy_want_download));
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {

                                                        if (confirm) {
                                                            albumTemplateView.showDownloading();
                                                            template.setHandler(messageHandler);
                                                            template.download();
                                                        }
                                                    }
                                                }, true).setPositiveBnText("下载");
                                            } else {
                                                message.setLength(0);
                                                message.append("《").append(template.name).append(getString(R.string.module_need_consume)).append(template.getCredit()).append(getString(R.string.credit)).append(",")
                                                        .append(getString(R.string.you_credit_not_enough)).append(credit).append(getString(R.string.credit)).append("）");
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {

                                                        if (confirm) {
                                                            ActivityCreditRule.open(ActivityThemeAlbumsAndDynamicAlbums.this);
                                                        }
                                                    }
                                                }, true).setPositiveBnText(getString(R.string.how_to_obtain_credit));
                                            }
                                        }
                                    });
                                }
                            }
                        }).setPositiveBnText(getString(R.string.buy));
            }
        }
    }

    /**
     * Records the template and the album destination before showing the picker, because
     * onDestinationPicked needs both to be set first.
     */
    private void selectDynamicAlbumTemplate(DAlbumTemplate template) {
        selectedTemplate = template;
        destType = DestCreateType.kDynamicAlbum;
        destPicker.show();
    }

    /**
     * Starts two server pulls, sticker templates first and then album templates. Each listener is
     * set before its doPull, and each finish callback refreshes the matching header without
     * checking ok.
     */
    private void loadCreditAndTemplates() {
        StickerTemplateManager stickerCenter = ShuiDi.instance().getStickerTemplateManager();
        stickerCenter.setListener(new StickerTemplateManager.StickerTemplateManagerListener() {

            @Override
            public void pullFinished(boolean ok, String errMsg) {
                refreshRecommendSticker();

            }
        });
        stickerCenter.doPull();
        DAlbumsTemplateManager albumTemplate = ShuiDi.instance().getDAlbumsTemplateManager();
        albumTemplate.setListener(new DAlbumsTemplateManager.DAlbumsTemplateManagerListener() {
            @Override
            public void pullFinished(boolean ok, String errMsg) {
                refreshAlbumTemplates();
            }
        });
        albumTemplate.doPull();
    }

    /**
     * Rebuilds the header's template items and asks every album item view created so far to
     * refresh its state. Runs after any activity result and on every resume after the first.
     */
    private void refreshAllItems() {

        dynamicAlbumHeader.refreshTemplateItems();
        for (ViewDAlbumTemplateItem item : albumItemViews) {
            item.refreshState();
        }
    }

    /**
     * Undoes the registrations made in the bind methods; onDestroy calls it so the lists stop
     * calling back into this finished activity.
     */
    private void unregisterObservers() {
        albumDataList.unregisterOnListUpdateListener(albumObserver);
        stickerDataList.unregisterOnListUpdateListener(stickerObserver);
    }

    /**
     * Needs the adapters and data lists to exist already, so onCreate calls it after initData and
     * initAdapters.
     */
    private void bindListeners() {

        backButton.setOnClickListener(this);
        bindStickerListeners();
        bindAlbumListeners();
    }

    private void bindStickerListeners() {
        // The observer only tells the adapter to redraw; the data comes from stickerDataList
        // through getItemData.
        stickerObserver = new BaseList.OnListUpdateListener() {
            @Override
            public void onListUpdate() {
                stickerAdapter.notifyDataSetChanged();
            }
        };
        stickerDataList.registerOnListUpdateListener(stickerObserver);

        stickerClickListener = new ItemListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View cell) {
                recycleViewTree(cell);
            }
        };
        stickerAdapter.setOnItemClickedListener(stickerClickListener);
    }

    private void bindAlbumListeners() {
        // On an album list update the header gets the new albums and the template grid is redrawn.
        albumObserver = new BaseList.OnListUpdateListener() {
            @Override
            public void onListUpdate() {
                dynamicAlbumHeader.setAlbums(albumDataList);
                dynamicAlbumAdapter.notifyDataSetChanged();
            }
        };
        albumDataList.registerOnListUpdateListener(albumObserver);

        dynamicAlbumClickListener = new ItemListAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View cell) {
                onAlbumItemClicked(cell);
            }
        };
        dynamicAlbumAdapter.setOnItemClickedListener(dynamicAlbumClickListener);
    }


    /**
     * The caller must set selectedSticker first, as onTemplateClick(StickerTemplate) does.
     */
    private void startStickerSelection() {

        destType = DestCreateType.kSticker;
        destPicker.show();
    }

    /**
     * Runs before super.onCreate, while no view exists yet, and only fetches lists and managers.
     * The family sticker sync started here reports back through onAllFamilySynchronizeFinished.
     */
    private void initData() {

        // The album manager is asked to update before its album list is taken below.
        ShuiDi.instance().getIAlbumManager().update();

        templateList = ShuiDi.instance().getDAlbumsTemplateManager().getDAlbumsTemplateExpectedRec();
        albumDataList = ShuiDi.instance().getIAlbumManager().getAlbums();

        stickerDataList = ShuiDi.instance().getStickerTemplateManager().getStickerTemplatesExpectedRec();
        ShuiDi.instance().getMyStickerManager().synchronizeAllFamily(this);
        albumManager = ShuiDi.instance().getIAlbumMusicManager();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        editButton = (TextView) findViewById(R.id.edit);
        // Hidden here and never made visible by this class.
        editButton.setVisibility(View.GONE);
        dividerLine = findViewById(R.id.dividerLine);

        themeAlbumsListView = (ListView) findViewById(R.id.listThemeAlbums);
        // Created before the two header init methods because both of them use it.
        loadMoreFooter = new ViewLoadMore(this);

        initStickerHeader();
        initAlbumHeader();
    }

    private void initStickerHeader() {

        stickerList = (RefreshList) findViewById(R.id.listSticker);
        stickerHeader = new StickerHeaderView(this);
        // Taps on sticker header templates come back to onTemplateClick(StickerTemplate).
        stickerHeader.templateListener = this;
        stickerList.setRefreshFooterView(loadMoreFooter, null);
        stickerList.addHeaderView(stickerHeader);
    }

    private void initAlbumHeader() {

        dynamicAlbumList = (RefreshList) findViewById(R.id.listDTemplateAlbums);
        dynamicAlbumHeader = new ViewDynamicAlbumHeader(this);
        dynamicAlbumHeader.setOnDAlbumTemplateClickListener(this);
        dynamicAlbumList.setRefreshFooterView(loadMoreFooter, null);
        dynamicAlbumList.addHeaderView(dynamicAlbumHeader);
    }

    /**
     * Needs stickerList, dynamicAlbumList and both headers from initViews. The grid geometry uses
     * the screen width, item_space between cells and equal left and right padding, with 3 columns
     * for stickers and 2 for album templates.
     */
    private void initAdapters() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        int sideGap = getResources().getDimensionPixelSize(R.dimen.item_space);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.sticker_ll_left_right_padding);
        int paddingRight = paddingLeft;

        stickerAdapter = new StickerAdapter(3, sideGap, paddingLeft, paddingRight, screenWidth, this);
        stickerList.setAdapter(stickerAdapter);

        dynamicAlbumAdapter = new AlbumAdapter(2, sideGap, paddingLeft, paddingRight, screenWidth, this);
        dynamicAlbumList.setAdapter(dynamicAlbumAdapter);

        // Fills the headers with the data on hand before any pull finishes; the pulls started in
        // loadCreditAndTemplates refresh them again later.
        refreshAlbumTemplates();
        dynamicAlbumHeader.setAlbums(albumDataList);

        refreshMineSticker();
        refreshRecommendSticker();

        // Built last. onPause and the tap handlers use destPicker, so onCreate must have got
        // through initAdapters before them.
        destPicker = new DestinationPicker(this, this, selectBabyText);
    }

    private void refreshMineSticker() {
        // Fills the header's mine section from MyStickerManager; runs on every resume and after a
        // successful family sync.
        stickerHeader.setMineData(ShuiDi.instance().getMyStickerManager().getFrontFourthStickers());
    }

    private void refreshRecommendSticker() {
        // Runs at setup and again when the sticker pull finishes, and it also redraws the sticker
        // grid.
        stickerHeader.setRecommendData(ShuiDi.instance().getStickerTemplateManager().getStickerTemplateRec());
        stickerAdapter.notifyDataSetChanged();
    }

    private void refreshAlbumTemplates() {
        // The header gets the Rec list, while the grid keeps reading templateList.
        DAlbumsTemplateList templates = ShuiDi.instance().getDAlbumsTemplateManager().getDAlbumsTemplateRec();
        dynamicAlbumHeader.setTemplates(templates);
        dynamicAlbumAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTemplateClick(DAlbumTemplate template) {
        selectDynamicAlbumTemplate(template);
    }

    @Override
    public void onTemplateClick(StickerTemplate sticker) {
        selectedSticker = sticker;
        startStickerSelection();
    }

    @Override
    public void onDestinationPicked(ChildInfo followed) {

        if (destType == DestCreateType.kThemeAlbum) {
            Account account = ShuiDi.controller().getAccount();
            ThemeAlbum.createEditor(followed.familyId(), account.getShuidiNum(), account.getNickname(), System.currentTimeMillis(), null);
        } else if (destType == DestCreateType.kDynamicAlbum) {
            // A draft for the chosen baby takes the template id, music and name, then goes to
            // media selection with 50 passed as the limit.
            IAlbumCreator addedAlbum = ShuiDi.instance().getIAlbumManager().getAlbumCreator(followed.familyId());
            addedAlbum.setTemplateId((long) selectedTemplate.id);
            addedAlbum.setMusicID(((AlbumMusicManager) albumManager).musicIDWithServerID(selectedTemplate.musicServerId));
            addedAlbum.setTitle(selectedTemplate.name);
            ActivityAlbumSelectMedia.start(this, addedAlbum, 50, followed.familyId());
        } else if (destType == DestCreateType.kSticker) {
            // Opens the sticker editor for selectedSticker in the family of the chosen baby.
            ActivityStickerEdit.start(this, selectedSticker, followed.familyId());
        }
    }

    @Override
    public void onAllFamilySynchronizeFinished(boolean ok, String error) {
        // Only a successful sync refreshes the mine stickers; on failure the error text is shown
        // in a long toast.
        if (ok) {
            refreshMineSticker();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every requestCode and resultCode.
        refreshAllItems();
    }


    @Override
    public void onBackPressed() {
        // Ends the activity directly, and onPause then dismisses the picker on the way out.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Data lists are fetched before super.onCreate. After setContentView come the views, then
        // the adapters, then the listeners, and each step relies on the one before it.
        initData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamicalbums_and_theme_albums);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout menu = (LinearLayout) findViewById(R.id.ll_main);
            // On API 19 and above the status bar is made translucent around ll_main.
            SystemBarUtil.applyTranslucent(this, menu);
        }
        System.gc();
        initViews();
        initAdapters();
        bindListeners();

        // The reminder view is created only on the first visit; the flag is signed at once so
        // later visits skip it.
        if (MyStickerManager.isFirstIntoSticker()) {
            firstStickerRemindView = new SDFirstIntoStickerRemindView(this);
            MyStickerManager.signFirstIntoSticker();
        }
        // Pulls start only after the adapters exist, because their finish callbacks notify the
        // adapters.
        loadCreditAndTemplates();
        int flag = getIntent().getIntExtra("flag", 0);
        // Flag 1 sends its own analytics event, sets the sound album title and shows only the
        // dynamic album grid.
        if (flag == 1) {
            MobclickAgent.onEvent(this, "021");
            titleView.setText("有声影集");
            dynamicAlbumList.setVisibility(View.VISIBLE);
            themeAlbumsListView.setVisibility(View.GONE);
            stickerList.setVisibility(View.GONE);

        }
        // Flag 2 sends its own event, sets the sticker title and shows only the sticker grid.
        if (flag == 2) {
            MobclickAgent.onEvent(this, "022");
            titleView.setText("大头贴");
            dynamicAlbumList.setVisibility(View.GONE);
            themeAlbumsListView.setVisibility(View.GONE);
            stickerList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterObservers();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Dismisses the picker if it is showing and then hides it, so no picker stays up while the
        // activity is paused.
        if (destPicker.isShowing())
            destPicker.dismiss();
        destPicker.hide();
        super.onPause();

    }

    @Override
    protected void onResume() {

        // Mine stickers refresh on every resume, the first one included.
        refreshMineSticker();
        if (firstResume == false)
            refreshAllItems();
        else
            firstResume = false;
        super.onResume();
    }

    /**
     * Grid adapter over stickerDataList that fills StickerTemplateView cells.
     */
    public class StickerAdapter extends ItemListAdapter {

        public StickerAdapter(int colCount, int itemSpace, int leftPadding, int rightPadding, int clientWidth, Context ctx) {
            super(colCount, itemSpace, leftPadding, rightPadding, clientWidth, ctx);
        }

        @Override
        public Object getItemData(int position) {
            return stickerDataList.itemAt(position);
        }

        @Override
        public void setItemViewData(View cell, Object o, int position) {
            ((StickerTemplateView) cell).setTemplate((StickerTemplate) o);

        }

        @Override
        public int getItemCount() {
            return stickerDataList.itemCount();
        }

        /**
         * Each new cell is recorded in stickerViews so that messageHandler updates can reach it.
         */
        @Override
        public View getItemView() {
            StickerTemplateView vit = new StickerTemplateView(ActivityThemeAlbumsAndDynamicAlbums.this);
            stickerViews.add(vit);
            return vit;
        }
    }

    public class AlbumAdapter extends ItemListAdapter {

        public AlbumAdapter(int colCount, int itemSpace, int leftPadding, int rightPadding, int clientWidth, Context ctx) {
            super(colCount, itemSpace, leftPadding, rightPadding, clientWidth, ctx);
        }

        @Override
        public Object getItemData(int position) {
            // Rows come from templateList, not from albumDataList.
            return templateList.itemAt(position);
        }

        @Override
        public void setItemViewData(View cell, Object o, int position) {
            ((ViewDAlbumTemplateItem) cell).setTemplate((DAlbumTemplate) o);
        }

        @Override
        public int getItemCount() {
            return templateList.itemCount();
        }

        @Override
        public View getItemView() {
            // Recorded in albumItemViews so that progress, finish and failure updates can reach
            // it.
            ViewDAlbumTemplateItem vit = new ViewDAlbumTemplateItem(ActivityThemeAlbumsAndDynamicAlbums.this);
            albumItemViews.add(vit);
            return vit;
        }
    }

    /**
     * The kind of destination chosen before the picker opens; onDestinationPicked branches on it.
     */
    private enum DestCreateType {
        kThemeAlbum,
        kDynamicAlbum,
        kSticker
    }
}
