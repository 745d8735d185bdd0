/*
 * The "my" tab. initViews fills the header from the logged-in user, picks an avatar style from the
 * user's member type and shows a VIP badge. It runs again when a REQUEST_REFRESH_MYINFO event
 * arrives on the main thread. Each menu click routes to a screen. The order list first fetches an
 * open token through ShopImp and continues in onLoadFinished, which builds a redirect URL for the
 * web view.
 */
package cn.bridaren.shuidi.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.ARouterConfig;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.base.BaseApplication;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.FamilyInfoBo;
import cn.bridaren.shuidi.entity.MBo;
import cn.bridaren.shuidi.entity.UserInfoBo;
import cn.bridaren.shuidi.entity.other.MemberType;
import cn.bridaren.shuidi.entity.other.MessageEvent;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.ui.account.UserInfoManager;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.utils.FrescoUtils;
import cn.bridaren.shuidi.utils.SPUtils;
import cn.bridaren.shuidi.utils.ShareUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.net.URLEncoder;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFragment extends BaseFragment implements Shop.OnLoadFinishedListener{

    @BindView(R.id.avator)
    SimpleDraweeView avator;
    @BindView(R.id.headview_nomal_back)
    ImageView back;
    @BindView(R.id.headview_nomal_title)
    TextView title;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.shuidiNum)
    TextView shuidiNum;
    @BindView(R.id.iv_vip)
    ImageView ivVip;

    @Override
    protected boolean isRegisterEventBus() {
        // Opts into event-bus registration, which onMessageEvent needs to receive refresh events.
        return true;
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_my;
    }

    @Override
    protected void initViews() {
        title.setText(R.string.home_tab_my);
        back.setVisibility(View.INVISIBLE);
        UserInfoBo userInfoBo = UserInfoManager.getLoginedUser(getActivity());
        name.setText(UserInfoManager.getLoginedUserName(getActivity()));
        shuidiNum.setText(getString(R.string.my_mid, userInfoBo.getMid()));
        // The user's mid is looked up as a member id among own members and followed children, and
        // the resulting type picks the avatar style.
        MemberType mt = FamilyInfoManager.getMTById(getActivity(), userInfoBo.getMid());
        FrescoUtils.setOtherAvatar(getActivity(), avator, userInfoBo.getAvatar(), mt);

        //是否是VIP
        FamilyInfoBo bo = FamilyInfoManager.getFamilyInfo(getActivity());
        // The badge is shown only when is_vip equals 1.
        if ( bo != null && bo.getIs_vip() == 1){
            ivVip.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initDatas() {

    }

    @OnClick({R.id.toVip,R.id.toGradApp,R.id.toCollect, R.id.toUsercenter, R.id.toShare, R.id.toSetting,
            R.id.toStatistics,R.id.toFamily,R.id.toIntegral,R.id.toOrderlist})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toVip: //vip
                long userID = UserInfoManager.getLoginedUserId(getActivity());
                String mToken = UserInfoManager.getLoginedUserToken(getActivity());
                // kVipServer is filled with the user id and then the token to form the VIP page
                // URL.
                String vipServer = String.format(ServerConfig.kVipServer,userID,mToken);
                ARouterConfig.Router("/main/webview_activity",vipServer);
                break;
            case R.id.toGradApp: //五颗星
                tryGoodComment();
                break;
            case R.id.toCollect: //收藏
                ARouterConfig.Router("/my/mycollection_activity");
                break;
            case R.id.toUsercenter://个人账户
                ARouterConfig.Router("/my/account_setting_activity");
                break;
            case R.id.toShare://邀请好友
                ShareUtils.showInvateShare(getActivity());
                break;
            case R.id.toSetting://设置
                ARouterConfig.Router("/my/mysetting_activity");
                break;
            case R.id.toStatistics://宝宝中心
                FamilyInfoBo familyInfoBo = FamilyInfoManager.getFamilyInfo(getActivity());
                List<MBo> childList = FamilyInfoManager.getChildList(getActivity());
                // The count includes followed children, so the toast appears only when the user
                // has neither own nor followed children.
                if (childList.size() == 0){
                    ToastUtils.showToast(getActivity(),R.string.my_no_child);
                    return;
                }
                // getMById searches own members plus followed children and returns a blank MBo in
                // place of null when the current child id is not found, so the baby centre always
                // receives an object.
                MBo child = FamilyInfoManager.getMById(familyInfoBo.getM(), BaseApplication.getInstances().getCurrentChildId());
                ARouterConfig.Router("/album/babycenter_activity",false,child);
                break;
            case R.id.toFamily://我的家庭
                // The stored credit value is passed on to the family screen.
                int credit = SPUtils.getCredit(getActivity());
                ARouterConfig.Router("/my/myfamily_activity",credit);
                break;
            case R.id.toIntegral://我的积分
                ARouterConfig.Router("/my/credit_rule");
                break;
            case R.id.toOrderlist://订单
                Shop shop = new ShopImp();
                // getOpenToken runs with this fragment as listener, so the result arrives in
                // onLoadFinished. The cast requires the host activity to be a BaseActivity.
                shop.getOpenToken(true, (BaseActivity) getActivity(), this);
                break;
        }
    }


    //订单
    @Override
    public void onLoadFinished(boolean res, String data, String error) {
        if (res){
            // The order list URL is URL-encoded so it can sit inside the redirect URL, which is
            // formatted with the token from data first.
            String bbsUrl = URLEncoder.encode(ServerConfig.kOrderList);
            String url = String.format(ServerConfig.kRedirectServer, data, bbsUrl);
            ARouterConfig.Router("/main/webview_activity",url);
        }else{
            // On failure no page opens; only a toast is shown.
            ToastUtils.showToast(getActivity(), R.string.open_token_failed);
        }

    }

     //    去应用商店评分
    public void tryGoodComment() {
        try {
            // If no app handles the market scheme, startActivity throws, and the empty catch
            // leaves the click without effect.
            String marketUrl = "market://details?id=" + getActivity().getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(marketUrl));
            startActivity(intent);
        } catch (Exception e) {
        }
    }
    //  刷新UI
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent){
        switch (messageEvent.getMessageId()){
            case CommonConstants.REQUEST_REFRESH_MYINFO:
                // Re-running initViews re-reads the stored user and family info into the header.
                initViews();
                break;
        }
    }
}
