/*
 * Shows the user's dynamic albums and two template grids, recommended and other. When offline it
 * fills them from the local database; when online it sends server requests whose callbacks rewrite
 * the database and then read it back into the adapters. Tapping a priced template offers to spend
 * credit; a free or already bought template is downloaded if needed, and then an image picker
 * opens. Its result returns through onActivityResult, which builds an AlbumBo for the edit screen.
 * selectTemplateBo carries the tapped template across these asynchronous steps, and a
 * REQUEST_REFRESH_ALBUM event reruns the whole load.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.AlbumTemplateAdapter;
import cn.bridaren.shuidi.adapter.MyAlbumAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.AlbumDaoImp;
import cn.bridaren.shuidi.db.AlbumTemplateDaoImp;
import cn.bridaren.shuidi.db.UpdateDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.AlbumTemplateBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadManager;
import cn.bridaren.shuidi.ui.album.Resources;
import cn.bridaren.shuidi.ui.album.ResourcesImp;
import cn.bridaren.shuidi.ui.my.FamilyInfoManager;
import cn.bridaren.shuidi.utils.AppNetworkUtils;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.SpacingItemDecoration;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态相册列表
 */
@Route(path = "/worksset/album_activity")
public class AlbumActivity extends BaseActivity implements InterfaceManager.OnItemClickListener, InterfaceManager.OnItemProgressClickListener,
        Resources.OnGetAlbumFinishedListener, Resources.OnGetTemplateFinishedListener, Resources.OnConsumeCreditFinishedListener {

    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.my_recyclerview)
    RecyclerView myRecyclerView;
    @BindView(R.id.recommend_recyclerview)
    RecyclerView recommendRecyclerView;
    @BindView(R.id.other_recyclerview)
    RecyclerView otherRecyclerView;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Created only in the online branch of initDatas, and created anew on each reload.
     */
    private ResourcesImp resourcesImp;
    private MyAlbumAdapter myAlbumAdapter;
    private AlbumTemplateAdapter otherAdapter, recommendAdapter;
    /**
     * The template last tapped in onItemClick; read later by onConsumeCreditFinished and
     * onActivityResult, so a second tap before either runs replaces the template they use.
     */
    private AlbumTemplateBo selectTemplateBo;

    @Override
    public int getContentView() {
        return R.layout.activity_album_sticker;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.dynamic_albums);
        tvTitle.setText(R.string.my_dynamic_albums);
        initRecyclerView();
    }

    @Override
    protected void initDatas() {
        // Offline, the three grids show whatever is stored locally: queryDataByRec(0) feeds the
        // other-templates grid and queryDataByRec(1) the recommended one.
        if (!AppNetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, R.string.no_network);
            myAlbumAdapter.setNewData(AlbumDaoImp.queryDatasLimit());
            otherAdapter.setNewData(AlbumTemplateDaoImp.queryDataByRec(0));
            recommendAdapter.setNewData(AlbumTemplateDaoImp.queryDataByRec(1));
        } else {
            resourcesImp = new ResourcesImp(this);
            getMyAlbum();
            getTemplateData();
        }
    }

    private void getMyAlbum() {
        // The response arrives in onGetAlbumFinished.
        resourcesImp.getAlbum(0L, this);
    }

    private void getTemplateData() {
        // The last saved template update time is kept per family, so the request is made with the
        // value stored for the child's family id.
        long familyId = FamilyInfoManager.getFamilyIdByChild(this);
        long updateT = UpdateDaoImp.queryAlbumTemplateT(familyId);
        // onGetTemplateFinished saves the new update time and calls this method again while
        // has_more is non-zero, so pages are requested one after another.
        resourcesImp.getTemplate("get_album_tpl_list.php", updateT, this);
    }

    private void initRecyclerView() {
        //我的作品列表
        GridLayoutManager myGridLayoutManager = new GridLayoutManager(this, 3);
        // Each adapter starts with null data and is filled later by initDatas or a server
        // callback; each decoration's first argument matches its grid's span count (3 for albums,
        // 2 for templates).
        myRecyclerView.setLayoutManager(myGridLayoutManager);
        myAlbumAdapter = new MyAlbumAdapter(R.layout.item_my_album, null, this);
        myRecyclerView.setAdapter(myAlbumAdapter);
        myRecyclerView.setHasFixedSize(true);
        myRecyclerView.setNestedScrollingEnabled(false);
        myRecyclerView.addItemDecoration(new SpacingItemDecoration(3, 40, false));

        //推荐模板
        GridLayoutManager recommendGridLayoutManager = new GridLayoutManager(this, 2);
        recommendRecyclerView.setLayoutManager(recommendGridLayoutManager);
        recommendAdapter = new AlbumTemplateAdapter(this, R.layout.item_template, null, this);
        recommendRecyclerView.setAdapter(recommendAdapter);
        recommendRecyclerView.setHasFixedSize(true);
        recommendRecyclerView.setNestedScrollingEnabled(false);
        recommendRecyclerView.addItemDecoration(new SpacingItemDecoration(2, 40, false));

        //其他模板
        GridLayoutManager otherGridLayoutManager = new GridLayoutManager(this, 2);
        otherRecyclerView.setLayoutManager(otherGridLayoutManager);
        otherAdapter = new AlbumTemplateAdapter(this, R.layout.item_template, null, this);
        otherRecyclerView.setAdapter(otherAdapter);
        otherRecyclerView.setHasFixedSize(true);
        otherRecyclerView.setNestedScrollingEnabled(false);
        otherRecyclerView.addItemDecoration(new SpacingItemDecoration(2, 40, false));
    }


    @OnClick({R.id.headview_nomal_back, R.id.tv_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.tv_all:
                // Opens the full list screen, passing 0 as the route argument.
                ARouterConfig.Router("/worksset/album_sticker_list_activity", 0);
                break;
        }
    }

    /**
     * 点击我的作品
     *
     * @param bo
     * @param position
     */
    @Override
    public void onItemClick(Object bo, int position) {
        if (bo instanceof AlbumBo) {
            ARouterConfig.Router("/worksset/album_detail_activity", (AlbumBo) bo);
        }
    }

    /**
     * 点击模板
     */
    @Override
    public void onItemClick(View view, Object object, int position) {
        if (object instanceof AlbumTemplateBo) {
            final AlbumTemplateBo bo = (AlbumTemplateBo) object;
            selectTemplateBo = bo;
            // Worked cases: credit 5 opens the purchase dialog; credit 0 or -1, where -1 is
            // written after a successful purchase, goes straight to gotoUse.
            if (bo.getCredit() > 0 && bo.getCredit() != -1) {
                String needConsume = getString(R.string.module_need_consume, bo.getName(), bo.getCredit());
                DialogUtils.showDialog(this, getString(R.string.tips), needConsume, getString(R.string.buy), getString(R.string.cancel), null, new DialogUtils.OnDialogClickLister() {
                    @Override
                    public void positiveButton() {
                        // The outcome is handled in onConsumeCreditFinished.
                        resourcesImp.consumeCredit("consume_credit.php", bo.getId(), "dl_album_tpl", AlbumActivity.this);
                    }

                    @Override
                    public void negativeButton() {

                    }

                    @Override
                    public void dismiss() {

                    }
                });
            } else {
                gotoUse(view, bo);
            }
        }
    }

    /**
     * 消费信用结束回调
     */
    @Override
    public void onConsumeCreditFinished(boolean res, String response, String message) {
        // A successful purchase only updates state and the grids; it does not open the template,
        // so the user taps it again, and the credit of -1 then sends that tap to gotoUse.
        if (res) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optInt yields 0 when the "credit" key is missing, so the stored balance would
                // become 0.
                int creditValue = jsonObject.optInt("credit");
                SPUtils.setCredit(this, creditValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Writing -1 and saving it to the database makes the purchase stick across reloads
            // that read from the database.
            selectTemplateBo.setCredit(-1);
            AlbumTemplateDaoImp.updateData(selectTemplateBo);
            recommendAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
        } else {
            // A failure whose response text is "200" gets the not-enough-credit dialog, showing
            // both the price and the balance stored locally; any other failure shows the server
            // message.
            if (TextUtils.equals(response, "200")) {
                String needConsume = getString(R.string.module_need_consume, selectTemplateBo.getName(), selectTemplateBo.getCredit());
                String notEnough = getString(R.string.you_credit_not_enough, SPUtils.getCredit(this));
                DialogUtils.showDialog(this, getString(R.string.tips), needConsume + "\n" + notEnough, getString(R.string.confirm), "", null, new DialogUtils.OnDialogClickLister() {
                    @Override
                    public void positiveButton() {

                    }

                    @Override
                    public void negativeButton() {

                    }

                    @Override
                    public void dismiss() {

                    }
                });
            } else {
                ToastUtils.showToast(this, message);
            }
        }
    }

    private void gotoUse(View v, AlbumTemplateBo albumTemplateBo) {
        if (albumTemplateBo.hasDownloaded()) {


            // A family id of 0 means no child is set up, and an album cannot be started without
            // one.
            if (0 == FamilyInfoManager.getFamilyIdByChild(this)) {
                ToastUtils.showToast(this, R.string.my_no_child);
                return;
            }

            ArrayList<ImageItem> selected = new ArrayList<>();
            // Opens the picker with an empty preselection, capped at MAX_ALBUM_IMAGE_COUNT; the
            // picked images come back in onActivityResult.
            ARouterConfig.RouterNetImageGrid(this, CommonConstants.MAX_ALBUM_IMAGE_COUNT, selected);
        } else {
            downloadTemplate(v, albumTemplateBo);
        }
    }

    private void downloadTemplate(View view, AlbumTemplateBo albumTemplateBo) {
        // The template's keys say which files to fetch; on success the grids are redrawn so the
        // item can show its downloaded state, and the user taps again to use it.
        List<Long> keys = albumTemplateBo.getKeys();
        DownloadManager downloadManager = new DownloadManager(this);
        downloadManager.downloadAlbumTemplate(view, keys, new InterfaceManager.DownloadAllFinishListener() {
            @Override
            public void onFinished(boolean res, List<String> files) {
                if (res) {
                    ToastUtils.showToast(AlbumActivity.this, R.string.download_success);
                    recommendAdapter.notifyDataSetChanged();
                    otherAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(AlbumActivity.this, R.string.download_failed);
                }
            }
        });
    }

    /**
     * 选择网络照片
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a picker result that carries data is handled; super still receives every result.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            if (requestCode == CommonConstants.REQUEST_IMAGE_FILE) {
                //添加图片返回
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                ArrayList<Long> newAdd = new ArrayList<>();
                for (ImageItem item : images) {
                    if (null != item) {
                        // Each image name must parse as a long key, or parseLong throws.
                        newAdd.add(Long.parseLong(item.name));
                    }
                }

                AlbumBo album = new AlbumBo();//封装album信息
                if (newAdd.size() > 0) {
                    // The first picked key becomes the cover; with no picked images the album has
                    // no cover.
                    album.setCover(newAdd.get(0));
                }
                album.setKeys(newAdd);
                // Title, template id and music come from selectTemplateBo, the template tapped
                // before the picker opened.
                album.setTitle(selectTemplateBo.getName());
                album.setTpl_id(selectTemplateBo.getId());
                album.setMusic(selectTemplateBo.getDefault_music());
                album.setMusicName(selectTemplateBo.getMusic_name());

                ARouterConfig.Router("/worksset/album_edit_activity", false, album);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取动态相册列表回调
     *
     * @param res
     * @param response
     * @param message
     */
    @Override
    public void onGetAlbumFinished(boolean res, String response, String message) {
        if (res) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                List<AlbumBo> albumBos = JSON.parseArray(jsonObject.optString("albums"), AlbumBo.class);
                // A missing or empty list leaves the local albums untouched. Otherwise all local
                // rows are replaced: for example, 3 received albums with one marked del = 1 leave
                // 2 stored.
                if (null != albumBos && albumBos.size() > 0) {
                    AlbumDaoImp.deleteAllData();
                    List<AlbumBo> insertBos = new ArrayList<>();
                    for (AlbumBo bo : albumBos) {
                        if (bo.getDel() != 1) {
                            insertBos.add(bo);
                        }
                    }
                    AlbumDaoImp.insertData(insertBos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, message);
        }
        // The grid is reloaded from the database on both success and failure, so a failed request
        // still shows the cached albums.
        List<AlbumBo> bos = AlbumDaoImp.queryDatasLimit();
        myAlbumAdapter.setNewData(bos);
    }

    /**
     * 获取模板列表回调
     *
     * @param res
     * @param response
     * @param message
     */
    @Override
    public void onGetTemplateFinished(boolean res, String response, String message) {
        if (res) {
            try {
                //加载更多数据
                JSONObject jsonObject = new JSONObject(response);
                long updateTime = jsonObject.optLong("update_t");
                // The update time is saved only when the server sends a positive value, so a
                // missing field keeps the previous one.
                if (updateTime > 0) {
                    long familyId = FamilyInfoManager.getFamilyIdByChild(this);
                    UpdateDaoImp.saveAlbumTemplateT(familyId, updateTime);
                }

                int hasmore = jsonObject.optInt("has_more");
                // The next page is requested before this page's items are stored, so requests keep
                // going until a response has has_more equal to 0.
                if (hasmore != 0) {
                    getTemplateData();
                }

                List<AlbumTemplateBo> albumBos = JSON.parseArray(jsonObject.optString("items"), AlbumTemplateBo.class);
                if (null != albumBos && albumBos.size() > 0) {
                    // Every received item is inserted first, and each one flagged del = 1 is then
                    // deleted again.
                    AlbumTemplateDaoImp.insertData(albumBos);
                    for (AlbumTemplateBo bo : albumBos) {
                        if (bo.getDel() == 1) {
                            AlbumTemplateDaoImp.deleteData(bo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, message);
        }
        // The grids are refreshed from the database after every page and after failures, with rec
        // 0 feeding the other grid and rec 1 the recommended grid.
        otherAdapter.updateDate(AlbumTemplateDaoImp.queryDataByRec(0));
        recommendAdapter.updateDate(AlbumTemplateDaoImp.queryDataByRec(1));
    }


    @Override
    protected boolean isRegisterEventBus() {
        // Turns on EventBus registration, which onMessageEvent needs in order to be called.
        return true;
    }

    /**
     * 刷新数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only REQUEST_REFRESH_ALBUM is acted on; it reruns initDatas, which takes the offline or
        // online path again.
        switch (event.getMessageId()) {
            case CommonConstants.REQUEST_REFRESH_ALBUM:
                initDatas();
                break;
        }
    }
}
