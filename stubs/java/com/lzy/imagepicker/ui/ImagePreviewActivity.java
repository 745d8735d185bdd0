/*
 * Stand-in for the lzy imagepicker library's ImagePreviewActivity: shows the handed-in images one by
 * one, starting at EXTRA_SELECTED_IMAGE_POSITION, and returns them with RESULT_CODE_BACK.
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImagePreviewActivity extends Activity {

    protected ArrayList<ImageItem> mImageItems;
    protected int mCurrentPosition;
    protected ImageView imageView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageItems = (ArrayList<ImageItem>) getIntent().getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
        if (mImageItems == null) {
            mImageItems = new ArrayList<>();
        }
        mCurrentPosition = getIntent().getIntExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, 0);
        imageView = new ImageView(this);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mImageItems.isEmpty()) {
                    // A tap moves to the next image and wraps from the last back to the first,
                    // whereas the library pages through the images by swiping.
                    mCurrentPosition = (mCurrentPosition + 1) % mImageItems.size();
                    show();
                }
            }
        });
        setContentView(imageView);
        show();
    }

    protected void show() {
        if (mCurrentPosition >= 0 && mCurrentPosition < mImageItems.size()) {
            String path = mImageItems.get(mCurrentPosition).path;
            if (path != null) {
                imageView.setImageURI(path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path)));
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, mImageItems);
        setResult(ImagePicker.RESULT_CODE_BACK, intent);
        super.onBackPressed();
    }
}
