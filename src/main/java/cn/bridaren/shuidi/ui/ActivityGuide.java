/*
 * Shows a swipeable onboarding carousel with a page indicator; each page pairs a caption from
 * texts with an image from photoRess at the same index. The Adapter builds or recycles a
 * ViewGuideDetail for each position and shows the enter button only on the page at index 3. Both
 * that button and the skip control open ActivityLoginGuide. onCreate fills both arrays before the
 * adapter is created, and getCount relies on photoRess being at least as long as texts.
 */
package cn.bridaren.shuidi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cydevex.ui.bitmap.BitmapCache;
import cn.cydevex.ui.widget.SDImageView;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class ActivityGuide extends ActivityClearDrawables {

    private ViewFlow viewFlow;

    private String[] texts;
    private int[] photoRess;

    /**
     * Returns true to mark this screen as using its own background, which initViews loads into the
     * full-screen image.
     */
    @Override
    protected boolean specialBg() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One caption per page; getCount uses this length, so photoRess needs at least as many
        // entries.
        texts = new String[]{"记录成长故事，保留精彩瞬间",
                "一人上传，全家分享",
                "免费云相册，安全私密",
                "有声影集：照片立变宝宝MV",};

        photoRess = new int[]{R.drawable.guide_photo_1, R.drawable.guide_photo_2, R.drawable.guide_photo_3,
                R.drawable.guide_photo_4};

        setContentView(R.layout.activity_guide);
        getViews();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getViews() {
        viewFlow = (ViewFlow) findViewById(R.id.viewflow);
        CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
        // Keeps the indicator always visible instead of letting it fade.
        indic.setAutoFade(false);
        viewFlow.setFlowIndicator(indic);
    }

    private void initViews() {
        adapter = new Adapter();
        viewFlow.setAdapter(adapter);

        SDImageView bgImage = (SDImageView) findViewById(R.id.bg_activity_guide);
        // The background bitmap is loaded through BitmapCache rather than set by the layout.
        bgImage.setSdBitmap(BitmapCache.instance().loadRes(getResources(), R.drawable.bg_activity_guide));
    }

    private Adapter adapter;

    /**
     * Handles only the skip control, opening the login guide; finish is not called, so this screen
     * stays on the back stack.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_skip_guide:
                Intent intent = new Intent(this, ActivityLoginGuide.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * One carousel page inflated from view_guide_detail; its setters let the adapter refill a
     * recycled page.
     */
    private class ViewGuideDetail extends FrameLayout implements View.OnClickListener {

        private TextView labelText;
        private ImageView imgDetail;
        private Button  enterAppView;

        public ViewGuideDetail(Context context) {
            super(context);
            getLayoutInflater().inflate(R.layout.view_guide_detail, this, true);
            labelText = (TextView) findViewById(R.id.labelGuideText);
            imgDetail = (ImageView) findViewById(R.id.imgGuidePhoto);
            enterAppView = (Button) findViewById(R.id.btn_enterApp);
            enterAppView.setOnClickListener(this);
        }

        public void setTextImgRes(String text) {
            labelText.setText(text);
        }

        public void setPhotoImgRes(int res) {
            imgDetail.setImageResource(res);
        }

        public void showEnterAppBtn() {
            // Looks the button up again instead of using enterAppView; both refer to the same
            // view.
            findViewById(R.id.btn_enterApp).setVisibility(VISIBLE);
        }

        public void dismissEnterAppBtn() {
            findViewById(R.id.btn_enterApp).setVisibility(INVISIBLE);
        }

        /**
         * Casts to LinearLayout params, so the image must be a direct child of a LinearLayout.
         */
        public void setPhotoBottomMargin(int bottomMargin) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgDetail.getLayoutParams();
            params.bottomMargin = bottomMargin;
            imgDetail.setLayoutParams(params);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_enterApp:
                    Intent intent = new Intent(ActivityGuide.this, ActivityLoginGuide.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        }
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return texts.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewGuideDetail vc;
            if (view == null) {
                vc = new ViewGuideDetail(ActivityGuide.this);
            } else {
                vc = (ViewGuideDetail) view;
            }

            vc.setPhotoImgRes(photoRess[position]);
            vc.setTextImgRes(texts[position]);
            // Index 3 is the last of the four pages; the else branch hides the button again on
            // recycled pages.
            if (position == 3) {
                vc.showEnterAppBtn();
            } else {
                vc.dismissEnterAppBtn();
            }
            return vc;
        }
    }
}
