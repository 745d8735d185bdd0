package cn.bridaren.shuidi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.credit.CreditManager;

/**
 * Where WeChat returns after a share. A screen that shares to WeChat first names what it shares
 * (setTypeAndDataShareId); when WeChat reports the share done, that share earns its credit once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, because WeChat opens a new instance of this activity that cannot see the sharing
     * screen's state.
     */
    private static CreditManager.KGainCreditType sShareType;
    private static long sShareId;

    private IWXAPI api;

    public static void setTypeAndDataShareId(CreditManager.KGainCreditType type, long id) {
        sShareType = type;
        sShareId = id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is registered with the same app id the share was sent with.
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid), false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent keeps getIntent in step with the response being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Credit is given only for a successful share that a screen has named.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && sShareType != null) {
            ShuiDi.controller().getCreditManager().submitGainCreditEventToServer(sShareType, sShareId);
            // Cleared after submitting, so a repeated response cannot credit the same share twice.
            sShareType = null;
        }
        finish();
    }
}
