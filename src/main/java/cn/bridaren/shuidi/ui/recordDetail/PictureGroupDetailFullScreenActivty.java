/*
 * Shows a list of images full screen in a swipeable pager, starting at a chosen index, with a page
 * counter and a date. startForResult puts the list in the intent under "data" and stores the start
 * index in a static field. On creation, initData reads the list, inflates one page layout per
 * image and builds the adapter, and setupViews then attaches the adapter and fills the counter and
 * date. A tap on a photo reveals the top bar, and a background thread hides it again two seconds
 * later through the handler. The back key, the back view and onDestroy each set the current page
 * index under "result" with RESULT_OK.
 */
package cn.bridaren.shuidi.ui.recordDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.PhotoPagerAdapter;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.bean.resource.ImageInfo;
import cn.bridaren.shuidi.utils.TimeUtil;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureGroupDetailFullScreenActivty extends BaseActivity {
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.back)
    ImageView back;
    private PhotoPagerAdapter adapter;
    @BindView(R.id.rootView)
    FrameLayout rootView;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.count)
    TextView count;
    @BindView(R.id.topFl)
    FrameLayout topFl;
    /**
     * Holds one inflated page layout per image, in the same order as images; both lists are handed
     * to the adapter.
     */
    private List<RelativeLayout> layouts = new ArrayList<>();
    private List<ImageInfo> images = new ArrayList<>();
    /**
     * Static, so it is shared by every instance: startForResult writes it, and setupViews reads it
     * as the opening page.
     */
    private static int currentPosition=0;

    public static void startForResult(Activity activity, List<ImageInfo> images, int position, int kPhotoGroupBrowserActivity_request_code_photo) {
        Intent intent = new Intent(activity, PictureGroupDetailFullScreenActivty.class);
        // The cast needs a Serializable list implementation such as ArrayList, otherwise it throws
        // ClassCastException; initData casts the extra back to a list.
        intent.putExtra("data", (Serializable) images);
        activity.startActivityForResult(intent, kPhotoGroupBrowserActivity_request_code_photo);
        currentPosition = position;
    }

    public void initBeforeLayout() {

    }


    @Override
    public int getContentView() {
        return R.layout.activity_picture_group_detail_full_screen;
    }

    // The adapter built by initData is set on the pager by setupViews, which initDatas runs next.
    @Override
    protected void initViews() {
        initData();
    }

    protected void setupViews() {
        // An empty list means initData called finish and built no adapter, so the guard stops the
        // adapter and images.get from being used.
        if (images.isEmpty()) {
            return;
        }
        // The top bar starts hidden and appears only after a tap on a photo.
        topFl.setVisibility(View.GONE);
        topFl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch on the bar, so touches are not passed on to
                // the views behind it.
                return true;
            }
        });
        viewpager.setAdapter(adapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageSelected(int position) {
                // position is zero-based, and the integer sum is taken before the string join:
                // selecting position 2 of 5 images gives 2+1=3, shown as "3/5".
                count.setText(position+1+"/"+images.size());

            }

        });
        adapter.setOnPhotoClickListener(new PhotoPagerAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View view) {
                // A hide timer starts only when the bar is not already visible, so taps made while
                // it shows start no further timers.
                if (topFl.getVisibility()!=View.VISIBLE) {
                    topFl.setVisibility(View.VISIBLE);
                    // Ask the handler to hide the top bar again after two seconds
                    new Thread() {
                        public void run() {
                            try {
                                sleep(1000 * 2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The thread does not touch topFl itself; the message is handled on
                            // the thread that owns the handler.
                            handler.sendEmptyMessage(0x111);
                        }
                    }.start();
                }
            }

        });
        viewpager.setCurrentItem(currentPosition);
        // This is the same counter text as onPageSelected, written here for the opening page:
        // index 0 of 4 images gives "1/4".
        count.setText(currentPosition+1+"/"+images.size());
        // The date comes from the opening image in year/month/day form; page changes update only
        // the counter, not this label.
        String time1 = TimeUtil.formatDate(images.get(currentPosition).getCreateTime(), "yyyy/MM/dd");
        time.setText(time1);
    }

    /**
     * Created in a field initializer, so it binds to the looper of the main thread, which
     * constructs the activity, and handleMessage runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==0x111) {
                // The bar is hidden as INVISIBLE rather than GONE, so it keeps its layout space;
                // the next tap finds it not visible and shows it again.
                if (topFl.getVisibility()==View.VISIBLE) {
                    topFl.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    @Override
    protected void initDatas() {
        setupViews();
    }

    protected void initData() {
        // The full-screen flag hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        List<ImageInfo> list= (List<ImageInfo>) getIntent().getSerializableExtra("data");
        // finish() does not return early, so return right after it for an empty or null list.
        if (list==null||list.size()==0){
            finish();
            return;
        }
        images.addAll(list);
        for (int i=0;i<images.size();i++){
            // Inflated with a null parent, so the layout params on the root of the item layout are
            // not applied at this point.
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.photo_view_pager_item, null);
            layouts.add(layout);
        }
        // Glide.with(this) ties the image requests to this activity's lifecycle.
        adapter= new PhotoPagerAdapter(images,layouts,Glide.with(this));
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Returns the page currently on screen, not the opening index, under "result".
        intent.putExtra("result",viewpager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the same "result" extra as the back paths, carrying the page index held by the
        // pager.
        Intent intent = new Intent();
        intent.putExtra("result",viewpager.getCurrentItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    @OnClick({R.id.back, R.id.viewpager})
    public void onViewClicked(View view) {
        // The pager id is also bound to this method but matches no case, so a click on the pager
        // does nothing.
        switch (view.getId()) {
            case R.id.back:
                Intent intent = new Intent();
                intent.putExtra("result",viewpager.getCurrentItem());
                setResult(RESULT_OK, intent);
                finish();
                break;

        }
    }
}
