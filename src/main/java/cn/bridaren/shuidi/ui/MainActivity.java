/*
 * Hosts the app's five-tab home screen and a floating action toolbar for adding content. initViews
 * builds the bottom tab bar and the toolbar, and initDatas starts background fetches for credit,
 * update config and an auto album template. After those fetches start, initDatas either runs the
 * first-run highlight guide or logs into the shop, which leads to an announcement dialog. Toolbar
 * items route to other screens or, through MainActivityPermissionsDispatcher, to
 * permission-guarded camera, video and voice capture; captured or picked files return through
 * onActivityResult into handleUpload, which sends one file as a one-item upload batch.
 * hasEditPermisson, set from EventBus messages, decides whether the fab shows on the first tab.
 */
package cn.bridaren.shuidi.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import butterknife.BindView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.db.GreenDaoHelper;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.UpdateConfigBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.MediaResource;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.entity.other.NoteType;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.file.UploadMediaMgr;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.album.AlbumFragment;
import cn.bridaren.shuidi.ui.album.Resources;
import cn.bridaren.shuidi.ui.album.ResourcesImp;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.ui.album.UploadVoiceDialogImp;
import cn.bridaren.shuidi.ui.discover.DiscoverFragment;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.ui.my.MyFragment;
import cn.bridaren.shuidi.ui.shop.ShopFragment;
import cn.bridaren.shuidi.ui.worksset.WorksSetFragment;
import cn.bridaren.shuidi.utils.AppNetworkUtils;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.FileUtils;
import cn.bridaren.shuidi.utils.PixelUtil;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.OnTopPosCallback;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.github.rubensousa.floatingtoolbar.FloatingToolbar;
import com.hjm.bottomtabbar.BottomTabBar;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.RectLightShape;
import zhy.com.highlight.view.HightLightView;

@Route(path = "/main/main_activity")
@RuntimePermissions
public class MainActivity extends BaseActivity implements InterfaceManager.UploadAllFinishedListener, Resources.OnGetCreditFinishedListener, Resources.OnGetTemplateFinishedListener {

    /**
     * Visible only on tab position 0 and only while hasEditPermisson is true; linked to
     * floatingToolbar in initFloatingActionBar.
     */
    @BindView(R.id.fab)
    public FloatingActionButton fab;
    @BindView(R.id.floatingToolbar)
    public FloatingToolbar floatingToolbar;
    /**
     * Configured once in initViews with five fragment tabs; its tab change listener also controls
     * fab and floatingToolbar.
     */
    @BindView(R.id.bottom_tab_bar)
    BottomTabBar mb;
    /**
     * Guide overlay created by showNextTipViewOnCreated; its callbacks read this field and check
     * it for null before use.
     */
    private HighLight mHightLight;
    /**
     * Defaults to false; only onMessageEvent changes it, and both the tab listener and
     * onMessageEvent read it to show or hide the fab.
     */
    public boolean hasEditPermisson;//是否可以编辑

    @Override
    public int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // The returned instance is not kept; the call runs before the NoteDaoImp call on the next
        // line.
        GreenDaoHelper.getInstance();
        NoteDaoImp.saveBirthdayNoteBo(this);

        boolean debug = false;
        long time = System.currentTimeMillis();
        if (time > 1548950400000l && time < 1548950400000l) {
            debug = true;
        }

        int albumTabRes = debug ? R.mipmap.ic_zhu_2019 : R.mipmap.ic_album_normal;
        int worksTabRes = debug ? R.mipmap.ic_album_2019 : R.mipmap.ic_works_normal;
        int discoverTabRes = debug ? R.mipmap.ic_works_2019 : R.mipmap.ic_find_normal;
        int shopTabRes = debug ? R.mipmap.ic_find_2019 : R.mipmap.ic_store_normal;
        int myTabRes = debug ? R.mipmap.ic_my_2019 : R.mipmap.ic_my_normal;

