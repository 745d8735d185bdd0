/*
 * Shows a splash ad and then moves on to the main screen. initDatas fetches the ad into container,
 * with skipView as the skip button and a 3000 ms fetch delay. Dismissal of the ad, no ad, or a tap
 * on skip all go through next(). The back key is ignored while the splash is shown.
 */
package cn.bridaren.shuidi.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * 开屏广告：广告显示在 container 中，跳过按钮倒数；广告结束、跳过或没有广告时进入主页
 */
@Route(path = "/main/splash_ad_activity")
public class SplashAdActivity extends BaseActivity implements SplashADListener {

    ViewGroup container;
    TextView skipView;
    ImageView splashHolder;
    View appLogoView;

    /**
     * Set by the first call of next(), so routing and finish happen once even when skip and the
     * SDK's dismissal both fire.
     */
    private boolean gone;

    @Override
    public int getContentView() {
        return R.layout.activity_splash_ad;
    }

    @Override
    protected void initViews() {
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    @Override
    protected void initDatas() {
        SplashAD splashAD = new SplashAD(this, skipView, "YOUR_AD_APP_ID", "YOUR_SPLASH_POS_ID", this, 3000);
        splashAD.fetchAndShowIn(container);
    }

    private void next() {
        if (gone) {
            return;
        }
        gone = true;
        ARouterConfig.Router("/main/main_activity");
        finish();
    }

    @Override
    public void onBackPressed() {
        // 开屏时不能返回
    }

    @Override
    public void onADDismissed() {
        next();
    }

    @Override
    public void onNoAD(AdError error) {
        next();
    }

    @Override
    public void onADPresent() {
        // Once the ad is on screen, the placeholder image is hidden and the skip button is shown.
        splashHolder.setVisibility(View.INVISIBLE);
        skipView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds the remaining time to whole seconds: 2400 ms shows 2 after the skip text, and
        // 2500 ms shows 3.
        skipView.setText(getString(R.string.skip) + " " + Math.round(millisUntilFinished / 1000f));
    }

    @Override
    public void onADExposure() {
    }
}
