/*
 * Lists every locally stored album or sticker in a grid, chosen by the INT1 extra, and opens the
 * matching detail screen on tap. initViews picks the type, column count, spacing, title and
 * adapter. initDatas fills the single adapter from the local table, and the event handler runs it
 * again on a refresh event, so the list follows edits made on other screens. Only the adapter for
 * the chosen type is created; the other stays null, so every use checks type first.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.MyAlbumAdapter;
import cn.bridaren.shuidi.adapter.MyStickerAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.db.AlbumDaoImp;
import cn.bridaren.shuidi.db.StickerDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.widget.SpacingItemDecoration;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全部作品列表：int1 为 0 时是我的动态相册，为 1 时是我的贴纸 (列表取自本地已同步的数据)
 */
@Route(path = "/worksset/album_sticker_list_activity")
public class AlbumStickerListActivity extends BaseActivity implements InterfaceManager.OnItemClickListener {

    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.my_recyclerview)
    RecyclerView myRecyclerView;

    /**
     * 0 means albums; any other value is treated as stickers.
     */
    private int type;
    private MyAlbumAdapter albumAdapter;
    private MyStickerAdapter stickerAdapter;

    @Override
    public int getContentView() {
        return R.layout.activity_album_sticker_list;
    }

    @Override
    protected void initViews() {
        type = getIntent().getIntExtra(CommonConstants.INT1, 0);
        // Albums get 3 columns and stickers 4; the spacing on the next line follows the same
        // split, 40 against 30.
        int spanCount = type == 0 ? 3 : 4;
        myRecyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        myRecyclerView.addItemDecoration(new SpacingItemDecoration(spanCount, type == 0 ? 40 : 30, false));
        if (type == 0) {
            title.setText(R.string.my_dynamic_albums);
            // Both adapters start with null data and the item_my_album layout; their data is set
            // in initDatas.
            albumAdapter = new MyAlbumAdapter(R.layout.item_my_album, null, this);
            myRecyclerView.setAdapter(albumAdapter);
        } else {
            title.setText(R.string.my_sticker);
            stickerAdapter = new MyStickerAdapter(R.layout.item_my_album, null, this);
            myRecyclerView.setAdapter(stickerAdapter);
        }
    }

    @Override
    protected void initDatas() {
        if (type == 0) {
            // Each call queries the whole table again and hands the result to the adapter.
            albumAdapter.setNewData(AlbumDaoImp.queryAll());
        } else {
            stickerAdapter.setNewData(StickerDaoImp.queryAll());
        }
    }

    @OnClick(R.id.headview_nomal_back)
    public void onViewClicked(View view) {
        finish();
    }

    @Override
    public void onItemClick(Object item, int position) {
        // The item's class, not the list type, decides the route; an item of any other class is
        // ignored.
        if (item instanceof AlbumBo) {
            ARouterConfig.Router("/worksset/album_detail_activity", (AlbumBo) item);
        } else if (item instanceof StickerBo) {
            ARouterConfig.Router("/worksset/sticker_detail_activity", (StickerBo) item);
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * 作品修改或删除后重新读取列表 (2010 贴纸, 2011 相册)
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Either refresh id reloads whichever list is shown, so a sticker refresh also reloads the
        // album list.
        if (event.getMessageId() == CommonConstants.REQUEST_REFRESH_STICKER || event.getMessageId() == CommonConstants.REQUEST_REFRESH_ALBUM) {
            initDatas();
        }
    }
}
