/*
 * Bridge object handed to a WebviewActivity's page: its @JavascriptInterface methods let page
 * scripts open sharing, start an order payment or pay an order through the app's pay helpers. Each
 * call runs on the WebView's background bridge thread, not the UI thread.
 */
package cn.bridaren.shuidi.base;

import android.content.DialogInterface;
import android.webkit.JavascriptInterface;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.pay.PayUtils;
import cn.bridaren.shuidi.ui.WebviewActivity;
import cn.bridaren.shuidi.ui.album.Shop;
import cn.bridaren.shuidi.ui.album.ShopImp;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.ShareUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

public class SDAgent {
    private final WebviewActivity activity;
    public SDAgent(WebviewActivity ac){
        this.activity = ac;
    }

    @JavascriptInterface
    public void shareTo(String url,String text){
        ShareUtils.showBBSShare(activity,url,text);
    }

    @JavascriptInterface
    public void dealOrderItem(final int orderId,final String price,int selectNum){
        // Stores orderId first in both branches. With selectNum above zero it records the goods
        // count and asks the activity for pay pictures; otherwise (zero or negative) it sets pay
        // type 1, logs into the shop and, only if that succeeds, fetches payments for orderId and
        // price, else shows a toast.
        PayUtils.getInstance(activity).setOrderId(orderId);
        if(selectNum>0){
            PayUtils.getInstance(activity).setGoodNum(selectNum);
            activity.getPayPics(orderId);
        }else{
            if(activity!=null){
                activity.setPayType(1);
            }
            ShopImp shop = new ShopImp();
            shop.loginShop(true,activity, new Shop.OnLoadFinishedListener() {
                @Override
                public void onLoadFinished(boolean res, String response, String tag) {
                    if(res){
                        PayUtils.getInstance(activity).getPayments(orderId,price);
                    }else{
                        ToastUtils.showToast(activity, R.string.open_token_failed);
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void payOrderItem(final String data){
        if(activity!=null){
            activity.setPayType(0);
        }
        DialogUtils.showPayBottomSheet(activity, R.menu.menu_pay, activity.getString(R.string.payments_select), new DialogUtils.OnDialogSingleListener() {
            @Override
            public void singleClick(DialogInterface dialog, int which) {
                // The alipay item calls pay with 2 and the wxpay item with 1, each with the raw
                // data string; any other id is ignored.
                switch (which){
                    case R.id.alipay:
                        // 支付宝
                        PayUtils.getInstance(activity).pay(2,data);
                        break;
                    case R.id.wxpay:
                        // 微信
                        PayUtils.getInstance(activity).pay(1,data);
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
