/*
 * Shows a saved album's cover and title, opens the player from the cover or the play button, and
 * opens the album editor from the header edit button. initDatas reads the album from the intent
 * bundle; when there is none it shows a toast and closes the screen, so showAlbum and the click
 * routes can rely on album being set. The edit button is hidden for an album that came from the
 * network. The screen stays subscribed to the event bus so that after an edit it reloads the album
 * by id from local storage and redraws.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.AlbumDaoImp;
import cn.bridaren.shuidi.entity.AlbumBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.alibaba.android.arouter.facade.annotation.Route;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态相册详情 (object 为 AlbumBo)：封面、标题，点封面或播放键播放，编辑进入相册编辑界面。
 * boolean1 为 true 时相册是从动态消息里查询来的 (不在本地作品列表中)，只能播放，不能编辑
 */
@Route(path = "/worksset/album_detail_activity")
public class AlbumDetailActivity extends BaseActivity implements View.OnClickListener {

    TextView title;
    TextView edit;
    SDImageView ivCover;

    private AlbumBo album;
    private boolean fromNet;

    @Override
    public int getContentView() {
        return R.layout.activity_album_detail;
    }

    @Override
    protected void initViews() {
        title = (TextView) findViewById(R.id.headview_nomal_title);
        edit = (TextView) findViewById(R.id.headview_nomal_edit);
        ivCover = (SDImageView) findViewById(R.id.iv_cover);
        findViewById(R.id.headview_nomal_back).setOnClickListener(this);
        findViewById(R.id.bnPlay).setOnClickListener(this);
        ivCover.setOnClickListener(this);
        edit.setOnClickListener(this);
    }

    @Override
    protected void initDatas() {
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        // A missing bundle and a bundle without the object both leave album null, which leads to
        // the toast and finish below.
        album = bundle == null ? null : (AlbumBo) bundle.getSerializable(CommonConstants.OBJECT);
        fromNet = getIntent().getBooleanExtra(CommonConstants.BOOL1, false);
        if (album == null) {
            ToastUtils.showToast(this, R.string.can_not_find_this_film);
            finish();
            return;
        }
        edit.setText(R.string.edit_film);
        edit.setVisibility(fromNet ? View.GONE : View.VISIBLE);
        showAlbum();
    }

    /**
     * Runs on first load and again after a refresh event, so it reads only the current album
     * field.
     */
    private void showAlbum() {
        title.setText(album.getTitle());
        FrescoUtils.setImageURI(this, ivCover, DownloadUrl.getThumbUrl(true, album.getCover()), String.valueOf(album.getCover()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
            case R.id.iv_cover:
            case R.id.bnPlay:
                ARouterConfig.Router("/worksset/album_player_activity", album);
                break;
            case R.id.headview_nomal_edit:
                // Passes true along with the album; AlbumEditActivity treats a true BOOL1 extra as
                // editing an existing album rather than creating one.
                ARouterConfig.Router("/worksset/album_edit_activity", true, album);
                break;
        }
    }

    @Override
    protected boolean isRegisterEventBus() {
        return true;
    }

    /**
     * 相册修改后按 id 从本地重新读取
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // The null check covers an event that reaches an instance that found no album. If the id
        // is no longer in local storage, the old data stays on screen.
        if (event.getMessageId() == CommonConstants.REQUEST_REFRESH_ALBUM && album != null) {
            AlbumBo saved = AlbumDaoImp.queryDataById(album.getId());
            if (saved != null) {
                album = saved;
                showAlbum();
            }
        }
    }
}
