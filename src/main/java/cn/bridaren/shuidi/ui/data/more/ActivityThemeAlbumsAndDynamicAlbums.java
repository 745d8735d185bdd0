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

import cn.cydevex.ui.widget.list.GridAdapter;
import cn.cydevex.ui.widget.list.RefreshList;
import cn.cydevex.ui.widget.list.ViewLoadMore;
import cn.cydevex.util.SystemBarUtil;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.bg.account.Account;
import cn.bridaren.shuidi.bg.base.BaseListAdapter;
import cn.bridaren.shuidi.bg.data.album.AlbumStore;
import cn.bridaren.shuidi.background.data.album.IAlbum;
import cn.bridaren.shuidi.background.data.album.IAlbumCreator;
import cn.bridaren.shuidi.background.data.album.IAlbumMusicManager;
import cn.bridaren.shuidi.bg.data.album_template.template.AlbumTemplateCenter;
import cn.bridaren.shuidi.background.data.album_template.template.DAlbumsTemplateList;
import cn.bridaren.shuidi.bg.data.album_template.template.TemplateDownloader;
import cn.bridaren.shuidi.background.data.album_template.template.data_structure.DAlbumTemplate;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateManager;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplateBaseList;
import cn.bridaren.shuidi.background.data.sticker.sticker_template.StickerTemplate;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.MyStickerManager;
import cn.bridaren.shuidi.bg.data.theme_album.ThemeAlbumHelper;
import cn.bridaren.shuidi.bg.relationship.cache.RelationshipCacheBase;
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

/**
 * Lists dynamic album templates or sticker templates, chosen by the "flag" extra: 1 shows dynamic
 * albums, 2 shows stickers. Any other value leaves the layout's default visibility.
 */
