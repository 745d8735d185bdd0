/*
 * Lists album feed events in a paged RecyclerView with pull-to-refresh and load-more, and opens
 * the matching detail screen when an item is tapped. Paging is driven by maxT: a refresh resets it
 * to 0, each response replaces or appends items and stores the response's min_t for the next
 * request. A tapped item is looked up in the local database by its eid first. When it is not
 * found, the item is fetched from the server (records and albums) or rebuilt from the feed's
 * embedded detail (height, weight, voice, sticker) before routing.
 */
package cn.bridaren.shuidi.ui.discover;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.AlbumMessageAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.AlbumDaoImp;
import cn.bridaren.shuidi.db.NoteDaoImp;
import cn.bridaren.shuidi.db.StickerDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.NewFeedBo;
import cn.bridaren.shuidi.entity.NoteBo;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.ui.album.Resources;
import cn.bridaren.shuidi.ui.album.ResourcesImp;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AblumMessageFragment extends BaseFragment implements
        InterfaceManager.OnItemClickListener<NewFeedBo>, BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout
                .OnRefreshListener, Resources.OnGetAlbumMessageFinishedListener {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.refreshlayout)
    SwipeRefreshLayout refreshLayout;
    private AlbumMessageAdapter albumMessageAdapter;
    /**
     * Paging cursor passed to each request; 0 means the next response is a first page that
     * replaces the list.
     */
    long maxT = 0;
    @Override
    public int getContentView() {
        return R.layout.fragment_message_album;
    }

    @Override
    protected void initViews() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        albumMessageAdapter = new AlbumMessageAdapter(R.layout.item_message_album, null, this);
        recyclerView.setAdapter(albumMessageAdapter);
        albumMessageAdapter.setOnLoadMoreListener(this);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.empty_view, null);// 自定义一个view作为空布局显示
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        albumMessageAdapter.setEmptyView(emptyView);
        refreshLayout.setColorSchemeResources(R.color.app_main_color);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void initDatas() {
        getAlbumMessage(true);
    }

    /**
     * show is true only for the initial load; refresh and load-more pass false and rely on the
     * refresh spinner or the load-more footer instead.
     */
    private void getAlbumMessage(boolean show) {
        ResourcesImp resources = new ResourcesImp((BaseActivity) getActivity());
        resources.getAlbumMessage(show, this,maxT,0l);
    }

    @Override
    public void onRefresh() {
        // Resetting the cursor makes the response replace the list rather than append to it.
        maxT = 0;
        getAlbumMessage(false);
    }

    @Override
    public void onItemClick(NewFeedBo entity, int position) {
        // Types not listed here do nothing on tap.
        switch (NewFeedBo.Type.valueOf(entity.getType())) {
            case kRecord:
                jumpToRecord(entity);
                break;
            case kHeight:
                jumpToHeight(entity);
                break;
            case kWeight:
                jumpToWeight(entity);
                break;
            case kSoundRecord:
                jumpToVoice(entity);
                break;
            case kSticker:
                jumpToSticker(entity);
                break;
            case kDynamicAlbum:
                jumpToAlbum(entity);
                break;
        }
    }

    private void jumpToRecord(NewFeedBo entity) {
        long recordId = entity.getEid();
        NoteBo noteBo = NoteDaoImp.queryDataById(recordId);
        // A local copy is routed directly; otherwise the detail is fetched by id and a progress
        // indicator covers the request.
        if (noteBo == null) {
            JSONObject param = new JSONObject();
            try {
                param.put("id", recordId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.postJson("get_record_detail.php", param, new OnHttpListener() {
                @Override
                public void onStart(String url, JSONObject request) {
                    showProgress();
                }

                @Override
                public void onSuccess(String message, String data) {
                    NoteBo noteBo = JSON.parseObject(data, NoteBo.class);
                    // A null parse or del equal to 1 shows the deleted-record toast instead of
                    // opening the screen.
                    if (noteBo != null && noteBo.getDel() != 1) {
                        // Server-fetched data is routed with the extra true argument, while the
                        // local copy is routed without it.
                        ARouterConfig.Router("/album/record_detail_activity", noteBo, true);
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.grow_record_has_been_deleted);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    ToastUtils.showToast(getActivity(), message);
                }

                @Override
                public void onFinish() {
                    hideProgress();
                }
            });

        } else {
            ARouterConfig.Router("/album/record_detail_activity", noteBo);
        }
    }

    private void jumpToHeight(NewFeedBo entity) {
        long recordId = entity.getEid();
        NoteBo noteBo = NoteDaoImp.queryDataById(recordId);
        if (noteBo == null) {
            // The feed item's embedded detail stands in for the missing local note; if it has no
            // detail, the tap does nothing.
            NewFeedBo.DetailBo bo = entity.getDetail();
            if (bo != null) {
                // The detail's ct value is copied into create_time, and the feed eid becomes its
                // id, before the detail screen is opened.
                bo.setCreate_time(bo.getCt());
                bo.setId(entity.getEid());
                ARouterConfig.Router("/album/Height_detail_activity", bo, true);
            }
        } else {
            ARouterConfig.Router("/album/Height_detail_activity", noteBo);
        }
    }

    private void jumpToWeight(NewFeedBo entity) {
        long recordId = entity.getEid();
        NoteBo noteBo = NoteDaoImp.queryDataById(recordId);
        if (noteBo == null) {
            NewFeedBo.DetailBo bo = entity.getDetail();
            if (bo != null) {
                bo.setCreate_time(bo.getCt());
                bo.setId(entity.getEid());
                ARouterConfig.Router("/album/weight_detail_activity", bo, true);
            }
        } else {
            ARouterConfig.Router("/album/weight_detail_activity", noteBo);
        }
    }

    private void jumpToVoice(NewFeedBo entity) {
        long recordId = entity.getEid();
        NoteBo noteBo = NoteDaoImp.queryDataById(recordId);
        if (noteBo == null) {
            NewFeedBo.DetailBo bo = entity.getDetail();
            if (bo != null) {
                bo.setCreate_time(bo.getCt());
                bo.setId(entity.getEid());
                ARouterConfig.Router("/album/voice_detail_activity", bo, true);
            }
        } else {
            ARouterConfig.Router("/album/voice_detail_activity", noteBo);
        }
    }

    private void jumpToSticker(NewFeedBo entity) {
        long recordId = entity.getEid();
        StickerBo stickerBo = StickerDaoImp.queryDataById(recordId);
        if (stickerBo == null) {
            NewFeedBo.DetailBo bo = entity.getDetail();
            if (bo != null) {
                // A minimal StickerBo is built from the feed detail, carrying only ct, the eid as
                // id, and the title.
                stickerBo = new StickerBo();
                stickerBo.setCt(bo.getCt());
                stickerBo.setId(entity.getEid());
                stickerBo.setTitle(bo.getTitle());
                ARouterConfig.Router("/worksset/sticker_detail_activity", stickerBo, true);
            }
        } else {
            ARouterConfig.Router("/worksset/sticker_detail_activity", stickerBo);
        }
    }

    private void jumpToAlbum(NewFeedBo entity) {
        long recordId = entity.getEid();
        AlbumBo albumBo = AlbumDaoImp.queryDataById(recordId);
        // Albums follow the same local-then-server path as records, using the album detail
        // request.
        if (albumBo == null) {
            JSONObject param = new JSONObject();
            try {
                param.put("id", recordId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            HttpUtils.postJson("query_album_detail.php", param, new OnHttpListener() {
                @Override
                public void onStart(String url, JSONObject request) {
                    showProgress();
                }

                @Override
                public void onSuccess(String message, String data) {
                    AlbumBo bo = JSON.parseObject(data, AlbumBo.class);
                    if (bo != null && bo.getDel() != 1) {
                        ARouterConfig.Router("/worksset/album_detail_activity", bo, true);
                    } else {
                        ToastUtils.showToast(getActivity(), R.string.grow_record_has_been_deleted);
                    }
                }

                @Override
                public void onFail(int code, String message) {
                    ToastUtils.showToast(getActivity(), message);
                }

                @Override
                public void onFinish() {
                    hideProgress();
                }
            });

        } else {
            ARouterConfig.Router("/worksset/album_detail_activity", albumBo);
        }
    }


    /**
     * The change is posted to the view's queue; the field is checked again inside because it may
     * be null by the time the runnable runs.
     */
    public void setRefreshing(final boolean refreshing) {
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(refreshing);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadMoreRequested() {
        getAlbumMessage(false);
    }

    @Override
    public void onGetAlbumMessageFinished(boolean res, String response, String message) {
        // The spinner is cleared for every response, whether it succeeded or failed.
        setRefreshing(false);
        if (res) {
            try {
                JSONObject object = new JSONObject(response);
                // The response is a JSON object whose events array holds the feed items.
                List<NewFeedBo> bos = JSON.parseArray(object.optString("events"), NewFeedBo.class);
                // An empty or missing page ends load-more and adds a no-data footer in black text.
                if(bos == null || bos.size() == 0){
                    albumMessageAdapter.loadComplete();
                    albumMessageAdapter.removeAllFooterView();
                    View noDataView = LayoutInflater.from(getActivity()).inflate(R.layout.item_no_data,(ViewGroup)recyclerView.getParent(), false);
                    TextView emptyTips = noDataView.findViewById(R.id.empty_tips);
                    if(emptyTips != null)
                        emptyTips.setTextColor(getResources().getColor(R.color.black));
                    albumMessageAdapter.addFooterView(noDataView);
                }
                // On a first page the list is replaced and all footers are removed, so an empty
                // first page shows the adapter's empty view instead of the no-data footer.
                if(maxT == 0){
                    albumMessageAdapter.setNewData(bos);
                    albumMessageAdapter.removeAllFooterView();
                }else if (bos != null){
                    albumMessageAdapter.addData(bos);
                }
                // The response's min_t becomes the next cursor: for example, min_t 500 makes the
                // next load-more send 500. optLong gives 0 when min_t is absent, so the next load
                // is treated as a first page.
                maxT =  object.optLong("min_t");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A failed load-more (maxT not 0) must end the loading footer; a failed first load
            // only shows the message.
            if (maxT != 0) {
                albumMessageAdapter.loadComplete();
            }
            ToastUtils.showToast(getActivity(), message);
        }
    }
}
