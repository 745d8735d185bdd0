/*
 * Previews an image file and hands its path back to the caller. A caller starts it through
 * startForResult, which puts the path into the intent. onCreate reads the path back, shows the
 * decoded file and hooks both nav bar buttons to onClick. There the right button returns the same
 * path, under the same key, with RESULT_OK.
 */
package cn.bridaren.shuidi.ui.data.sticker.sticker_template;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

/**
 * Shows the picture chosen for a sticker's head before it is used; confirming returns its path as
 * "image_operation_head_frame_file_path", going back returns nothing.
 */
public class ActivityImageOperation extends ActivityClearDrawables implements View.OnClickListener {
    /**
     * The same key names the path both in the starting intent and in the result intent.
     */
    private static final String kKeyPath = "image_operation_head_frame_file_path";

    private String path;

    /**
     * requestCode comes back unchanged to the caller's onActivityResult, which is how the caller
     * tells this result from others.
     */
    public static void startForResult(Activity activity, String path, int requestCode) {
        Intent intent = new Intent(activity, ActivityImageOperation.class);
        intent.putExtra(kKeyPath, path);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_operation);
        path = getIntent().getStringExtra(kKeyPath);
        NavigationBar navBar = (NavigationBar) findViewById(R.id.navBar);
        navBar.getLeftBn().setOnClickListener(this);
        navBar.getRightBn().setOnClickListener(this);
        ((ImageView) findViewById(R.id.showImage)).setImageBitmap(BitmapFactory.decodeFile(path));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bnNavbarLeft:
                // Finishing without calling setResult leaves the result as RESULT_CANCELED with no
                // data, and that is what the caller gets back.
                finish();
                break;
            case R.id.bnNavbarRight:
                Intent data = new Intent();
                data.putExtra(kKeyPath, path);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
