/*
 * Shows one sticker, passed as a Serializable StickerBo inside the OBJECT bundle extra. The image
 * is read from the local sticker path when that file exists and otherwise from the server. When
 * BOOL1 is true the delete button is hidden. Otherwise delete asks for confirmation and calls
 * delete_stickers.php through ResourcesImp with this activity as the listener. onDelnoteFinished
 * then removes the local row, posts REQUEST_REFRESH_STICKER and closes the screen, or on failure
 * shows the returned message.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.db.StickerDaoImp;
import cn.bridaren.shuidi.entity.StickerBo;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.file.DownloadUrl;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.ui.album.Resources;
import cn.bridaren.shuidi.ui.album.ResourcesImp;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.TimeUtil;
import cn.bridaren.shuidi.utils.ToastUtils;
import cn.bridaren.shuidi.widget.SDImageView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

/**
 * 贴纸详情页面：显示一张贴纸 (object)。boolean1 为 true 时贴纸来自动态 (不在本地表里)，只能查看；
 * 否则可以删除，删除后通知贴纸列表刷新
 */
@Route(path = "/worksset/sticker_detail_activity")
public class StickerDetailActivity extends BaseActivity implements Resources.OnDelNoteFinishedListener {

    /**
     * Set once in initViews and read again by the delete request and by its callback.
     */
    private StickerBo stickerBo;

    @Override
    public int getContentView() {
        return R.layout.activity_sticker_detail;
    }

    @Override
    protected void initViews() {
        Bundle bundle = getIntent().getBundleExtra(CommonConstants.OBJECT);
        // A missing bundle or missing object closes the screen before any view is touched.
        stickerBo = bundle == null ? null : (StickerBo) bundle.getSerializable(CommonConstants.OBJECT);
        if (stickerBo == null) {
            finish();
            return;
        }
        boolean fromFeed = getIntent().getBooleanExtra(CommonConstants.BOOL1, false);

        ((TextView) findViewById(R.id.headview_nomal_title)).setText(stickerBo.getTitle());
        ((TextView) findViewById(R.id.tv_time)).setText(TimeUtil.formatDate(stickerBo.getCt() * 1000, "yyyy.MM.dd"));
        SDImageView image = (SDImageView) findViewById(R.id.imgCover);
        // 本机做的贴纸已存在本地，否则从服务器取
        String local = PathManager.instance().myStickerImgPath(this, stickerBo.getId());
        // A null path or a missing file falls back to the network URL, which uses the sticker id
        // as its key.
        if (local != null && new File(local).exists()) {
            image.setImageURI(Uri.fromFile(new File(local)));
        } else {
            FrescoUtils.setImageURI(this, image, DownloadUrl.getUrl(true, stickerBo.getId()), String.valueOf(stickerBo.getId()));
        }

        findViewById(R.id.headview_nomal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View delete = findViewById(R.id.tv_delete);
        // Only the visibility changes; the listener is still attached but cannot be reached while
        // the view is GONE.
        delete.setVisibility(fromFeed ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });
    }

    @Override
    protected void initDatas() {

    }

    private void confirmDelete() {
        DialogUtils.showDialog(this, R.string.sticker_delete, R.string.confirm_delete, null, new DialogUtils.OnDialogClickLister() {
            @Override
            public void positiveButton() {
                // The request carries a single-element id list, and its outcome arrives in
                // onDelnoteFinished.
                new ResourcesImp(StickerDetailActivity.this).delNote("delete_stickers.php",
                        Collections.singletonList(stickerBo.getId()), StickerDetailActivity.this);
            }

            @Override
            public void negativeButton() {

            }

            @Override
            public void dismiss() {

            }
        });
    }

    @Override
    public void onDelnoteFinished(boolean result, String response, String message) {
        if (result) {
            // The local row is removed only after the server reports success, so a failed request
            // leaves it in place.
            StickerDaoImp.deleteData(stickerBo);
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_REFRESH_STICKER));
            finish();
        } else {
            // The message text returned with the failure is shown as it is.
            ToastUtils.showToast(this, message);
        }
    }
}
