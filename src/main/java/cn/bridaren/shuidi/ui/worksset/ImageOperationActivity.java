/*
 * Shows a picked image loaded with the MAX_SIZE limit and, on finish, saves it as a JPEG in the
 * sticker head-frame directory and returns that path as the result. initViews loads the bitmap
 * once, and saveImage writes that same bitmap, so the saved file is the scaled copy shown on
 * screen. The back button closes without setting a result.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.file.PathManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 静态图片操作界面：显示选中的图片 (string1 为其路径)，完成时按头像框所需的大小缩小后存到头像框目录，
 * 以 CommonConstants.FILE_PATH 返回新文件的路径；返回键不带结果
 */
@Route(path = "/worksset/image_operation_activity")
public class ImageOperationActivity extends BaseActivity {

    // 头像框图片最长边的像素
    private static final int MAX_SIZE = 1024;

    @BindView(R.id.backBn)
    ImageView backBn;
    @BindView(R.id.finishBn)
    TextView finishBn;
    @BindView(R.id.imageView_content)
    ImageView mImageView;
    @BindView(R.id.imgBrowser)
    ImageView imgBrowser;

    /**
     * Null when no path was given; both views then show nothing, and finishing returns no path.
     */
    private Bitmap bitmap;

    @Override
    public int getContentView() {
        return R.layout.activity_operate_image;
    }

    @Override
    protected void initViews() {
        String path = getIntent().getStringExtra(CommonConstants.STRING1);
        if (path != null) {
            bitmap = CommonUtils.loadImage(path, MAX_SIZE);
        }
        // The browser view and the content view show the same bitmap.
        imgBrowser.setImageBitmap(bitmap);
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void initDatas() {

    }

    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.backBn:
                finish();
                break;
            case R.id.finishBn:
                String file = saveImage();
                // Without a saved file the screen still closes, with a toast and no result.
                if (file == null) {
                    ToastUtils.showToast(this, R.string.select_one_photo);
                } else {
                    Intent data = new Intent();
                    data.putExtra(CommonConstants.FILE_PATH, file);
                    setResult(RESULT_OK, data);
                }
                finish();
                break;
        }
    }

    /**
     * 把缩小后的图片存成 jpg，返回路径；没有图片或写不成时为 null
     */
    private String saveImage() {
        if (bitmap == null) {
            return null;
        }
        // A new id from CommonUtils.createID names each saved file.
        String file = PathManager.instance().stickerHeadFrameDir(this) + CommonUtils.createID() + ".jpg";
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90. A false return from compress and an IOException both lead to
            // null, and try-with-resources closes the stream in either case.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