        // The order of addTabItem calls fixes the positions onTabChange receives: 0 album, 1 works
        // set, 2 discover, 3 shop, 4 my.
        mb.init(getSupportFragmentManager())
                .setImgSize(50, 50)
                .setFontSize(10f)
                .setTabPadding(20, 6, 20)
                .setChangeColor(getResources().getColor(R.color.app_main_color), getResources().getColor(R.color.tab_grey_light))
                .setTabBarBackgroundResource(R.drawable.tab_line_bg)
                .addTabItem(getResources().getString(R.string.home_tab_album), albumTabRes, AlbumFragment.class)
                .addTabItem(getResources().getString(R.string.home_tab_worksSet), worksTabRes, WorksSetFragment.class)
                .addTabItem(getResources().getString(R.string.home_tab_discover), discoverTabRes, DiscoverFragment.class)
                .addTabItem(getResources().getString(R.string.home_tab_shop), shopTabRes, ShopFragment.class)
                .addTabItem(getResources().getString(R.string.home_tab_my), myTabRes, MyFragment.class)
                .isShowDivider(false)
                .setOnTabChangeListener(new BottomTabBar.OnTabChangeListener() {
                    @Override
                    public void onTabChange(int position, String tabText, View tabView) {
                        // Switching tabs collapses an expanded toolbar first, so it does not stay
                        // open over another tab's content.
                        if (floatingToolbar.isShowing()) {
                            floatingToolbar.hide();
                        }
                        // Only position 0 can show the fab, and only with edit permission; every
                        // other position hides it.
                        if (position == 0) {
                            fab.setVisibility(hasEditPermisson ? View.VISIBLE : View.GONE);
                        } else {
                            fab.setVisibility(View.GONE);
                        }
                    }
                });
        // The bind-phone check runs every time views are initialised, with no first-run gate.
        showBindPhoneDialog();
        initFloatingActionBar();
    }


    private void clearOldDatabase() {
        if (CommonUtils.getAppVersionCode(this) == 4000000) {
            if (SPUtils.isApplicationFirstRun(MainActivity.this)) {
                String DB_NAME = UserInfoManager.getLoginedUserId(MainActivity.this) + ".db";
                MainActivity.this.deleteDatabase(DB_NAME);
            }
        }
        SPUtils.setApplicationFirstRun(MainActivity.this, false);
    }

    @Override
    protected void initDatas() {
        // These three requests start without waiting on one another; their results arrive in
        // onGetCreditFinished, the anonymous update listener and onGetTemplateFinished.
        ResourcesImp resourcesImp = new ResourcesImp(MainActivity.this);
        resourcesImp.getCredit(this);
        getNewVersion();
        getAutoTemplateData();
        //引导页
        if (SPUtils.isApplicationFirstRun(MainActivity.this)) {
            // The first-run flag is cleared before the guide is built, so the guide is attempted
            // once even if building it throws; on that run loginShop and the announcement are
            // skipped.
            SPUtils.setApplicationFirstRun(MainActivity.this, false);
            try {
                // Any exception while setting up the guide is printed and swallowed so startup
                // continues.
                this.showNextTipViewOnCreated();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On later launches the shop login comes first, and the announcement dialog depends on
            // its success.
            loginShop();
        }
    }

    /**
     * Builds a two-step highlight guide over a semi-transparent black mask (ARGB 0xa6000000).
     * Highlights are added in the layout callback, and autoRemove(false) with enableNext keeps the
     * mask until taps step through it.
     */
    public void showNextTipViewOnCreated() {
        mHightLight = new HighLight(MainActivity.this)
                .maskColor(0xa6000000)
                .autoRemove(false)
                .enableNext()
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        if (mHightLight != null) {
                            try {
                                // The order of addHighLight calls sets the guide order: the fab
                                // tip (view_guide) comes first and the toolbar tip (view_guide2)
                                // second.
                                mHightLight
                                        .addHighLight(R.id.fab, R.layout.view_guide, new OnTopPosCallback(20.0f), new RectLightShape())
                                        .addHighLight(R.id.floatingToolbar, R.layout.view_guide2, new OnTopPosCallback(20.0f), new RectLightShape());
                                mHightLight.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .setClickCallback(new HighLightInterface.OnClickCallback() {
                    @Override
                    public void onClick() {
                        // Each tap on the mask advances to the next highlight; errors from next()
                        // are printed and ignored.
                        if (mHightLight != null) {
                            try {
                                mHightLight
                                        .next();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                //setOnNextCallback
                .setOnNextCallback(new HighLightInterface.OnNextCallback() {
                    @Override
                    public void onNext(HightLightView highLightView, View targetView, View tipView) {
                        // When the guide reaches the toolbar step, the toolbar is expanded so the
                        // highlighted view is shown open.
                        if (targetView.getId() == R.id.floatingToolbar) {
                            if (floatingToolbar != null) {
                                floatingToolbar.show();
                            }
                        }
                    }
                });
    }

    /**
     * The second argument 0L is passed as given; the response is parsed and stored by
     * onGetTemplateFinished.
     */
    private void getAutoTemplateData() {
        new ResourcesImp(this).getTemplate("get_auto_album_tpl.php", 0L, this);
    }

    /**
     * 检测版本更新
     */
    public void getNewVersion() {
        // An empty JSON body is sent, so the server's answer alone decides whether an update is
        // offered.
        JSONObject param = new JSONObject();
        HttpUtils.postJson("update_config.php", param, new OnHttpListener() {
            @Override
            public void onStart(String mothodname, JSONObject params) {

            }

            @Override
            public void onSuccess(String mothodname, String data) {
                // A null parse result skips the check; onFail and the other callbacks are empty,
                // so request failures pass silently.
                final UpdateConfigBo bo = JSON.parseObject(data, UpdateConfigBo.class);
                if (bo != null) {
                    int version = bo.getAndroid_ver();
                    // Only a strictly higher server android_ver shows the dialog. For example,
                    // installed 40 against server 41 shows it, while equal values do not.
                    // android_update is passed on to the dialog unchanged as the force flag.
                    if (CommonUtils.getAppVersionCode(MainActivity.this) < version) {
                        String desc = bo.getApp_content();
                        int force = bo.getAndroid_update();
                        DialogUtils.showUpdateDialog(MainActivity.this, desc, force, new DialogUtils.OnDialogClickLister() {
                            @Override
                            public void positiveButton() {
                                DownloadManager downloadManager = new DownloadManager(MainActivity.this);
                                // bo is final so this later click callback can read the server
                                // version and APK URL.
                                downloadManager.downloadApk(bo.getAndroid_ver(), bo.getAndroid_url());
                            }

                            @Override
                            public void negativeButton() {

                            }

                            @Override
                            public void dismiss() {

                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(int errorCode, String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Passes false as the first flag; a successful login goes on to fetch the announcement, while
     * a failure shows the token error toast.
     */
    public void loginShop() {
        ShopImp shop = new ShopImp();
        shop.loginShop(false, this, new Shop.OnLoadFinishedListener() {
            @Override
            public void onLoadFinished(boolean res, String response, String message) {
                if (res) {
                    getNoticeBoard();
                } else {
                    ToastUtils.showToast(MainActivity.this, R.string.open_token_failed);
                }
            }
        });
    }


    /**
     * 获取公告信息
     */
    public void getNoticeBoard() {
        JSONObject param = new JSONObject();
        // Reached only from loginShop's success path and sent through the shop request helper.
        HttpUtils.postShopJson(ServerConfig.kGetAnnouncement, param, new OnHttpListener() {
            @Override
            public void onStart(String mothodname, JSONObject params) {

            }

            @Override
            public void onSuccess(String mothodname, String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // optString does not throw on missing keys, so a response missing img or url
                    // still reaches the dialog; only unparseable data is caught below.
                    String imageUrl = jsonObject.optString("img");
                    String detailUrl = jsonObject.optString("url");
                    DialogUtils.showNoticeDialog(MainActivity.this, imageUrl, detailUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errorCode, String message) {

            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 显示绑定手机号对话框
     */
    protected void showBindPhoneDialog() {
        // Precondition: a logged-in user record must exist, as it is dereferenced without a null
        // check. Unbound is detected by comparing the phone field with the localized unbind
        // string.
        UserInfoBo userInfoBo = UserInfoManager.getLoginedUser(this);
        if (TextUtils.equals(userInfoBo.getPhone(), getString(R.string.unbind))) {
            DialogUtils.showDialog(this, R.string.tips, R.string.phone_is_unbind, null, new DialogUtils.OnDialogClickLister() {
                @Override
                public void positiveButton() {
                    // Only the positive button acts; closing the dialog leaves the phone unbound,
                    // so the prompt shows again the next time views are initialised.
                    ARouterConfig.Router("/account/bindphone_activity");
                }

                @Override
                public void negativeButton() {

                }

                @Override
                public void dismiss() {

                }
            });
        }
    }


    /**
     * Sets the fab icon, links the fab to the toolbar, and routes each toolbar item tap.
     */
    private void initFloatingActionBar() {
        boolean debug = false;
        long time = System.currentTimeMillis();
        if (time > 1548950400000l && time < 1548950400000l) {
            debug = true;
        }

        if (debug) {
            fab.setImageResource(R.mipmap.ic_jxw_2019);
        } else {
            fab.setImageResource(R.mipmap.ic_jxw);
        }


        floatingToolbar.attachFab(fab);

        floatingToolbar.setClickListener(new FloatingToolbar.ItemClickListener() {
            @Override
            public void onItemClick(MenuItem item) {

                // Every toolbar action needs at least one child profile; with an empty list the
                // tap only shows a toast and nothing opens.
                List<MBo> childList = FamilyInfoManager.getChildList(MainActivity.this);
                if (childList.size() == 0) {
                    ToastUtils.showToast(MainActivity.this, R.string.my_no_child);
                    return;
                }

                // Capture items go through the permissions dispatcher, which opens the camera or
                // recorder only when permission is held or granted; the other items route
                // directly.
                switch (item.getItemId()) {
                    case R.id.ic_take_pictures: {
                        //跳转拍照
                        MainActivityPermissionsDispatcher.openCameraWithCheck(MainActivity.this);
                        break;
                    }

                    case R.id.ic_picture: {
                        //从相册选择
                        ARouterConfig.Router(MainActivity.this, "/album/new_mediaselector_activity", 0, CommonConstants.REQUEST_IMAGE_FILE);
                        break;
                    }
                    case R.id.ic_video: {
                        //上传视频
                        DialogUtils.showDialog(MainActivity.this, R.string.upload_baby_vedio, 0, R.string.take_vedio, R.string.choose_in_file, null, new DialogUtils.OnDialogClickLister() {
                            @Override
                            public void positiveButton() {
                                //拍摄视频
                                MainActivityPermissionsDispatcher.openVideoCameraWithCheck(MainActivity.this);
                            }

                            @Override
                            public void negativeButton() {
                                //从文件中选择
                                ARouterConfig.Router(MainActivity.this, "/album/new_mediaselector_activity", 1, CommonConstants.REQUEST_VEDIO_FILE);
                            }

                            @Override
                            public void dismiss() {

                            }
                        });
                        break;
                    }
                    case R.id.ic_height: {
                        //身高记录
                        ARouterConfig.Router("/album/add_wh_activity", 0);
                        break;
                    }
                    case R.id.ic_weight: {
                        //体重记录
                        ARouterConfig.Router("/album/add_wh_activity", 1);
                        break;
                    }
                    case R.id.ic_record: {
                        //添加记录
                        ARouterConfig.Router("/album/add_record_activity", false);
                        break;
                    }
                    case R.id.ic_voice: {
                        //录音
                        MainActivityPermissionsDispatcher.openRecordVoiceWithCheck(MainActivity.this);
                        break;
                    }
                }
            }

            @Override
            public void onItemLongClick(MenuItem item) {

            }
        });
    }


    @NeedsPermission(Manifest.permission.RECORD_AUDIO)
    void openRecordVoice() {
        // Runs only once RECORD_AUDIO is held, either straight from the dispatcher's check or
        // after a granted permission result.
        UploadVoiceDialogImp voiceDialogImp = new UploadVoiceDialogImp(this, CommonConstants.REQUEST_ADD_VOICE);
        voiceDialogImp.show();

    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void openCamera() {
        // These settings are applied to the shared ImagePicker instance from getInstance(), so
        // later pickers that use it see single mode with the camera cell unless they set it again.
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setShowCamera(true);
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, CommonConstants.REQUEST_IMAGE_FILE);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void openVideoCamera() {
        // Falls back to the system root directory when external storage is null; if both are null,
        // a toast is shown and no recording starts.
        File path = Environment.getExternalStorageDirectory();
        if (path == null) {
            path = Environment.getRootDirectory();
        }
        if (path == null) {
            ToastUtils.showToast(this, R.string.sdcard_failed);
        } else {

            // Recordings go to DCIM/Camera under the chosen root, and the directory is created
            // when missing. Each file is named by the current milliseconds, so every recording
            // gets a new file.
            String dir = path.getPath() + "/DCIM/Camera/";
            if (!new File(dir).exists()) {
                new File(dir).mkdirs();
            }
            // Stored in a field so onActivityResult can find the file when REQUEST_VEDIO comes
            // back.
            vedioResultImage = new File((dir + String.valueOf(System.currentTimeMillis()) + ".mp4"));
            CommonUtils.openCameraToTake(vedioResultImage.getAbsolutePath(), this, CommonConstants.REQUEST_VEDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards every permission result to the dispatcher, which reruns the guarded method when
        // permission is granted.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    private File cameraResultImage;
    /**
     * Target path of the latest video recording; set by openVideoCamera and checked for existence
     * when the camera returns.
     */
    private File vedioResultImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker results are matched by ImagePicker's own result code rather than RESULT_OK, and
        // only the first selected item is uploaded, as a picture.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == CommonConstants.REQUEST_IMAGE_FILE) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            if (images != null && images.get(0) != null) {
                handleUpload(new File(images.get(0).path), NoteType.TYPE_PICTURE.toInt());
            }
        } else if (resultCode == RESULT_OK) {
            if (requestCode == CommonConstants.REQUEST_CAMERA) {
                if (cameraResultImage != null && cameraResultImage.exists()) {
                    handleUpload(cameraResultImage, NoteType.TYPE_PICTURE.toInt());
                }
            } else if (requestCode == CommonConstants.REQUEST_VEDIO) {
                // The exists() check skips the upload when no file was written at the reserved
                // path.
                if (vedioResultImage != null && vedioResultImage.exists()) {
                    handleUpload(vedioResultImage, NoteType.TYPE_VIDEO.toInt());
                }
            } else {
                // Only RESULT_OK results with other request codes reach the superclass; results
                // with other codes end here.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Uploads one local file as a one-item batch. It checks connectivity first, then that the file
     * exists. On Wi-Fi it uploads at once; otherwise it asks for confirmation first. The outcome
     * arrives in OnUploadAlllFinished.
     */
    private void handleUpload(File file, int type) {
        if (!AppNetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, R.string.no_network);
            return;
        }
        if (file == null || !file.exists()) {
            return;
        }
        // The current list of local IDs from the note DB is attached to the resource as is.
        final List<String> localIDs = NoteDaoImp.queryAllLocalID();
        final MediaResource voice = new MediaResource();

        file.getUsableSpace();
        String name = file.getName();
        voice.setLocal_fileName(name);
        voice.setLocal_filePath(file.getAbsolutePath());
        // Both the time and the date come from the file's last-modified time; the date is
        // formatted as yyyy.MM.dd.
        voice.setTime(file.lastModified());
        voice.setLocal_fileSize(FileUtils.getFileSizes(file));
        voice.setLocalID(localIDs);
        voice.setDate(TimeUtil.formatDate(file.lastModified(), "yyyy.MM.dd"));
        voice.setType(type);

        final List<MediaResource> mediaResources = new ArrayList<>();
        mediaResources.add(voice);
        // UploadMediaMgr takes a list of batches, so the single resource is wrapped twice, as
        // [[voice]].
        final List<List<MediaResource>> uploadLists = new ArrayList<>();
        uploadLists.add(mediaResources);
        if (AppNetworkUtils.isWifiByType(this)) {
            UploadMediaMgr uploadMediaMgr = new UploadMediaMgr(this, true);
            uploadMediaMgr.uploadTask(true, uploadLists, this);
        } else {
            // Off Wi-Fi, the upload waits for the positive button; the negative button or
            // dismissing the dialog drops it.
            DialogUtils.showDialog(this, R.string.no_wifi, 0, null, new DialogUtils.OnDialogClickLister() {
                @Override
                public void positiveButton() {
                    UploadMediaMgr uploadMediaMgr = new UploadMediaMgr(MainActivity.this, true);
                    uploadMediaMgr.uploadTask(true, uploadLists, MainActivity.this);
                }

                @Override
                public void negativeButton() {

                }

                @Override
                public void dismiss() {

                }
            });
        }

    }


    /**
     * A touch above the expanded toolbar collapses it and is consumed, so it does not reach the
     * views below. The cutoff is window height minus toolbar height, minus the navigation bar
     * height when hasSoftKeys() is true. For example, 1920 - 150 - 0 = 1770: a touch at y 1000
     * closes the toolbar, while one at y 1800 passes on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int naviationBarheight = 0;
        if (hasSoftKeys()) {
            naviationBarheight = getNavigationBarHeight();
        }
        if (ev.getY() < (PixelUtil.getWindowHeight(this) - floatingToolbar.getHeight() - naviationBarheight) && floatingToolbar.isShowing()) {
            floatingToolbar.hide();
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is handed to CommonUtils.exitApp instead of the default finish.
        CommonUtils.exitApp(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // REQUEST_EXIT finishes this screen. REQUEST_SHOWHID_FAB requires a non-null Boolean
        // payload, because it is cast and unboxed, and it updates the fab whichever tab is
        // current.
        switch (event.getMessageId()) {
            case CommonConstants.REQUEST_EXIT:
                finish();
                break;
            case CommonConstants.REQUEST_SHOWHID_FAB:
                hasEditPermisson = (boolean) event.getObject();
                fab.setVisibility(hasEditPermisson ? View.VISIBLE : View.GONE);
                break;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        // onMessageEvent only receives events while this screen is registered with EventBus.
        return true;
    }

    @Override
    public void OnUploadAlllFinished(boolean res) {
        // Success broadcasts REQUEST_REFRESH_TIMELINE for listeners to reload; failure only shows
        // a toast.
        if (res) {
            //上传成功，发送消息通知
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_TIMELINE));
        } else {
            ToastUtils.showToast(this, R.string.upload_failed);
        }
    }

    @Override
    public void onGetCreditFinished(boolean res, String response, String message) {
        // optInt returns 0 when the key is missing, so a success response without credit stores 0.
        // A failure shows the server message.
        if (res) {
            try {
                JSONObject object = new JSONObject(response);
                int creditValue = object.optInt("credit");
                SPUtils.setCredit(this, creditValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, message);
        }
    }

    @Override
    public void onGetTemplateFinished(boolean res, String response, String message) {
        // Failures are ignored without a message; a parsed template is saved to the local DB.
        if (res) {
            AlbumTemplateBo albumBo = JSON.parseObject(response, AlbumTemplateBo.class);
            if (albumBo != null) {
                AlbumTemplateDaoImp.insertData(albumBo);
            }
        }
    }
}
