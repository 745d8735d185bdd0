/*
 * Shows a fixed run of eight image pages in a vertical pager, with previous and next arrows that
 * follow the current page, and a pop-up menu offering two web links. initPager builds the adapter
 * through a builder and starts with only the next arrow visible. onClick routes the arrows, the
 * back button, the menu toggle and the two menu entries. Each entry logs an analytics event and
 * opens its address in ActivitySongshuEventWebView. Any pager scroll closes the menu, and
 * onPageSelected hides whichever arrow would step past either end.
 */
package cn.bridaren.shuidi.ui.main.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.NavigationBar;

import com.songshu.verticalviewpager.VerticalViewPager;
import com.umeng.analytics.MobclickAgent;

public class ActivityTabRecommend extends ActivityClearDrawables implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private LinearLayout moreMenu;
    private TextView menuItemOne;
    private TextView menuItemTwo;
    private ImageView menuButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private VerticalViewPager pager;
    private NavigationBar navigationBar;

    private RecommendPagerAdapter adapter;

    /**
     * No extras are passed, because the pages are built in code in initPager.
     */
    public static void start(Context ctx) {
        Intent it = new Intent(ctx, ActivityTabRecommend.class);
        ctx.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_recommend);
        initViews();
        initPager();
    }

    private void initViews() {
        moreMenu = (LinearLayout)findViewById(R.id.recommendMoreMenu);
        menuItemOne = (TextView)findViewById(R.id.recommend_menu_item_1);
        menuItemTwo = (TextView)findViewById(R.id.recommend_menu_item_2);
        menuButton = (ImageView)findViewById(R.id.recommendMoreButton);
        prevButton = (ImageView)findViewById(R.id.recommendPrev);
        nextButton = (ImageView)findViewById(R.id.recommendNext);
        pager = (VerticalViewPager)findViewById(R.id.recommendPager);
        navigationBar = (NavigationBar) findViewById(R.id.navBar);
        // The menu starts hidden; menuButton toggles it, and a menu entry or any pager scroll
        // closes it again.
        moreMenu.setVisibility(View.GONE);
        navigationBar.getLeftBn().setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        pager.setOnPageChangeListener(this);
        menuButton.setOnClickListener(this);
        menuItemOne.setOnClickListener(this);
        menuItemTwo.setOnClickListener(this);
    }

    private void initPager() {
        // The arrows are set by hand for the opening page 0; after that, onPageSelected keeps them
        // in step.
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.VISIBLE);
        // Page order follows add order: position 0 shows img_2 and position 7 shows img_9, so
        // onPageSelected's last-page check depends on there being exactly these eight adds.
        adapter = new RecommendAdapterBuilder(getSupportFragmentManager()).add(RecommendPageItem.create(R.drawable.img_2, 1))
                .add(RecommendPageItem.create(R.drawable.img_3, 2))
                .add(RecommendPageItem.create(R.drawable.img_4, 3))
                .add(RecommendPageItem.create(R.drawable.img_5, 4))
                .add(RecommendPageItem.create(R.drawable.img_6, 5))
                .add(RecommendPageItem.create(R.drawable.img_7, 6))
                .add(RecommendPageItem.create(R.drawable.img_8, 7))
                .add(RecommendPageItem.create(R.drawable.img_9, 8)).build();
        pager.setAdapter(adapter);
        // With overscroll off, no edge glow appears when dragging past the first or last page.
        pager.setOverScrollMode(VerticalViewPager.OVER_SCROLL_NEVER);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recommendPrev:
                // The arrows step one page at a time. An arrow that would leave the range is
                // hidden, for example next at position 7, so the plus or minus one is not offered
                // there.
                pager.setCurrentItem(pager.getCurrentItem() - 1);
                break;
            case R.id.recommendNext:
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                break;
            case R.id.bnNavbarLeft:
                finish();
                break;
            case R.id.recommendMoreButton:
                // Toggles between VISIBLE and GONE; a menu that is in any other state is shown.
                moreMenu.setVisibility(moreMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.recommend_menu_item_1:
                openLink(1);
                break;
            case R.id.recommend_menu_item_2:
                openLink(2);
                break;
        }
    }

    private void openLink(int which) {
        // The menu is closed before the web screen opens, so it is not still open on return.
        moreMenu.setVisibility(View.GONE);
        switch (which) {
            case 1:
                // The analytics event is sent before navigation, so it is logged even if the web
                // screen fails to load.
                MobclickAgent.onEvent(this, "071");
                ActivitySongshuEventWebView.start(this, "http://item.m.jd.com/product/1779241264.html");
                break;
            case 2:
                MobclickAgent.onEvent(this, "070");
                ActivitySongshuEventWebView.start(this, "https://plogin.m.jd.com/user/login.action?appid=YOUR_APP_ID&returnurl=http%3A%2F%2Feasy.jd.com%2Fcoupond%2Fcode.htm%3FroleId%3D2210679%26venderId%3D130358%26couponId%3D100018228%26to%3Dstore.example%26key%3DYOUR_COUPON_KEY%26sid%3DYOUR_SESSION_ID");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float x, int pixel) {
        // Scroll callbacks arrive often during a drag, so the check skips setting visibility again
        // once the menu is already hidden.
        if (moreMenu.getVisibility() == View.VISIBLE) {
            moreMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Both arrows are made visible first, so leaving an edge page brings back the arrow hidden
        // there. For example, moving from 0 to 1 shows previous again, and only position 0 or 7
        // hides one.
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        if (position == 0) {
            prevButton.setVisibility(View.GONE);
        } else if (position == 7) {
            // last of the eight pages
            nextButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
