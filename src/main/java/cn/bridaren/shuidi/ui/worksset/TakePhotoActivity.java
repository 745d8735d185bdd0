/*
 * Opens the system camera as soon as initDatas runs, asking it to write to a new .jpg under the
 * sticker head-frame directory, named by CommonUtils.createID(). It returns that file's absolute
 * path under FILE_PATH with RESULT_OK. If no camera app exists, it shows a toast and closes. If
 * the camera is cancelled or writes nothing, it closes without setting a result.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.File;

/**
 * 拍照界面：用相机拍一张照片存到头像框目录，以 CommonConstants.FILE_PATH 返回它的路径；没拍成时不带结果
 */
@Route(path = "/worksset/take_photo_activity")
public class TakePhotoActivity extends BaseActivity {

    /**
     * Chosen before the camera starts and checked again when the camera returns.
     */
    private File photo;

    @Override
    public int getContentView() {
        return R.layout.activity_take_sticker_photo;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.headview_nomal_title)).setText(R.string.sticker_take_photo);
        findViewById(R.id.headview_nomal_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initDatas() {
        photo = new File(PathManager.instance().stickerHeadFrameDir(this), CommonUtils.createID() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT, the camera writes the full image to this file instead of returning it
        // in the intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        try {
            startActivityForResult(intent, CommonConstants.REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(this, R.string.open_camera_fail);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CommonConstants.REQUEST_CAMERA) {
            // File.length() is 0 for a missing file, so an OK result with nothing written returns
            // no path.
            if (resultCode == RESULT_OK && photo.length() > 0) {
                Intent result = new Intent();
                result.putExtra(CommonConstants.FILE_PATH, photo.getAbsolutePath());
                setResult(RESULT_OK, result);
            }
            // The screen closes on any result for this request, whether or not a result was set.
            finish();
        }
    }
}
