/*
 * Launch screen that asks for storage, phone-state and location permissions, then either fades in
 * a splash for a logged-in user or shows a six-page guide pager. After the permissions are
 * granted, init picks the branch from the stored user id. For a logged-in user, the end of the
 * splash animation routes to login or to the splash-ad screen. From the guide, the user reaches
 * login by the skip button, by tapping the last page or by dragging past it. Each route that
 * leaves calls finish afterwards.
 */
package cn.bridaren.shuidi.ui;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.widget.CircleIndicator;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
@Route(path = "/main/start_activity")
public class StartActivity extends BaseActivity implements Animation.AnimationListener {
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.indicator)
    CircleIndicator indicator;
    @BindView(R.id.skip)
    TextView skip;
    @BindView(R.id.guide_page)
    RelativeLayout guidePage;
    @BindView(R.id.layout_splash)
    LinearLayout layoutSplash;

    private List<View> viewList = new ArrayList<>();
    private PagerAdapter pagerAdapter;
    /**
     * onPageScrolled reads these three flags together. isLastPage comes from onPageSelected and
     * isDragPage from the scroll state. canJumpPage is a one-shot latch so the login jump happens
     * only once.
     */
    private boolean isLastPage = false;
    private boolean isDragPage = false;
    private boolean canJumpPage = true;

    @Override
    public int getContentView() {
        return R.layout.activity_start;
    }

    //初始化控件
    @Override
    protected void initViews() {
        CommonUtils.setFullScreen(this);
        guidePage.setVisibility(View.GONE);
        skip.setVisibility(View.GONE);
        skip.setText(R.string.skip);
        // The adapter is attached while viewList is still empty. initDatas fills the list later
        // and depends on this method having run first, because it calls notifyDataSetChanged on
        // pagerAdapter.
        pagerAdapter = new MyPagerAdapter();
        viewpager.setAdapter(pagerAdapter);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // On the last page, a drag that leaves the pixel offset at 0 means the user is
                // pulling past the end, because there is no next page to scroll into. This
                // callback fires repeatedly during a drag, which is why canJumpPage is cleared
                // before jumping.
                if (isLastPage && isDragPage && i1 == 0 && canJumpPage) {
                    canJumpPage = false;
                    jumpToLogin();
                }
            }

            @Override
            public void onPageSelected(int i) {
                isLastPage = i == viewList.size() - 1;
                if (i == viewList.size() - 1) {
                    skip.setText(R.string.login);
                    skip.setVisibility(View.GONE);
                } else {
                    skip.setText(R.string.skip);
                    skip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // 1 is ViewPager's dragging state, so isDragPage is true only while a finger is
                // moving the pager.
                isDragPage = i == 1;
            }
        });
    }

    //初始化业务数据
    @Override
    protected void initDatas() {
        // This may call init at once if every permission is already held, or later from
        // onRequestPermissionsResult, before the guide views below are added.
        StartActivityPermissionsDispatcher.initWithCheck(this);
        View guide1 = LayoutInflater.from(this).inflate(R.layout.activity_guide1, null);
        View guide2 = LayoutInflater.from(this).inflate(R.layout.activity_guide2, null);
        View guide3 = LayoutInflater.from(this).inflate(R.layout.activity_guide3, null);
        View guide4 = LayoutInflater.from(this).inflate(R.layout.activity_guide4, null);
        View guide5 = LayoutInflater.from(this).inflate(R.layout.activity_guide5, null);
        View guide6 = LayoutInflater.from(this).inflate(R.layout.activity_guide6, null);
        guide6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToLogin();
            }
        });
        viewList.add(guide1);
        viewList.add(guide2);
        viewList.add(guide3);
        viewList.add(guide4);
        viewList.add(guide5);
        viewList.add(guide6);
        indicator.setViewPager(viewpager);
        // getCount reads viewList.size(), which was 0 when the adapter was attached, so the pager
        // has to be told that the six pages now exist.
        pagerAdapter.notifyDataSetChanged();
    }

    @NeedsPermission({"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION"})
    public void init() {
        //添加快捷方式
        tryAddShortcut();
        // A stored user id of 0 counts as not logged in, so the guide is shown instead of the
        // splash fade.
        long loginedUserId = UserInfoManager.getLoginedUserId(StartActivity.this);
        if (loginedUserId != 0) { //已经登陆
            guidePage.setVisibility(View.GONE);
            Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.activity_splash_image_alpha);
            layoutSplash.setAnimation(alphaAnimation);
            // For a logged-in user, this listener drives the navigation: onAnimationEnd chooses
            // the next screen.
            alphaAnimation.setAnimationListener(this);
        } else {
            guidePage.setVisibility(View.VISIBLE);
            skip.setVisibility(View.VISIBLE);
        }
    }

    //添加快捷方式
    public void tryAddShortcut() {
        // The flag in preferences stops the shortcut from being added again on later launches. It
        // is written only after addShortcut has been called.
        boolean hasCreateShort = (boolean) SPUtils.get(this, "configuration_shortcut", false);
        if (!hasCreateShort) {
            CommonUtils.addShortcut(this, R.mipmap.app_icon, StartActivity.class, getString(R.string.app_name));
            SPUtils.put(this, "configuration_shortcut", true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on to the dispatcher is what lets init run once the user grants the
        // permissions.
        StartActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    //监听事件
    @OnClick({R.id.skip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.skip://跳过
                //跳转到登陆界面
                jumpToLogin();
                break;
        }
    }

    //跳转到登陆界面
    private void jumpToLogin() {
        ARouterConfig.Router("/account/login_activtiy");
        finish();
    }

    private void jumpToMain() {
        ARouterConfig.Router("/main/main_activity");
        finish();
    }

    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is the pre-inflated view itself, so a page key matches its view by
            // identity.
            return view == o;
        }

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The views stay in viewList and are only detached here, so instantiateItem can attach
            // the same instance again later.
            container.removeView(viewList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        long lastLoginTime = SPUtils.getLastLoginTime(this);
        // If timeBetween7Date returns true for the saved last-login time against now, the user is
        // sent to login. Otherwise the splash-ad screen follows.
        boolean b = CommonUtils.timeBetween7Date(lastLoginTime, System.currentTimeMillis());
        if (b) {
            jumpToLogin();
        } else {
            ARouterConfig.Router("/main/splash_ad_activity");
            finish();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
