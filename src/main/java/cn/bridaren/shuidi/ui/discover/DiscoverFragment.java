/*
 * Shows the Discover tab, with three entries for the forum, messages and shop. The forum and shop
 * entries first fetch an open token through ShopImp. They then open a web view at a redirect URL
 * built from that token and the URL-encoded target server. Messages open their own screen
 * directly.
 */
package cn.bridaren.shuidi.ui.discover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.utils.ToastUtils;

import java.net.URLEncoder;

public class DiscoverFragment extends BaseFragment {
    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.toBBS)
    LinearLayout toBBS;
    @BindView(R.id.toMessage)
    LinearLayout toMessage;
    @BindView(R.id.toShop)
    LinearLayout toShop;

    @Override
    public int getContentView() {
        return R.layout.fragment_discover;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.home_tab_discover);
        // INVISIBLE hides the back arrow but keeps its space, so the header title stays in place.
        back.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initDatas() {

    }

    @OnClick({R.id.toBBS, R.id.toMessage, R.id.toShop})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toBBS:
                Shop shop = new ShopImp();
                // The forum page is opened only after a token arrives; if the request fails, a
                // toast is shown and nothing opens.
                shop.getOpenToken(true, (BaseActivity) getActivity(), new Shop.OnLoadFinishedListener() {
                    @Override
                    public void onLoadFinished(boolean res, String response, String url) {
                        if (res) {
                            String bbsUrl = URLEncoder.encode(ServerConfig.kBBSServer);
                            // The redirect template takes the token first and the encoded forum
                            // URL second, so the target survives as one query value.
                            String url1 = String.format(ServerConfig.kRedirectServer, response, bbsUrl);
                            ARouterConfig.Router("/main/webview_activity", url1);
                        } else {
                            ToastUtils.showToast(getActivity(), R.string.open_token_failed);
                        }
                    }
                });
                break;
            case R.id.toMessage:
                // Messages need no token and are routed directly.
                ARouterConfig.Router("/discover/message_activity");

                break;
            case R.id.toShop:
                Shop mShop = new ShopImp();
                // Same token-and-redirect flow as the forum entry, but the target is the shop
                // server.
                mShop.getOpenToken(true, (BaseActivity) getActivity(), new Shop.OnLoadFinishedListener() {
                    @Override
                    public void onLoadFinished(boolean res, String response, String url) {
                        if (res) {
                            String bbsUrl = URLEncoder.encode(ServerConfig.kShuidiShopServer);
                            String url1 = String.format(ServerConfig.kRedirectServer, response, bbsUrl);
                            ARouterConfig.Router("/main/webview_activity", url1);
                        } else {
                            ToastUtils.showToast(getActivity(), R.string.open_token_failed);
                        }
                    }
                });
                break;
        }
    }
}
