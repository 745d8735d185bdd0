/*
 * Shows a bottom sheet of share targets for one media group, asks the server for a share URL for
 * the chosen target, and then passes that URL, the first media's thumbnail and some fixed text to
 * the sharing library. open() puts the calling activity and the group in static fields because the
 * Intent carries neither of them. onCreate takes the group and clears that static slot. Choosing
 * WeChat swaps the sheet to session or timeline choices. Any other target sets currtPlantform and
 * starts URL generation, whose callback onGenUrlFinished runs toShare and then finishes. A tap on
 * the background dismisses the sheet, and the activity finishes when the dismiss animation ends.
 */
package cn.bridaren.shuidi.ui.main.timeLime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;
import cn.bridaren.openutils.OpenUtils;
import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.config.ServerConfig;
import cn.bridaren.shuidi.background.data.credit.CreditManager;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.media.group.GenMediaGroupShareUrlImp;
import cn.bridaren.shuidi.background.data.media.group.MediaGroup;
import cn.bridaren.shuidi.ui.ActivityShareEdit;
import cn.bridaren.shuidi.ui.basic.ActivityClearDrawables;
import cn.bridaren.shuidi.ui.widget.SDEditSheet;
import cn.bridaren.shuidi.ui.widget.SDProgressHUD;
import cn.bridaren.shuidi.wxapi.WXEntryActivity;