public class ActivityThemeAlbumsAndDynamicAlbums extends ActivityClearDrawables implements View.OnClickListener, MyStickerManager.ChangeListener, ViewDynamicAlbumHeader.OnTemplateClickListener,
        StickerHeaderView.OnTemplateChosenListener, DestinationPicker.PickListener {

    private boolean firstResume = true;
    private DestinationPicker destPicker;
    private DestCreateType destType;
    private DAlbumTemplate selectedTemplate;
    private StickerTemplate selectedSticker;
    private TextView titleView;
    private View dividerLine;
    private ImageView backButton;
    private TextView editButton;
    private ListView themeAlbumsListView;
    private RefreshList dynamicAlbumList;
    private AlbumAdapter dynamicAlbumAdapter;
    private BaseListAdapter<IAlbum> albumDataList;
    private BaseListAdapter.DataObserver albumObserver;
    private GridAdapter.ItemClickListener dynamicAlbumClickListener;
    private ViewDynamicAlbumHeader dynamicAlbumHeader;
    private RefreshList stickerList;
    private StickerAdapter stickerAdapter;
    private ViewLoadMore loadMoreFooter;
    private StickerHeaderView stickerHeader;
    private BaseListAdapter.DataObserver stickerObserver;
    private IAlbumMusicManager albumManager;
    private List<StickerTemplateView> stickerViews = new ArrayList<StickerTemplateView>();
    private List<ViewDAlbumTemplateItem> albumItemViews = new ArrayList<ViewDAlbumTemplateItem>();
    private GridAdapter.ItemClickListener stickerClickListener;
    private SDFirstIntoStickerRemindView firstStickerRemindView;
    private String selectBabyText = ShuiDi.instance().getString(R.string.select_baby);

    private StickerTemplateBaseList stickerDataList;
    private DAlbumsTemplateList templateList;

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 == 1 marks an album template download message; every other message is cast as a
            // sticker progress message, so a new sender must set arg1 to match its payload.
            if (msg.arg1 == 1) {
                TemplateDownloader.TemplateMessage message = (TemplateDownloader.TemplateMessage) msg.obj;
                switch (message.type) {
                    case 1:
                        setAlbumItemStatus(message.templateId, message.status);
                        break;
                    case 2:
                        resetAlbumItemStatus(message.templateId);
                        break;
                    case 3:
                        refreshAlbumItemsById(message.templateId);
                        // The toast text is the template id joined straight onto the failure
                        // string, with no separator.
                        Toast.makeText(ActivityThemeAlbumsAndDynamicAlbums.this, message.templateId + ActivityThemeAlbumsAndDynamicAlbums.this.getString(R.string.module_download_fail), Toast.LENGTH_SHORT).show();
                        break;
                }
            } else {
                StickerTemplate.TemplateProgressMessage message = (StickerTemplate.TemplateProgressMessage) msg.obj;
                long templateId = message.templateId;
                int type = message.state;
                int status = message.progress;
                setStickerItemStatus(templateId, type, status);
            }
        }
    };

    /**
     * flag selects which list is shown in onCreate (1 dynamic albums, 2 stickers).
     */
    public static void start(int flag, Activity ctx) {
        Intent intent = new Intent(ctx, ActivityThemeAlbumsAndDynamicAlbums.class);
        intent.putExtra("flag", flag);
        ctx.startActivity(intent);
    }

    /**
     * Every item view gets the id; each item decides for itself whether the id is its own.
     */
    private void refreshAlbumItemsById(long id) {
        for (int i = 0; i < albumItemViews.size(); i++) {
            ViewDAlbumTemplateItem item = albumItemViews.get(i);
            item.refreshById(id);

        }
    }

    private void setAlbumItemStatus(long id, int status) {
        for (int i = 0; i < albumItemViews.size(); i++) {
            ViewDAlbumTemplateItem item = albumItemViews.get(i);
            item.setDownloadStatus(status, id);
        }

    }

    /**
     * Broadcasts progress to every sticker view created so far, and each view filters by id.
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

        // Only valid for cells built by StickerAdapter.createView; any other view fails this cast.
        final StickerTemplateView vit = (StickerTemplateView) view;
        final StickerTemplate stemplate = vit.getTemplate();
        // One buffer is reused for every dialog in this flow; it is cleared with setLength(0)
        // before each new message.
        final StringBuffer message = new StringBuffer();

        MobclickAgent.onEvent(ActivityThemeAlbumsAndDynamicAlbums.this, "041", stemplate.getName());
        // A null local path means the sticker is not downloaded yet.
        if (stemplate.center.getLocalPath() == null) {

            // A credit of -1 marks an already bought template (set after purchase below), so it
            // downloads without charge, just like a free one.
            if (stemplate.getCredit() <= 0 || stemplate.getCredit() == -1) {//免费表情直接下载
                vit.showDownload();
                stemplate.startDownload(messageHandler);
                stemplate.center.beginDownload();
            } else {//付费表情提示购买
                message.append("《").append(stemplate.getName()).append(getString(R.string.module_need_consume)).append(stemplate.getCredit()).append(getString(R.string.credit));
                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), this,
                        //确定购买后，购买成功则询问是否下载（按钮变成下载按钮），积分不足则提示并可转到积分规则页面；取消则不下载
                        new SDAlertDlg.SDAlertDlgClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean confirm) {
                                if (confirm) {
                                    ShuiDi.getManager().getCreditManager().consumeCredit(CreditManager.KConsumeCreditType.kStickerTpl, (int) stemplate.getId(), new CreditManager.ResultCallback() {
                                        @Override
                                        public void onResult(boolean ok) {
                                            // Read after the purchase attempt, so the
                                            // insufficient-credit message shows the balance as it
                                            // is now.
                                            final long credit = ShuiDi.getManager().getCreditManager().getCredit(); //当前剩余积分
                                            if (ok) {
                                                // Marking it as bought makes the next tap take the
                                                // free download branch instead of asking to buy
                                                // again.
                                                stemplate.setCredit(-1);
                                                vit.setButton(R.drawable.button_download_selector, "下载");
                                                message.setLength(0);
                                                message.append(getString(R.string.have_buy_want_download));
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {
                                                        if (confirm) {
                                                            vit.showDownload();
                                                            stemplate.startDownload(messageHandler);
                                                            stemplate.center.beginDownload();
                                                        }
                                                    }
                                                }, true).setPositiveBnText("下载");
                                            } else {
                                                message.setLength(0);
                                                // Example message: 《name, the consume text, 30, the
                                                // credit text, a comma, the not-enough text, 12, the
                                                // credit text, ）.
                                                message.append("《").append(stemplate.getName()).append(getString(R.string.module_need_consume)).append(stemplate.getCredit()).append(getString(R.string.credit)).append(",")
                                                        .append(getString(R.string.you_credit_not_enough)).append(credit).append(getString(R.string.credit)).append("）");
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {

                                                        if (confirm) {
                                                            ActivityCreditRule.start(ActivityThemeAlbumsAndDynamicAlbums.this);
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
            // Same path as a header tap: remember the sticker and open the destination picker.
            onTemplateClick(stemplate);
        }
    }


    private void resetAlbumItemStatus(long id) {
        for (int i = 0; i < albumItemViews.size(); i++) {
            ViewDAlbumTemplateItem item = albumItemViews.get(i);
            item.resetStatus(id);
        }
    }

    private void onAlbumItemClicked(View view) {
        final ViewDAlbumTemplateItem albumTemplateView = (ViewDAlbumTemplateItem) view;
        final DAlbumTemplate template = albumTemplateView.getTemplate();
        final StringBuffer message = new StringBuffer();
        // A cell with no template bound yet ignores the tap.
        if (template != null) {
            MobclickAgent.onEvent(ActivityThemeAlbumsAndDynamicAlbums.this, "030", template.name);
            if (template.isDownloaded()) {
                selectDynamicAlbumTemplate(template);
            } else if (template.getCredit() <= 0 || template.getCredit() == -1) {
                albumTemplateView.showDownloading();
                template.startDownload(messageHandler);
                // startDownload reports through messageHandler with arg1 == 1 (album path).
                template.markDownloading();
            } else {
                message.append("《").append(template.name).append(getString(R.string.module_need_consume)).append(template.getCredit()).append(getString(R.string.credit));
                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this,
                        new SDAlertDlg.SDAlertDlgClickListener() {
                            @Override
                            public void onAlertDlgClicked(boolean confirm) {
                                if (confirm) {
                                    ShuiDi.getManager().getCreditManager().consumeCredit(CreditManager.KConsumeCreditType.kDlAlbumTpl, template.templateId, new CreditManager.ResultCallback() {
                                        @Override
                                        public void onResult(boolean ok) {
                                            final long credit = ShuiDi.getManager().getCreditManager().getCredit();

                                            if (ok) {
                                                // -1 marks the template as bought, so a later tap
                                                // downloads it without charging again.
                                                template.setCredit(-1);
                                                albumTemplateView.setButton(R.drawable.button_download_selector, "下载");
                                                message.setLength(0);
                                                message.append(getString(R.string.have_buy_want_download));
                                                SDAlertDlg.showDlg(getString(R.string.tips), message.toString(), ActivityThemeAlbumsAndDynamicAlbums.this, new SDAlertDlg.SDAlertDlgClickListener() {
                                                    @Override
                                                    public void onAlertDlgClicked(boolean confirm) {

                                                        if (confirm) {
                                                            albumTemplateView.showDownloading();
                                                            template.startDownload(messageHandler);
                                                            template.markDownloading();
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
                                                            ActivityCreditRule.start(ActivityThemeAlbumsAndDynamicAlbums.this);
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
     * The chosen template is kept in a field because onDestinationPicked reads it later, after the
     * picker returns.
     */
    private void selectDynamicAlbumTemplate(DAlbumTemplate template) {
        selectedTemplate = template;
        destType = DestCreateType.kDynamicAlbum;
        destPicker.show();
    }

    /**
     * Listeners are set before refresh() so a result that arrives quickly is not missed.
     */
    private void loadCreditAndTemplates() {
        StickerTemplateManager stickerCenter = ShuiDi.getManager().getStickerCenter();
        stickerCenter.setListener(new StickerTemplateManager.ResultCallback() {

            @Override
            public void onResult(boolean ok, String errMsg) {
                refreshRecommendSticker();

            }
        });
        stickerCenter.refresh();
        AlbumTemplateCenter albumTemplate = ShuiDi.getManager().getAlbumTemplateCenter();
        albumTemplate.setListener(new AlbumTemplateCenter.ResultCallback() {
            @Override
            public void onResult(boolean ok, String errMsg) {
                refreshAlbumTemplates();
            }
        });
        albumTemplate.refresh();
    }

    /**
     * Re-reads the state of the header and grid items, for instance after downloads or purchases
     * made on another screen.
     */
    private void refreshAllItems() {

        dynamicAlbumHeader.refreshItems();
        for (ViewDAlbumTemplateItem item : albumItemViews) {
            item.refreshState();
        }
    }

    /**
     * Both observers are registered in bindListeners; unregistering drops the references these
     * lists keep to this activity.
     */
    private void unregisterObservers() {
        albumDataList.unregisterObserver(albumObserver);
        stickerDataList.unregisterObserver(stickerObserver);
    }

    private void bindListeners() {

        backButton.setOnClickListener(this);
        bindStickerListeners();
        bindAlbumListeners();
    }

    private void bindStickerListeners() {
        // The observer only tells the adapter to redraw; the data comes from stickerDataList
        // through getCellData.
        stickerObserver = new BaseListAdapter.DataObserver() {
            @Override
            public void onDataChanged() {
                stickerAdapter.notifyDataSetChanged();
            }
        };
        stickerDataList.registerObserver(stickerObserver);

        stickerClickListener = new GridAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View cell) {
                recycleViewTree(cell);
            }
        };
        stickerAdapter.setItemClickListener(stickerClickListener);
    }

    private void bindAlbumListeners() {
        // The header keeps its own copy of the album list, so it must be updated along with the
        // grid.
        albumObserver = new BaseListAdapter.DataObserver() {
            @Override
            public void onDataChanged() {
                dynamicAlbumHeader.setAlbums(albumDataList);
                dynamicAlbumAdapter.notifyDataSetChanged();
            }
        };
        albumDataList.registerObserver(albumObserver);

        dynamicAlbumClickListener = new GridAdapter.ItemClickListener() {
            @Override
            public void onItemClicked(View cell) {
                onAlbumItemClicked(cell);
            }
        };
        dynamicAlbumAdapter.setItemClickListener(dynamicAlbumClickListener);
    }


    private void startStickerSelection() {

        destType = DestCreateType.kSticker;
        destPicker.show();
    }

    /**
     * Must run before initAdapters, because the adapters and observers read templateList,
     * albumDataList and stickerDataList.
     */
    private void initData() {

        ShuiDi.getManager().getAlbumCenter().refresh();

        templateList = ShuiDi.getManager().getAlbumTemplateCenter().getTemplateList();
        albumDataList = ShuiDi.getManager().getAlbumCenter().getAlbumList();

        stickerDataList = ShuiDi.getManager().getStickerCenter().getTemplateList();
        ShuiDi.getManager().getMyStickerManager().refresh();
        albumManager = ShuiDi.getManager().getAlbumManager();
    }

    private void initViews() {

        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.title);
        editButton = (TextView) findViewById(R.id.edit);
        editButton.setVisibility(View.GONE);
        dividerLine = findViewById(R.id.dividerLine);

        themeAlbumsListView = (ListView) findViewById(R.id.listThemeAlbums);
        // One footer instance is passed to both lists below.
        loadMoreFooter = new ViewLoadMore(this);

        initStickerHeader();
        initAlbumHeader();
    }

    private void initStickerHeader() {

        stickerList = (RefreshList) findViewById(R.id.listSticker);
        stickerHeader = new StickerHeaderView(this);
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

    private void initAdapters() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        getResources().getDimensionPixelSize(R.dimen.common_item_list_space_3_items);
        getResources().getDimensionPixelSize(R.dimen.activity_content_left_right_space);
        int sideGap = getResources().getDimensionPixelSize(R.dimen.item_space);
        int paddingLeft = getResources().getDimensionPixelSize(R.dimen.sticker_ll_left_right_padding);
        int paddingRight = paddingLeft;

        // 3 columns for stickers, 2 for album templates, both with the same gaps and padding sized
        // to the screen width.
        stickerAdapter = new StickerAdapter(3, sideGap, paddingLeft, paddingRight, screenWidth, this);
        stickerList.setAdapter(stickerAdapter);

        dynamicAlbumAdapter = new AlbumAdapter(2, sideGap, paddingLeft, paddingRight, screenWidth, this);
        dynamicAlbumList.setAdapter(dynamicAlbumAdapter);

        refreshAlbumTemplates();
        dynamicAlbumHeader.setAlbums(albumDataList);

        refreshMineSticker();
        refreshRecommendSticker();

        // Created last; selectDynamicAlbumTemplate and onPause dereference destPicker.
        destPicker = new DestinationPicker(this, this, selectBabyText);
    }

    private void refreshMineSticker() {
        stickerHeader.setMineData(ShuiDi.getManager().getMyStickerManager().getMineData());
    }

    private void refreshRecommendSticker() {
        stickerHeader.setRecommendData(ShuiDi.getManager().getStickerCenter().getRecommendData());
        stickerAdapter.notifyDataSetChanged();
    }

    private void refreshAlbumTemplates() {
        DAlbumsTemplateList templates = ShuiDi.getManager().getAlbumTemplateCenter().getHeaderTemplates();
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
    public void onDestinationPicked(RelationshipCacheBase.RelationshipItem followed) {

        // kThemeAlbum is never assigned in this class, so only the other two branches are reached
        // from here.
        if (destType == DestCreateType.kThemeAlbum) {
            Account account = ShuiDi.getManager().getAccount();
            ThemeAlbumHelper.createThemeAlbum(followed.id, account.getUserId(), account.getToken(), System.currentTimeMillis(), null);
        } else if (destType == DestCreateType.kDynamicAlbum) {
            // A draft for the chosen baby takes the template id, style and name, then goes to
            // media selection with 50 passed as the limit.
            IAlbumCreator addedAlbum = ShuiDi.getManager().getAlbumCenter().createDraft(followed.id);
            // Fails with a null error if destType was set to kDynamicAlbum without
            // selectedTemplate being set first.
            addedAlbum.setTemplateId((long) selectedTemplate.templateId);
            addedAlbum.setStyle(((AlbumStore) albumManager).getStyle((long) selectedTemplate.styleId));
            addedAlbum.setName(selectedTemplate.name);
            ActivityAlbumSelectMedia.start(this, addedAlbum, 50, followed.id);
        } else if (destType == DestCreateType.kSticker) {
            ActivityStickerEdit.start(this, selectedSticker, followed.id);
        }
    }

    @Override
    public void onStickerCreditsChanged(boolean ok, String error) {
        if (ok) {
            ShuiDi.getManager().getMyStickerManager().refresh();
            refreshMineSticker();
        } else {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Items are refreshed whatever the request or result, since the child screen may have
        // changed download or purchase state.
        refreshAllItems();
    }


    @Override
    public void onBackPressed() {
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
        // Data lists are fetched before super.onCreate and the views; see initData.
        initData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamicalbums_and_theme_albums);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout menu = (LinearLayout) findViewById(R.id.ll_main);
            SystemBarUtil.applyTranslucent(this, menu);
        }
        System.gc();
        initViews();
        initAdapters();
        bindListeners();

        // The first-visit flag is marked as shown right away, so the reminder view is built only
        // once.
        if (MyStickerManager.isFirstIntoSticker()) {
            firstStickerRemindView = new SDFirstIntoStickerRemindView(this);
            MyStickerManager.markFirstIntoStickerShown();
        }
        // The listener is set again in onResume, so it points back here after another screen takes
        // it.
        ShuiDi.getManager().getMyStickerManager().setListener(this);
        loadCreditAndTemplates();
        int flag = getIntent().getIntExtra("flag", 0);
        if (flag == 1) {
            MobclickAgent.onEvent(this, "021");
            titleView.setText("有声影集");
            dynamicAlbumList.setVisibility(View.VISIBLE);
            themeAlbumsListView.setVisibility(View.GONE);
            stickerList.setVisibility(View.GONE);

        }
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
        // The picker is dismissed if showing and then hidden, so no window stays attached after
        // pause.
        if (destPicker.isShowing())
            destPicker.dismiss();
        destPicker.hide();
        super.onPause();

    }

    @Override
    protected void onResume() {

        ShuiDi.getManager().getStatusManager().getStickerStatus().update();
        refreshMineSticker();
        ShuiDi.getManager().getMyStickerManager().setListener(this);
        // The first resume follows onCreate, which has just loaded everything, so the refresh is
        // skipped only then.
        if (firstResume == false)
            refreshAllItems();
        else
            firstResume = false;
        super.onResume();
    }

    public class StickerAdapter extends GridAdapter {

        public StickerAdapter(int colCount, int itemSpace, int leftPadding, int rightPadding, int clientWidth, Context ctx) {
            super(colCount, itemSpace, leftPadding, rightPadding, clientWidth, ctx);
        }

        @Override
        public Object getCellData(int position) {
            return stickerDataList.itemAt(position);
        }

        @Override
        public void bindView(View cell, Object o, int position) {
            ((StickerTemplateView) cell).setTemplate((StickerTemplate) o);

        }

        @Override
        public int getDataCount() {
            return stickerDataList.itemCount();
        }

        @Override
        public View createView() {
            StickerTemplateView vit = new StickerTemplateView(ActivityThemeAlbumsAndDynamicAlbums.this);
            // Each new cell is kept for progress broadcasts. The list only grows and views are
            // never removed.
            stickerViews.add(vit);
            return vit;
        }
    }

    public class AlbumAdapter extends GridAdapter {

        public AlbumAdapter(int colCount, int itemSpace, int leftPadding, int rightPadding, int clientWidth, Context ctx) {
            super(colCount, itemSpace, leftPadding, rightPadding, clientWidth, ctx);
        }

        @Override
        public Object getCellData(int position) {
            return templateList.itemAt(position);
        }

        @Override
        public void bindView(View cell, Object o, int position) {
            ((ViewDAlbumTemplateItem) cell).setTemplate((DAlbumTemplate) o);
        }

        @Override
        public int getDataCount() {
            return templateList.itemCount();
        }

        @Override
        public View createView() {
            ViewDAlbumTemplateItem vit = new ViewDAlbumTemplateItem(ActivityThemeAlbumsAndDynamicAlbums.this);
            // Kept so download messages can reach every album cell; the list only grows.
            albumItemViews.add(vit);
            return vit;
        }
    }

    private enum DestCreateType {
        kThemeAlbum,
        kDynamicAlbum,
        kSticker
    }
}
