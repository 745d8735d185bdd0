/*
 * Shows a vertical list of two entries under a banner header whose slides come from a JSON array
 * fetched over HTTP on a background thread. fetchBanners fills the titles and descriptions and
 * starts the fetch. On success the thread stores the array and its length in shared fields, starts
 * a six-second auto-scroll cycle through bannerHandler and posts message 1 to uiHandler, which
 * rebuilds the list and header through loadData. The list builder reads titles, descriptions and
 * covers by the same index, and the banner builder reads banners up to bannerCount.
 */
package cn.bridaren.shuidi.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.BannerPagerAdapter;
import cn.bridaren.shuidi.adapter.WorksSetListRecyclerAdapter;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.ui.data.more.ActivityThemeAlbumsAndDynamicAlbums;
import cn.bridaren.shuidi.ui.userCenter.ShuiDiMemberActivity;
import cn.bridaren.shuidi.util.ScreenUtil;
import cn.bridaren.shuidi.widget.indicator.CircleIndicator;

import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksSetFragment extends BaseFragment{
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private List<WorksSetListRecyclerAdapter.WorksSetItem> items = new ArrayList<>();
    private WorksSetListRecyclerAdapter adapter;

    /**
     * Starts empty and is replaced by the parsed response; until then initBannerView finds no
     * object and builds a pager with no slides.
     */
    private JSONArray banners = new JSONArray();
    private ViewPager bannerViewPager;
    private Handler bannerHandler = new Handler();
    /**
     * Starts at 1 rather than the array length, so the first header build tries index 0 of the
     * still-empty array; getJSONObject throws, the exception is printed and the slide is skipped.
     * After a fetch it holds the number of slides and is the modulus of the auto-scroll position.
     */
    private int bannerCount = 1;
    /**
     * Only ever grows; the scroll task maps it onto a page with a modulus.
     */
    private int bannerPosition;
    private List<String> titles = new ArrayList<>();
    private List<String> descriptions = new ArrayList<>();
    /**
     * Indexed in parallel with titles and descriptions: entry 0 is the first title's cover and
     * entry 1 the second's.
     */
    private int[] covers = new int[]{R.mipmap.album_cover,R.mipmap.download_stickers_cover};

    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment, so loadData
     * runs there rather than on BannerLoadThread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // recyclerView is null once the bindings are released, so a fetch that completes after
            // that does not rebuild the list.
            if (msg.what == 1 && recyclerView != null) {
                loadData();
            }
        }
    };
    Unbinder unbinder;
    private static boolean sBannerLoaded = false;

    private void initRecyclerView() {
        // Cleared first so each rebuild starts from the current titles instead of appending to the
        // previous entries.
        items.clear();

        for (int i = 0; i < titles.size(); i++) {
            WorksSetListRecyclerAdapter.WorksSetItem worksSetItem = new WorksSetListRecyclerAdapter.WorksSetItem();
            worksSetItem.setTitle(titles.get(i));
            worksSetItem.setDescription(descriptions.get(i));
            // covers has two entries, so this index holds only while titles has at most two items;
            // descriptions must be at least as long as titles too.
            worksSetItem.setImageRes(covers[i]);
            items.add(worksSetItem);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(j(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A fresh adapter and header are made on every call, so the banner pager is rebuilt from
        // whatever banners and bannerCount hold at that moment.
        adapter = new WorksSetListRecyclerAdapter(R.layout.item_works_set_list_layout, items);
        adapter.removeAllHeaderView();
        // Inflated with a null parent, so the root's layout attributes are not applied by the
        // inflater.
        View headerView = LayoutInflater.from(j()).inflate(R.layout.item_works_set_header_layout, null);
        initBannerView(headerView);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0, the first entry, opens the albums screen with 1 and position 1 with
                // 2; any other position does nothing.
                switch (position) {
                    case 0:
                       ActivityThemeAlbumsAndDynamicAlbums.start(1,k());
                        break;
                    case 1:
                       ActivityThemeAlbumsAndDynamicAlbums.start(2,k());
                        break;
                }
            }
        });
    }

    private void initTitles() {
        titles.clear();
        descriptions.clear();

        titles.add("有声影集");
        titles.add("大头贴");

        descriptions.add("让宝宝的照片更有趣，更生动，让我们记住那些美妙的瞬间~");
        descriptions.add("萌萌的大头贴让宝宝的照片更可爱，更乖哦~");
    }

    private void initBannerView(View headerView) {
        bannerViewPager = (ViewPager) headerView.findViewById(R.id.bannerViewPager);
        CircleIndicator bannerIndicator = (CircleIndicator) headerView.findViewById(R.id.bannerIndicator);
        FrameLayout topBanner = (FrameLayout) headerView.findViewById(R.id.topBanner);


        // This titles shadows the field, so the list's titles are untouched; each slide gets a
        // placeholder title such as "Title0".
        List<String> titles = new ArrayList<>();
        List<View> views = new ArrayList<>();

        for (int i = 0; i < bannerCount; i++) {


            JSONObject obj = null;
            try {
                // getJSONObject throws for an index past the end or a non-object entry; either
                // case leaves obj null and skips the slide, so views can hold fewer entries than
                // bannerCount.
                obj = banners.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (obj == null) {
                continue;
            }
            // optString does not throw for a missing key, so a slide lacking a field is still
            // added.
            String image = obj.optString("image");
            // Final so the click listener below can capture it; tapping the slide passes this link
            // to ShuiDiMemberActivity.start.
            final String linkUrl = obj.optString("url");
            titles.add("Title" + i);
            ImageView view = new ImageView(j());
            g_2.b(j())
                    .a(image)
                    .h()
                    .a(R.mipmap.default_photo)
                    .a(true)
                    .a(DiskCacheStrategy.RESULT)
                    .a(view);

            // Each slide fills its pager page and is cropped to it.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShuiDiMemberActivity.start(k(),linkUrl);
                }
            });
            views.add(view);
        }

        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(views, titles);
        bannerViewPager.setAdapter(pagerAdapter);
        // The container below is sized from the screen width, multiplying before dividing so only
        // one truncation happens: a 1080-pixel width gives 7560 / 16 = 472 pixels.
        bannerViewPager.setVisibility(View.VISIBLE);
        // Banner height is 7/16 of the screen width
        topBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth() * 7 / 16));
        bannerIndicator.setViewPager(bannerViewPager);
    }

    /**
     * Each run advances the position, schedules itself again 6000 ms later and then turns the
     * page. Scheduling comes before the page change, so an exception caught there does not end the
     * cycle. With bannerCount 3, positions 1, 2, 3, 4 show pages 1, 2, 0, 1.
     */
    Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            try {
                bannerPosition++;
                bannerHandler.postDelayed(this, 6000);
                bannerViewPager.setCurrentItem(bannerPosition % bannerCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_works_set;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreatedHook() {

    }
    /**
     * Rebuilds the whole list and banner header; called directly and from uiHandler after a fetch.
     */
    @Override
    protected void loadData() {
        initRecyclerView();
    }

    @Override
    protected void fetchBanners() {
        // initTitles runs on the calling thread right after the start, while the response reaches
        // the list only through uiHandler's message.
        new BannerLoadThread().start();
        initTitles();
    }

    // Releases the ButterKnife bindings.
    @Override
    public void g() {
        super.g();
        // Removes the pending auto-scroll run before unbinding, since otherwise it keeps reposting
        // itself every 6 seconds against the old pager.
        bannerHandler.removeCallbacks(autoScrollTask);
        unbinder.unbind();
    }

    // Reloads the banners and rebuilds the list.
    @Override
    public void t() {
        super.t();
        // fetchBanners restores the titles, then loadData builds the list at once with the current
        // banners; a successful fetch rebuilds it again through uiHandler.
        fetchBanners();
        loadData();
    }

    /**
     * Fetches the banner list with one GET request. Only a 200 response is read; its lines are
     * joined with newlines and parsed as a JSON array. Any other code, an IOException or a parse
     * failure leaves banners and bannerCount unchanged and starts neither the scroll cycle nor a
     * rebuild.
     */
    class BannerLoadThread extends Thread {
        @Override
        public void run() {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL("https://m1.banner-portal.example/portal/banner/get_banner");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == 200) {
                    InputStream is = urlConnection.getInputStream();
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String result = "";
                    String data = "";
                    while ((data = br.readLine()) != null)
                        result += data + "\n";
                    System.out.println("get方法取回内容：" + result);
                    try {
                        banners = new JSONArray(result);
                        bannerCount = banners.length();
                        // The scroll cycle starts only after bannerCount holds the new length,
                        // which the task uses as its modulus.
                        bannerHandler.postDelayed(autoScrollTask, 6000);
                        // Hands the rebuild to uiHandler, because Android views may only be
                        // touched from the thread that created them.
                        uiHandler.sendEmptyMessage(1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