public class ActivityShare extends ActivityClearDrawables implements View.OnClickListener
        ,SDEditSheet.OnEditItemSelectedListener ,GenMediaGroupShareUrlImp.MediaGroupShareUrlListener
        ,SDEditSheet.SDEditSheetAnimationListener{
    /**
     * Tags that the sheet hands back to onEditItemSelected, which picks its action by these
     * values.
     */
    private static final int kCancelShare = 24;
    private static final  int kShareToQQ = 25;
    private static final int kShareToTencent = 26;
    private static final int kShareToSina = 27;
    private static final int kShareToWechat = 28;
    private static final int kShareToWechatTimeline = 30;
    private static final int kShareToWechatSession = 31;

    private SDEditSheet sdEditSheet;
    /**
     * Set by open() and used as the context for every share call in toShare, so it is the caller's
     * activity, not this one, that launches the share.
     */
    private static Activity fromContext;
    /**
     * Hand-off slot between open() and onCreate. onCreate nulls it, so a relaunch that skips
     * open() sees null and finishes.
     */
    private static MediaGroup destMediaGroup;
    private MediaGroup mediaGroup;
    /**
     * Share target picked in onEditItemSelected. toShare switches on the constant itself; the int
     * value is only exposed through toInt.
     */
    public enum Plantform{
        QQ(0) ,Tecent(1),Sina(2),Wechat(3),WechatTimeline(4),WechatSession(5);

        private int value;
        public int toInt(){
            return value;
        }

        Plantform(int src){
            this.value = src;
        }
    }

    /**
     * Written just before each genMediaGroupUrl call and read later in toShare, once the URL
     * callback arrives.
     */
    private Plantform currtPlantform = Plantform.QQ;

    public static void open(Activity context,MediaGroup mediaGroup){
        fromContext = context;
        destMediaGroup = mediaGroup;
        Intent intent = new Intent(context,ActivityShare.class);
        context.startActivity(intent);
    }
    private View hideView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Takes the group first and then clears the static, so the field holds it for the life of
        // this activity.
        mediaGroup = destMediaGroup;
        destMediaGroup = null;
        // If the system recreates this activity, destMediaGroup is already null here, and the
        // screen closes at once.
        if(mediaGroup == null){
            finish();
        }
        else{
            hideView = findViewById(R.id.hideView);
            hideView.setOnClickListener(this);
            sdEditSheet = new SDEditSheet(this ,this);
            sdEditSheet.setAnimationListener(this);
            sdEditSheet.setBgColor(R.color.white);
            sdEditSheet.addIntroduceTitle("分享成功增加50家庭积分");
            // Adds the four top-level targets. Their tags come back through onEditItemSelected.
            sdEditSheet.addShareToEditItemAnotherSequence(kShareToQQ ,kShareToTencent ,kShareToSina ,kShareToWechat);
            // Uses the literal 24, which equals kCancelShare. That tag matches no case in
            // onEditItemSelected, so choosing it does nothing there.
            sdEditSheet.addEditItem("取消", 24, SDEditSheet.EditType.kCancelAction);
            sdEditSheet.show();
        }
    }

    protected void showShareToWeChatSelectWay(){
        // Empties the sheet first, so the reshown sheet offers only friend, timeline and cancel.
        sdEditSheet.removeAllEditItem();
        sdEditSheet.addEditItem("分享给好友", kShareToWechatSession, SDEditSheet.EditType.kOtherAction);
        sdEditSheet.addEditItem("分享到朋友圈", kShareToWechatTimeline, SDEditSheet.EditType.kOtherAction);
        sdEditSheet.addEditItem("取消", kCancelShare, SDEditSheet.EditType.kCancelAction);
        sdEditSheet.show();
    }

    @Override
    protected boolean specialBg() {
        return true;
    }

    @Override
    public void onEditItemSelected(int tag) {
        // kCancelShare and unknown tags match no case. kShareToWechat only swaps the sheet items
        // and starts no request.
        switch (tag){
            case kShareToQQ:{
                currtPlantform = Plantform.QQ;
                genMediaGroupUrl();
            } break;
            case kShareToTencent:{
                currtPlantform = Plantform.Tecent;
                genMediaGroupUrl();
            }break;
            case kShareToSina:{
                currtPlantform = Plantform.Sina;
                genMediaGroupUrl();
            }break;
            case kShareToWechat:{
                showShareToWeChatSelectWay();
            }break;
            case kShareToWechatTimeline:{
                currtPlantform = Plantform.WechatTimeline;
                genMediaGroupUrl();
            } break;
            case kShareToWechatSession:{
                currtPlantform = Plantform.WechatSession;
                genMediaGroupUrl();
            } break;
        }
    }

    private void genMediaGroupUrl(){
        // A sourceId of 0 or less means the group has no server id yet (the toast says it is not
        // uploaded). The user then gets a toast, no request is made, and the activity stays open.
        if(mediaGroup.sourceId() <= 0){
            Toast.makeText(this, "照片组还没上传，不能分享", Toast.LENGTH_SHORT).show();
        }
        else{
            // The HUD stays up until onGenUrlFinished dismisses it.
            SDProgressHUD.showProgressHUB(this);
            // Needs a selected child, because its family id is sent with the group's sourceId to
            // build the URL.
            long fid = ShuiDi.instance().getChildManager().getSelectedChild().familyId();
            GenMediaGroupShareUrlImp imp = new GenMediaGroupShareUrlImp(fid,mediaGroup.sourceId(),this);
            imp.execute();
        }
    }

    private void toShare(String url){
        Bundle extData = new Bundle();
        extData.putString("url", url);
        // These extras go only to the QQ, Tencent and Sina share calls. The WeChat calls take no
        // Bundle.
        extData.putInt("st", 3);
        // Reads the first media, so the group must hold at least one item. Its thumbnail bitmap,
        // scaled, is used as the preview for every target.
        IMedia media = mediaGroup.mediaAt(0);
        SDBitmap bmp = media.thumbnail().bitmap().scale(200.0F);
        switch (currtPlantform){
            case QQ:{
                // The non-WeChat targets record the credit type and group id in ActivityShareEdit
                // before handing off to OpenUtils.
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareDailyMediagroup,mediaGroup.sourceId());
                String title = "宝宝照片";
                String content = "我上传了一组照片，快来看看吧！";
                // The QQ branch passes the server thumbnail URL and the share link. The weibo
                // branches instead pass the local image path and put the link only in extData.
                OpenUtils.instance().tryAddQzoneShare(fromContext,title,url,content,
                        ServerConfig.thumbnailUrl(media.serverID()), bmp,extData);
            }break;
            case Tecent:{
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareDailyMediagroup,mediaGroup.sourceId());
                String content = "#水滴宝宝# 我上传了一组照片，快来看看吧！";
                OpenUtils.instance().tryShare(fromContext, OpenUtils.PlatformType.kPlatformTencentWeibo, content, media.image().path(), bmp, extData);
            }break;
            case Sina: {
                ActivityShareEdit.setShareTypeAndId(CreditManager.KGainCreditType.kShareDailyMediagroup,mediaGroup.sourceId());
                String content = "#水滴宝宝#我上传了一组照片，快来看看吧！";
                OpenUtils.instance().tryShare(fromContext, OpenUtils.PlatformType.kPlatformSina, content, media.image().path(), bmp, extData);
            }break;
            case WechatTimeline: {
                // The WeChat branches record the credit type and id through WXEntryActivity
                // instead.
                WXEntryActivity.setTypeAndDataShareId(CreditManager.KGainCreditType.kShareDailyMediagroup ,mediaGroup.sourceId());
                String title = "宝宝照片";
                String content = "我上传了一组照片,快来看看吧! " + url;
                // Timeline puts the URL at the end of the content. The session branch below puts
                // it at the end of the title and passes true as the last flag instead of false.
                OpenUtils.instance().shareUrlToWechat(url, title, content, bmp, false);
            }break;
            case WechatSession:{
                WXEntryActivity.setTypeAndDataShareId(CreditManager.KGainCreditType.kShareDailyMediagroup ,mediaGroup.sourceId());
                String title = "我上传了一组照片,快来看看吧! " + url;
                String content = "宝宝照片组";
                OpenUtils.instance().shareUrlToWechat(url, title, content, bmp, true);
            }break;
        }
    }


    @Override
    public void onClick(View view) {
        // Only hideView is registered here. The activity finishes later, in onAnimationEnd.
        sdEditSheet.dismiss();
    }

    @Override
    public void onAnimationStart() {

    }

    @Override
    public void onAnimationEnd() {
        // Called once the sheet's animation ends. Per the overview, this is how a background tap
        // closes the screen.
        finish();
    }

    @Override
    public void onGenUrlFinished(String url, boolean res, String error) {
        // The HUD is shown in genMediaGroupUrl and closed here whether or not the request worked.
        SDProgressHUD.dismiss(this);
        if(res){
            toShare(url);
        }
        else{
            // On failure the user sees a toast with the server's error text appended.
            Toast.makeText(this,"获取分享链接失败 " + error,Toast.LENGTH_SHORT).show();
        }
        // Finishes in both branches. The share in toShare was started with fromContext, not with
        // this activity.
        finish();
    }
}
