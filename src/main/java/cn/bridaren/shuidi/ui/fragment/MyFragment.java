/*
 * Drives the user-centre tab. initData takes the current account, and updateViews fills in its
 * name and number and then starts a signed network request for the credit total. t loads the
 * avatar with Glide. ButterKnife binds the views in onCreateView, and g releases them after the
 * superclass. Because of that, asynchronous results must check their view before using it.
 * onViewClicked turns the row clicks into screen launches, an app-store intent or a share sheet,
 * whose per-platform content comes from share.
 */
package cn.bridaren.shuidi.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.api.ApiUrl;
import cn.bridaren.shuidi.app.ShuiDi;
import cn.bridaren.shuidi.net.request.JsonRequest;
import cn.bridaren.shuidi.base.BaseFragment;
import cn.bridaren.shuidi.base.RequestSigner;
import cn.bridaren.shuidi.base.callback.JsonCallback;
import cn.bridaren.shuidi.mgr.account.Account2;
import cn.bridaren.shuidi.mgr.member.Member;
import cn.bridaren.shuidi.ui.recordDetail.MediaCollectionActivity;
import cn.bridaren.shuidi.ui.userCenter.AccountSettingActivity;
import cn.bridaren.shuidi.ui.userCenter.MyFamilyActivity;
import cn.bridaren.shuidi.ui.userCenter.MySettingActivity;
import cn.bridaren.shuidi.ui.userCenter.ShuiDiMemberActivity;
import cn.bridaren.shuidi.ui.userCenter.ShuidiCountActivity;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotated fields are filled by ButterKnife.bind in onCreateView and set back to null by the
 * binder's unbind.
 */
