/*
 * Builds the works tab: a fixed list of three entries (dynamic albums, stickers, photo printing)
 * under an image banner loaded from the server. initViews sizes the banner and attaches the
 * adapter to mListDatas, and initDatas fills that list and requests the banner. Tapping the first
 * two entries opens their screens. The third asks ShopImp for a token, and onLoadFinished turns
 * that token into a redirect URL for the print page in a web view.
 */
package cn.bridaren.shuidi.ui.worksset;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.adapter.WorksSetAdapter;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.base.InterfaceManager;
import cn.bridaren.shuidi.entity.WorksSetBo;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.utils.AppSysUtils;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.socialize.utils.DeviceConfig;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorksSetFragment extends BaseFragment implements Shop.OnLoadFinishedListener,
        InterfaceManager.OnItemClickListener<WorksSetBo> {

    /**
     * TIME is passed to banner.setDelayTime as the wait between automatic page changes.
     */
    private static final int TIME = 6000;
    // banner 高度与屏幕宽度之比
    private static final float SCALE = 0.4f;

    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;

    @BindView(R.id.worksset_banner)
    Banner banner;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * The list given to recyclerAdapter in initViews; setListData appends the three entries to it.
     */
    private List<WorksSetBo> mListDatas = new ArrayList<>();

    private WorksSetAdapter recyclerAdapter;

    @Override
    public int getContentView() {
        return R.layout.fragment_worksset;
    }

    @Override
    protected void initViews() {

        title.setText(R.string.home_tab_worksSet);
        back.setVisibility(View.INVISIBLE);
        // The value named width is used as the banner's height: screen width times SCALE, e.g.
        // 1080 × 0.4 = 432, cast down to an int.
        int width = (int) (AppSysUtils.getSysScreenWidth(getActivity()) * SCALE);
        banner.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                width));
        // 设置 RecyclerView 的适配器
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerAdapter = new WorksSetAdapter(R.layout.item_worksset, mListDatas, this);
        recyclerView.setAdapter(recyclerAdapter);
    }

    @Override
    protected void initDatas() {
        //初始化列表数据
        setListData();
        getBannerList();
    }

    @Override
    public void onItemClick(WorksSetBo worksSetBo, int position) {
        // Entries are matched by the localized titles set in setListData, so those strings must
        // stay distinct. Anything that is neither the album nor the sticker entry, here the print
        // entry, goes through the token route.
        if (TextUtils.equals(worksSetBo.getmListTitle(), getString(R.string.dynamic_albums))) {
            ARouterConfig.Router("/worksset/album_activity");
        } else if (TextUtils.equals(worksSetBo.getmListTitle(), getString(R.string.sticker))) {
            ARouterConfig.Router("/worksset/sticker_activity");
        } else {
            // 获取 token 后跳转 H5 页面
            Shop shop = new ShopImp();
            // This cast requires the fragment to sit in a BaseActivity; the token result arrives
            // in onLoadFinished.
            shop.getOpenToken(true, (BaseActivity) getActivity(), this);
        }
    }

    //初始化banner
    private void initBanner(JSONArray array) {
        // The image and link lists are filled in step, so index i in one matches index i in the
        // other. An entry that fails to parse is left out of both, which keeps them aligned.
        final List<String> mBannerImage = new ArrayList<>();
        final List<String> mBannerUrl = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject modelBanner = null;
            try {
                modelBanner = array.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (modelBanner != null) {
                String imageUrl = modelBanner.optString("image");
                String webUrl = modelBanner.optString("url");

                mBannerImage.add(imageUrl);
                mBannerUrl.add(webUrl);
            }
        }

        // Checked for null because this runs from the network callback in getBannerList.
        if (banner != null) {
            //Banner设置。
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.isAutoPlay(true);
            banner.setDelayTime(TIME);
            // createImageView returns a SimpleDraweeView, which is what makes the cast in
            // displayImage hold; each image is loaded by URL through FrescoUtils.
            banner.setImageLoader(new ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    FrescoUtils.setImageURI(context, (SimpleDraweeView) imageView, (String) path, "");
                }

                @Override
                public ImageView createImageView(Context context) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
                    return simpleDraweeView;
                }
            });
            banner.setImages(mBannerImage);
            banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    // Banner positions follow the order of mBannerImage, so the link at the same
                    // index is opened; an empty link does nothing.
                    String url = mBannerUrl.get(position);
                    if (!TextUtils.isEmpty(url)) {
                        ARouterConfig.Router("/main/webview_activity", url);
                    }
                }
            });
            banner.start();
        }
    }

    //初始化列表数据
    private void setListData() {
        // The order here is the display order, and these titles are what onItemClick compares
        // against.
        WorksSetBo worksSetBo1 = new WorksSetBo();
        worksSetBo1.setmListLogoRes(R.mipmap.album_cover);
        worksSetBo1.setmListTitle(getString(R.string.dynamic_albums));
        worksSetBo1.setmListDescription(getString(R.string.my_dynamic_albums_desc));

        WorksSetBo worksSetBo2 = new WorksSetBo();
        worksSetBo2.setmListLogoRes(R.mipmap.stickers_cover);
        worksSetBo2.setmListTitle(getString(R.string.sticker));
        worksSetBo2.setmListDescription(getString(R.string.my_sticker_desc));

        WorksSetBo worksSetBo3 = new WorksSetBo();
        worksSetBo3.setmListLogoRes(R.mipmap.printphoto_cover);
        worksSetBo3.setmListTitle(getString(R.string.print_photo));
        worksSetBo3.setmListDescription(getString(R.string.print_photo_desc));

        mListDatas.add(worksSetBo1);
        mListDatas.add(worksSetBo2);
        mListDatas.add(worksSetBo3);
    }

    /**
     * 获取轮播图数据
     */
    private void getBannerList() {

        // The request body is an empty JSON object.
        JSONObject header = new JSONObject();

        HttpUtils.postJson("portal/banner/get_banner", header, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject request) {

            }

            @Override
            public void onSuccess(String message, String data) {
                try {
                    // data must be a JSON array of objects with image and url fields. An empty
                    // array hides the banner, and a parse error is only logged, leaving the banner
                    // as it was.
                    JSONArray jsonObject = new JSONArray(data);
                    if (jsonObject != null && jsonObject.length() > 0) {
                        initBanner(jsonObject);
                    } else if (banner != null) {
                        banner.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // A failure only shows the server message as a toast; the banner keeps its layout
                // and no retry is made.
                ToastUtils.showToast(DeviceConfig.context, message);
            }

            @Override
            public void onFinish() {

            }
        });
    }


    @Override
    public void onLoadFinished(boolean res, String response, String message) {
        if (res) {
            // The print server address is URL-encoded so it can sit inside another URL;
            // kRedirectServer is a format string that takes the token from response and then that
            // encoded address.
            String bbsUrl = URLEncoder.encode(ServerConfig.kPhotoPrintServer);
            String url = String.format(ServerConfig.kRedirectServer, response, bbsUrl);
            ARouterConfig.Router("/main/webview_activity", url);
        } else {
            ToastUtils.showToast(getActivity(), R.string.open_token_failed);
        }
    }
}
