/*
 * Shows the photo ids passed as a JSON array in the STRING1 extra as a three-column grid of
 * thumbnails. Tapping one posts a MessageEvent carrying REQUEST_CHANGECOVER and that id on the
 * default EventBus, then closes the screen. initDatas uses the recyclerView that initViews
 * assigns, so it relies on initViews having run first.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.widget.SDImageView;
import cn.bridaren.shuidi.widget.SpacingItemDecoration;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置作品集封面 (string1 为相册照片 id 的 json 数组)：点一张照片以 2014 事件交回它的 id
 */
@Route(path = "/worksset/select_media_activity")
public class SetCoverActivity extends BaseActivity {

    /**
     * Assigned in initViews and given its adapter in initDatas.
     */
    RecyclerView recyclerView;

    @Override
    public int getContentView() {
        return R.layout.activity_set_cover;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.headview_nomal_title)).setText(R.string.change_cover);
        findViewById(R.id.headview_nomal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The span count of 3 matches the 3 passed to SpacingItemDecoration below, so change both
        // together.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new SpacingItemDecoration(3, 10, false));
    }

    @Override
    protected void initDatas() {
        // Each element is parsed as a Long, and the list order is the order of the grid cells.
        List<Long> medias = JSON.parseArray(getIntent().getStringExtra(CommonConstants.STRING1), Long.class);
        recyclerView.setAdapter(new BaseQuickAdapter<Long>(R.layout.item_my_album, medias) {
            @Override
            protected void convert(BaseViewHolder holder, final Long media) {
                // The thumbnail URL comes from DownloadUrl.getThumbUrl(true, id), and the same id
                // as a string is passed as the last argument.
                FrescoUtils.setImageURI(mContext, (SDImageView) holder.getView(R.id.imgCover),
                        DownloadUrl.getThumbUrl(true, media), String.valueOf(media));
                // The listener is set again on every bind and captures that bind's final media. A
                // recycled holder therefore always reports the id it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller receives the chosen id through EventBus, not through an
                        // activity result, and the screen closes right after posting.
                        EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_CHANGECOVER, media));
                        finish();
                    }
                });
            }
        });
    }
}