public class MyFragment extends BaseFragment {
    @BindView(R.id.avator)
    CircleImageView avator;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.shuidiNum)
    TextView shuidiNum;
    @BindView(R.id.toUsercenter)
    LinearLayout toUsercenter;
    @BindView(R.id.toFamily)
    LinearLayout toFamily;
    @BindView(R.id.toStatistics)
    LinearLayout toStatistics;
    @BindView(R.id.toIntegral)
    LinearLayout toIntegral;
    @BindView(R.id.toComment)
    LinearLayout toComment;
    @BindView(R.id.toCollect)
    LinearLayout toCollect;
    @BindView(R.id.toGradApp)
    LinearLayout toGradApp;
    @BindView(R.id.toShare)
    LinearLayout toShare;
    @BindView(R.id.my_credit)
    TextView creditView;

    /**
     * Set only in initData; updateViews and t dereference it, so both need initData to have run
     * first.
     */
    private Account2 account;
    /**
     * Holds the binding from onCreateView, so that g can release exactly the views bound to that
     * root.
     */
    Unbinder binder;

    /**
     * Builds a JSON body with the account token, signs it in place, and sends it to the credit
     * query endpoint. On success the label shows the returned value; a failure leaves the label
     * unchanged. If putting the token throws, the error is only printed, and the request still
     * goes out without it.
     */
    private void loadCredit() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", ShuiDi.getManager().getAccount().getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestSigner.sign(json);

        String url = ApiUrl.getUrl("query_credit.php");
        JsonRequest request = new JsonRequest(url, json, new JsonCallback() {
            @Override
            public void onFailure(e call, Exception e, int errorCode) {

            }

            @Override
            public void onSuccess(JSONObject json, int errorCode) {
                // The response can come back after unbind has set creditView to null, so the
                // update is dropped in that case.
                if (creditView == null) {
                    return;
                }
                // optString gives an empty string when the response has no credit field, so the
                // label then shows only its prefix.
                creditView.setText("我的积分" + json.optString("credit"));
            }
        });
        request.execute();
    }

    /**
     * Opens the share sheet. The callback fills in the title, text, icon and link separately for
     * each platform the user picks. A platform that matches none of the listed names keeps
     * whatever parameters the share sheet already has. Any exception while building or showing the
     * sheet is printed and swallowed.
     */
    private void share() {
        try {
            OnekeyShare oks = new OnekeyShare();
            final String introduce = ShuiDi.getInstance().getString(R.string.introduce_aqua_to_user);
            oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                    // QQ and QZone take a title link, and QZone also takes site fields. Weibo gets
                    // only text and an image. The WeChat, SMS and email targets get a title, text,
                    // image and page URL.
                    if (QQ.NAME.equals(platform.getName())) {
                        paramsToShare.setTitle("成长相册");
                        paramsToShare.setTitleUrl("http://home.babyapp.example/");
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                    } else if (QZone.NAME.equals(platform.getName())) {
                        paramsToShare.setTitle("成长相册");
                        paramsToShare.setTitleUrl("http://home.babyapp.example/");
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                        paramsToShare.setSite("成长相册 http://home.babyapp.example/");
                        paramsToShare.setSiteUrl("http://home.babyapp.example/");
                    } else if (SinaWeibo.NAME.equals(platform.getName())) {
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                    } else if (Wechat.NAME.equals(platform.getName())) {
                        paramsToShare.setShareType(4);
                        paramsToShare.setTitle("成长相册");
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                        paramsToShare.setUrl("http://home.babyapp.example/");
                    } else if (WechatMoments.NAME.equals(platform.getName())) {
                        paramsToShare.setShareType(4);
                        paramsToShare.setTitle("成长相册");
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                        paramsToShare.setUrl("http://home.babyapp.example/");
                    } else if (WechatFavorite.NAME.equals(platform.getName())) {
                        paramsToShare.setShareType(4);
                        paramsToShare.setText(introduce);
                        paramsToShare.setTitle("成长相册");
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                        paramsToShare.setUrl("http://home.babyapp.example/");
                    } else if (ShortMessage.NAME.equals(platform.getName())) {
                        paramsToShare.setShareType(4);
                        paramsToShare.setTitle("成长相册");
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                        paramsToShare.setUrl("http://home.babyapp.example/");
                    } else if (Email.NAME.equals(platform.getName())) {
                        paramsToShare.setShareType(4);
                        paramsToShare.setTitle("成长相册");
                        paramsToShare.setText(introduce);
                        Bitmap bmp = BitmapFactory.decodeResource(l(), R.mipmap.app_icon);
                        paramsToShare.setImageData(bmp);
                        paramsToShare.setUrl("http://home.babyapp.example/");
                    }
                }
            });
            oks.show(k());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is made on the root returned by the superclass, so the annotated fields
        // point at the views of that same inflated layout.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        binder = ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks for this app's store page through a market URI built from the package name. Any failure
     * is swallowed, for example when no installed app handles market links, so the click simply
     * does nothing.
     */
    public void openAppStore() {
        try {
            String pageUrl = "market://details?id=" + k().getPackageName();
            Intent myIntent = new Intent(Intent.ACTION_VIEW);
            myIntent.setData(Uri.parse(pageUrl));
            startActivity(myIntent);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void updateViews() {
        // The number is concatenated with an empty string because TextView.setText(int) would
        // treat a bare int as a string resource id.
        name.setText(account.getName());
        shuidiNum.setText(account.getNumber() + "");
        loadCredit();
    }

    @Override
    protected void initData() {
        account = ShuiDi.getManager().getAccount();
    }

    @Override
    public void g() {
        // The superclass runs first, then binder.unbind nulls every bound field. Any code that
        // runs later must check those fields, as the credit callback does.
        super.g();
        binder.unbind();
    }

    @Override
    public void t() {
        super.t();
        // The avatar URL carries the account id as a query parameter. The placeholder is the
        // family's default avatar for this account number. Glide is given the application context,
        // so the load is not tied to this fragment's lifecycle. The RESULT disk-cache strategy
        // stores the final decoded image.
        String url = ApiUrl.getUrl("download_avatar.php") + "?id=" + account.getId();
        int placeholder = ShuiDi.getManager().getFamilyManager().getFamily().getDefaultAvatar(account.getNumber());
        Glide.with(ShuiDi.getInstance().getApplicationContext())
                .load(url)
                .h()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .a(placeholder)
                .into(avator);
    }

    /**
     * Receives clicks from the listeners set up by MyFragment_ViewBinding; the ids listed here are
     * the ones that binding wires.
     */
    @OnClick({R.id.toUsercenter, R.id.toFamily, R.id.toStatistics, R.id.toIntegral, R.id.toComment, R.id.toCollect, R.id.toGradApp, R.id.toShare, R.id.toSetting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.toUsercenter:
                AccountSettingActivity.start(k());
                break;
            case R.id.toFamily:
                MyFamilyActivity.start(k());
                break;
            case R.id.toStatistics:
                ShuidiCountActivity.start(k());
                break;
            case R.id.toComment:
                ShuiDiMemberActivity.start(k(), "http://babyapp.example/wxpay/index.html");
                break;
            case R.id.toCollect:
                // collections of the first family member
                List<Member> members = ShuiDi.getManager().getFamilyManager().getFamily().getMembers();
                Member member = members.get(0);
                MediaCollectionActivity.launch(k(), member.getId());
                break;
            case R.id.toGradApp:
                openAppStore();
                break;
            case R.id.toShare:
                share();
                break;
            case R.id.toSetting:
                MySettingActivity.start(k());
                break;
        }
    }
}
