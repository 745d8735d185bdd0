/*
 * Shows the user's own stickers in a four-column grid and sticker templates in two three-column
 * grids, one recommended and one other. The grids are filled from local tables: offline they load
 * straight from the cache, and online the Resources callbacks first rewrite the tables from server
 * data and then reload the grids from them. Because the reload happens on success and on failure,
 * the grids show the cache even after a failed request. Tapping a template opens it, downloads it,
 * or first asks to spend credit; selectTemplateBo carries the tapped template from the click to
 * the credit callback. A REQUEST_REFRESH_STICKER event reruns the whole load.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.MyStickerAdapter;
import cn.bridaren.shuidi.adapter.StickerTemplateAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.StickerDaoImp;
import cn.bridaren.shuidi.db.StickerTemplateDaoImp;
import cn.bridaren.shuidi.db.UpdateDaoImp;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.entity.StickerTemplateBo;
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
import com.lzy.okgo.model.Progress;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/worksset/sticker_activity")
public class StickerActivity extends BaseActivity implements InterfaceManager.OnItemClickListener, Resources.OnGetStickerFinishedListener, Resources.OnGetTemplateFinishedListener, Resources.OnConsumeCreditFinishedListener {

    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.my_recyclerview)
    RecyclerView myRecyclerView;
    @BindView(R.id.recommend_recyclerview)
    RecyclerView recommendRecyclerView;
    @BindView(R.id.other_recyclerview)
    RecyclerView otherRecyclerView;

    /**
     * The adapters are created in initRecyclerView and used by initDatas and every result
     * callback, so those calls need initViews to have run first.
     */
    private MyStickerAdapter myAlbumAdapter;
    private StickerTemplateAdapter recommendAdapter, otherAdapter;

    private ResourcesImp resourcesImp;

    /**
     * Template last tapped in onItemClick; onConsumeCreditFinished marks and stores this one, so
     * it must be set before consumeCredit is called.
     */
    private StickerTemplateBo selectTemplateBo;

    @Override
    public int getContentView() {
        return R.layout.activity_album_sticker;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.sticker);
        tvTitle.setText(R.string.my_sticker);
        initRecyclerView();
    }

    @Override
    protected void initDatas() {
        resourcesImp = new ResourcesImp(this);
        // When offline, cached rows are shown at once; rec 0 fills the other grid and rec 1 the
        // recommended grid, the same split that onGetTemplateFinished uses.
        if (!AppNetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, R.string.no_network);

            myAlbumAdapter.setNewData(StickerDaoImp.queryDatasLimit());
            otherAdapter.setNewData(StickerTemplateDaoImp.queryDataByRec(0));
            recommendAdapter.setNewData(StickerTemplateDaoImp.queryDataByRec(1));
        } else {
            // When online, both requests report back through the callbacks, which refresh the
            // grids from the database afterwards.
            getMySticker();
            getTemplateData();
        }
    }

    private void getMySticker() {
        resourcesImp.getSticker(0L, this);
    }

    private void getTemplateData() {
        // Sends the update time last saved for this family by onGetTemplateFinished; that callback
        // saves the new time before calling here again when has_more is set, so each repeat sends
        // a later time.
        long familyId = FamilyInfoManager.getFamilyIdByChild(this);
        long updateT = UpdateDaoImp.queryStickerTemplateT(familyId);
        resourcesImp.getTemplate("get_stickers_template_list.php", updateT, this);
    }

    private void initRecyclerView() {
        // 设置 RecyclerView 的适配器
        GridLayoutManager myGridLayoutManager = new GridLayoutManager(this, 4);
        myRecyclerView.setLayoutManager(myGridLayoutManager);
        myAlbumAdapter = new MyStickerAdapter(R.layout.item_my_album, null, this);
        myRecyclerView.setAdapter(myAlbumAdapter);
        myRecyclerView.setHasFixedSize(true);
        // Nested scrolling is turned off on all three grids, so none of them takes part in nested
        // scrolling with its parent.
        myRecyclerView.setNestedScrollingEnabled(false);
        myRecyclerView.addItemDecoration(new SpacingItemDecoration(4, 30, false));

        GridLayoutManager recommendGridLayoutManager = new GridLayoutManager(this, 3);
        recommendRecyclerView.setLayoutManager(recommendGridLayoutManager);
        recommendAdapter = new StickerTemplateAdapter(this, R.layout.item_template, null, this);
        recommendRecyclerView.setAdapter(recommendAdapter);
        recommendRecyclerView.setHasFixedSize(true);
        recommendRecyclerView.setNestedScrollingEnabled(false);
        recommendRecyclerView.addItemDecoration(new SpacingItemDecoration(3, 30, false));

        GridLayoutManager otherGridLayoutManager = new GridLayoutManager(this, 3);
        otherRecyclerView.setLayoutManager(otherGridLayoutManager);
        otherAdapter = new StickerTemplateAdapter(this, R.layout.item_template, null, this);
        otherRecyclerView.setAdapter(otherAdapter);
        otherRecyclerView.setHasFixedSize(true);
        otherRecyclerView.setNestedScrollingEnabled(false);
        otherRecyclerView.addItemDecoration(new SpacingItemDecoration(3, 30, false));
    }

    @OnClick({R.id.headview_nomal_back, R.id.tv_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.tv_all:
                ARouterConfig.Router("/worksset/album_sticker_list_activity", 1);
                break;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Only REQUEST_REFRESH_STICKER is handled, and other ids are ignored; it reloads
        // everything, including creating a new ResourcesImp.
        switch (event.getMessageId()) {
            case CommonConstants.REQUEST_REFRESH_STICKER:
                initDatas();
                break;
        }
    }

    @Override
    public void onItemClick(Object object, int position) {
        if (object instanceof StickerBo) {
            ARouterConfig.Router("/worksset/sticker_detail_activity", (StickerBo) object);
        } else if (object instanceof StickerTemplateBo) {
            StickerTemplateBo bo = (StickerTemplateBo) object;
            // The template is remembered before any dialog appears, so the credit callback knows
            // which one was bought.
            selectTemplateBo = bo;
            // A credit of zero or less counts as free, including the -1 that
            // onConsumeCreditFinished sets after a purchase. For example, a template with credit 5
            // shows the buy dialog, while the same template after a successful purchase opens
            // directly.
            if (bo.getCredit() <= 0 || bo.getCredit() == -1) {
                gotoUse(bo);
            } else {
                String title = getString(R.string.module_need_consume, bo.getTitle(), bo.getCredit());
                DialogUtils.showDialog(this, getString(R.string.tips), title, getString(R.string.buy),
                        getString(R.string.cancel), null, new DialogUtils.OnDialogClickLister() {
                            @Override
                            public void positiveButton() {
                                if (resourcesImp != null) {
                                    // Asks the server to charge for this template's id under the
                                    // type dl_sticker_tpl; the result comes back in
                                    // onConsumeCreditFinished.
                                    resourcesImp.consumeCredit("consume_credit.php", bo.getId(), "dl_sticker_tpl", StickerActivity.this);
                                }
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
    public void onConsumeCreditFinished(boolean res, String response, String message) {
        if (res) {

            try {
                // On success the response holds the user's new credit balance, which is cached
                // through SPUtils. A parse error only skips that update; the template is still
                // marked as bought.
                JSONObject jsonObject = new JSONObject(response);
                int creditValue = jsonObject.optInt("credit");
                SPUtils.setCredit(this, creditValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The -1 marks the template as paid in memory and in the local table, so the next tap
            // takes the free path in onItemClick; both grids are redrawn to show this.
            selectTemplateBo.setCredit(-1);
            StickerTemplateDaoImp.updateData(selectTemplateBo);
            recommendAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
        }else{

            // A failure whose response is the string 200 is shown as not enough credit, with the
            // template's price and the balance from SPUtils; any other failure just shows the
            // message as a toast.
            if (TextUtils.equals(response, "200")) {
                String title = getString(R.string.module_need_consume, selectTemplateBo.getTitle(), selectTemplateBo.getCredit());
                String title2 = getString(R.string.you_credit_not_enough, SPUtils.getCredit(this));
                DialogUtils.showDialog(this, getString(R.string.tips), title + "\n" + title2, getString(R.string.confirm),
                        "", null, new DialogUtils.OnDialogClickLister() {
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

    private void gotoUse(StickerTemplateBo stickerTemplateBo) {
        // A downloaded template opens the editor only when a child's family id exists, since 0
        // means there is none. Otherwise the template is downloaded first, and the user must tap
        // it again afterwards to open it.
        if (stickerTemplateBo.hasDownloaded()) {
            if (FamilyInfoManager.getFamilyIdByChild(this) == 0) {
                ToastUtils.showToast(this, R.string.my_no_child);
            } else {
                ARouterConfig.Router("/worksset/sticker_edit_activity", stickerTemplateBo);
            }
        } else {
            downloadTemplate(stickerTemplateBo);
        }
    }

    private void downloadTemplate(StickerTemplateBo stickerTemplateBo) {
        // When the download finishes, the only actions are a toast and a redraw of both template
        // grids so items can show their new state; progress reports are ignored.
        DownloadManager downloadManager = new DownloadManager(this);
        downloadManager.downloadStickerTemplate(stickerTemplateBo.getId(), new InterfaceManager.DownloadFinishListener() {
            @Override
            public void onFinished(boolean res, String file) {
                if (res) {
                    ToastUtils.showToast(StickerActivity.this, R.string.download_success);
                    recommendAdapter.notifyDataSetChanged();
                    otherAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showToast(StickerActivity.this, R.string.download_failed);
                }
            }

            @Override
            public void onProcess(Progress process) {

            }
        });
    }

    @Override
    public void onGetStickerFinished(boolean res, String response, String message) {
        if (res) {
            try {
                JSONObject object = new JSONObject(response);
                // Items are parsed from the items field; a missing or empty list leaves the table
                // as it is.
                List<StickerBo> stickerBos = JSON.parseArray(object.optString("items"), StickerBo.class);
                if (stickerBos != null && stickerBos.size() > 0) {
                    // A non-empty list replaces the whole table, skipping rows flagged del == 1,
                    // so the cache matches the server list.
                    StickerDaoImp.deleteAllData();
                    List<StickerBo> insertBos = new ArrayList<>();
                    for (StickerBo bo : stickerBos) {
                        if (bo.getDel() != 1) {
                            insertBos.add(bo);
                        }
                    }
                    StickerDaoImp.insertData(insertBos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, message);
        }

        // This runs on success and on failure alike, so the grid always shows what the table
        // holds.
        List<StickerBo> bos = StickerDaoImp.queryDatasLimit();
        myAlbumAdapter.setNewData(bos);
    }

    @Override
    public void onGetTemplateFinished(boolean res, String response, String message) {
        if (res) {
            try {
                JSONObject object = new JSONObject(response);
                // A positive update_t is stored for the family before the has_more check, so the
                // repeat request below sends the new time.
                long updateTime = object.optLong("update_t");
                if (updateTime > 0) {
                    long familyId = FamilyInfoManager.getFamilyIdByChild(this);
                    UpdateDaoImp.saveStickerTemplateT(familyId, updateTime);
                }

                int hasmore = object.optInt("has_more");
                // When has_more is non-zero, the next batch is requested at once, and this batch
                // is still stored below; each reply repeats this step until has_more is 0.
                if (hasmore != 0) {
                    getTemplateData();
                }

                List<StickerTemplateBo> albumBos = JSON.parseArray(object.optString("items"), StickerTemplateBo.class);
                if (albumBos != null && albumBos.size() > 0) {
                    // Every item is inserted first, and those flagged del == 1 are then deleted
                    // again.
                    StickerTemplateDaoImp.insertData(albumBos);

                    for (StickerTemplateBo bo : albumBos) {
                        if (bo.getDel() == 1) {
                            StickerTemplateDaoImp.deleteData(bo);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            ToastUtils.showToast(this, message);
        }

        // As in onGetStickerFinished, both grids reload from the table whatever the result.
        otherAdapter.updateDate(StickerTemplateDaoImp.queryDataByRec(0));
        recommendAdapter.updateDate(StickerTemplateDaoImp.queryDataByRec(1));
    }

}
