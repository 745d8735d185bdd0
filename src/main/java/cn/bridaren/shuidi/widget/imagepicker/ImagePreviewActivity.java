package cn.bridaren.shuidi.widget.imagepicker;

import android.os.Bundle;
import android.view.View;

import cn.bridaren.shuidi.base.CommonConstants;

/**
 * 图片预览；BOOL1 为 true 时长按删除当前图片，返回时带回余下的图片
 */
public class ImagePreviewActivity extends com.lzy.imagepicker.ui.ImagePreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Deleting is enabled only when the caller asks for it through BOOL1.
        if (getIntent().getBooleanExtra(CommonConstants.BOOL1, false)) {
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Guards against a position outside the list before removing.
                    if (mCurrentPosition >= 0 && mCurrentPosition < mImageItems.size()) {
                        mImageItems.remove(mCurrentPosition);
                        if (mImageItems.isEmpty()) {
                            // Removing the last image leaves nothing to show, so the screen goes
                            // back with the empty list.
                            onBackPressed();
                        } else {
                            // After deleting the last item, the position moves back to the new
                            // last one.
                            mCurrentPosition = Math.min(mCurrentPosition, mImageItems.size() - 1);
                            show();
                        }
                    }
                    return true;
                }
            });
        }
    }
}
