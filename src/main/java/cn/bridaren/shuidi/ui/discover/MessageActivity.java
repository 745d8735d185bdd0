/*
 * Shows a message screen with a header and a one-page tabbed pager. initViews builds one title and
 * one fragment in matching order, hands both lists to PagerAdapter, then links the tab strip to
 * the pager. The back button closes the screen.
 */
package cn.bridaren.shuidi.ui.discover;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.PagerAdapter;
import cn.bridaren.shuidi.base.BaseActivity;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/discover/message_activity")
public class MessageActivity extends BaseActivity {
    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.headview_nomal_edit)
    TextView edit;
    @BindView(R.id.tablayout)
    TabLayout mTb;
    @BindView(R.id.viewPager)
    ViewPager mVp;
    /**
     * Pages and titles are paired by index: entry 0 of each list describes the single page shown.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private List<String> mTitleList = new ArrayList<>();
    @Override
    public int getContentView() {
        return R.layout.activity_message;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.shuidi_message);
        mTitleList.add(getString(R.string.message_album));
        // setupWithViewPager below rebuilds the tabs from the pager's adapter, so this hand-added
        // tab is replaced by the adapter-driven one.
        mTb.addTab(mTb.newTab().setText(mTitleList.get(0)));
        mFragmentList.add(new AblumMessageFragment());
        mVp.setAdapter(new PagerAdapter(getSupportFragmentManager(), mFragmentList, mTitleList));
        // Runs after setAdapter so the tab strip can read the adapter's pages when it links to the
        // pager.
        mTb.setupWithViewPager(mVp);
    }

    @Override
    protected void initDatas() {
    }

    @OnClick({R.id.headview_nomal_back, R.id.headview_nomal_edit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.headview_nomal_back:
                finish();
                break;
        }
    }
}
