/*
 * Hosts two swipeable pages, news first and messages second, with two tab labels kept in step with
 * the pager both ways: tapping a tab moves the pager, and swiping re-selects the tab. A badge
 * shows the new-message count read once at start and is hidden the first time the message page is
 * selected. That badge's visibility is the flag onDestroy uses to decide whether the message pager
 * resets the count or only stops listening; the news count is cleared on every exit.
 */
package cn.bridaren.shuidi.ui.messageCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.news.NewsFeedOberver;
import cn.bridaren.shuidi.background.messageCenter.IMessageCenter;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;

import java.util.ArrayList;
import java.util.List;

public class ActivityNewsAndMessage extends ActivityClearDrawables implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Starts this screen from the given activity with an explicit intent and no extras.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ActivityNewsAndMessage.class);
        activity.startActivity(intent);
    }

    private IMessageCenter messageCenter;
    private NewsFeedOberver newsFeedOberver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both controllers are looked up before initViews, which reads the message count and
        // builds MessagePager, whose constructor registers with the message center.
        messageCenter = ShuiDi.controller().getIMessageCenter();
        newsFeedOberver = ShuiDi.controller().getNewsFeedOberver();
        setContentView(R.layout.activity_news_and_message);
        getViews();
        setListeners();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // msgCount is hidden when there was nothing new at start or once the message page was
        // shown, and only then is the new-message count reset; otherwise the message page only
        // stops following the new count.
        if (msgCount.getVisibility() == View.GONE) //没有新消息或已查看过消息界面
        {
            messagePager.destory();
        } else {
            messageCenter.unregisterNewMsgUpdateListener(messagePager);
        }
        newsFeedOberver.clearNewsCount();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // News data is reloaded each time the screen comes to the front, including the first start
        // after onCreate.
        newsPager.refreshData();
        super.onResume();
    }

    private MessagePager messagePager;
    private NewsPager newsPager;
    private View backBn;
    private TextView rbOne;
    private TextView rbTwo;
    private TextView msgCount;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    /**
     * Page order: index 0 is the news pager and index 1 the message pager, matching rbOne and
     * rbTwo and the checks in onPageSelected.
     */
    private List<View> views = new ArrayList<View>();

    private void getViews() {
        backBn = findViewById(R.id.backBn);
        rbOne = (TextView) findViewById(R.id.rbOne);
        rbTwo = (TextView) findViewById(R.id.rbTwo);
        msgCount = (TextView) findViewById(R.id.msgCount);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void setListeners() {
        backBn.setOnClickListener(this);
        rbOne.setOnClickListener(this);
        rbTwo.setOnClickListener(this);
        viewPager.setOnPageChangeListener(this);
    }

    private void initViews() {
        rbOne.setSelected(true);
        // A count of zero or less hides the badge; a count of 5 shows "5".
        if (messageCenter.messageNewCount() > 0) {
            msgCount.setVisibility(View.VISIBLE);
            msgCount.setText("" + messageCenter.messageNewCount());
        } else {
            msgCount.setVisibility(View.GONE);
        }
        messagePager = new MessagePager(this);
        newsPager = new NewsPager(this);
        views.add(newsPager);
        views.add(messagePager);
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbOne:
                onRbOneClicked();
                break;
            case R.id.rbTwo:
                onRbTwoClicked();
                break;
            case R.id.backBn:
                finish();
                break;
        }
    }

    private void onRbOneClicked() {

        rbOne.setSelected(true);
        rbTwo.setSelected(false);
        viewPager.setCurrentItem(0, true);
    }

    private void onRbTwoClicked() {
        rbOne.setSelected(false);
        rbTwo.setSelected(true);
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onPageScrolled(int position, float v, int position2) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            rbOne.setSelected(true);
            rbTwo.setSelected(false);
        } else if (1 == position) {
            rbOne.setSelected(false);
            rbTwo.setSelected(true);
            // Hiding the badge here is what later makes onDestroy reset the new-message count;
            // only initViews ever makes it visible, so it stays hidden for the rest of this
            // screen's life.
            if (msgCount.getVisibility() == View.VISIBLE) {
                msgCount.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The two page views are created once and kept in views; instantiateItem adds the stored view
     * back to the container and returns it as the page key, and isViewFromObject matches by
     * identity, so pages are never rebuilt.
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
