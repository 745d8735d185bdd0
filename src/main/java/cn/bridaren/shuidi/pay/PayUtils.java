/*
 * Runs an in-app payment for a shop order through WeChat Pay or Alipay. getPayments fetches the
 * server's payment methods and shows a bottom-sheet picker. The chosen method's pay_id goes to
 * getPayinfo, which fetches the payment parameters, records the order id and goods count, and
 * calls pay to dispatch to the matching SDK. Both SDK calls run on new threads. The Alipay outcome
 * comes back through a static Handler, which reports success, cancel or error to PayListenerUtils.
 * Every step uses the Context from the last getInstance call, and the dialog and Alipay paths cast
 * it to Activity.
 */
package cn.bridaren.shuidi.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.entity.PaymentBo;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.utils.DialogUtils;
import cn.bridaren.shuidi.utils.ToastUtils;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.DeviceConfig;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayUtils {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PayUtils instance;
    /**
     * Replaced on every getInstance call, so callbacks still waiting on the network use whichever
     * context was passed most recently.
     */
    private static Context mContext;

    /**
     * The what tag that marks an Alipay outcome sent to mHandler.
     */
    static final int SDK_PAY_FLAG = 1001;

    //weixin
    public static final int PAY_TYPE_WX = 1;
    //aliPay
    public static final int PAY_TYPE_ALI = 2;

    /**
     * Returns the shared instance and swaps in the given context each time, even when the instance
     * already exists.
     */
    public static PayUtils getInstance(Context context) {
        if (instance == null) {
            instance = new PayUtils();
        }
        mContext = context;
        return instance;
    }

    /**
     * A type other than PAY_TYPE_WX or PAY_TYPE_ALI does nothing.
     */
    public void pay(int type, String result) {
        switch (type) {
            case PAY_TYPE_WX:
                toWXPay(result);
                break;
            case PAY_TYPE_ALI:
                toAliPay(result);
                break;
        }
    }

    /**
     * result is a JSON object whose fields are copied into a WeChat PayReq, which is sent from a
     * background thread.
     */
    private void toWXPay(final String result) {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, null);
        iwxapi.registerApp("YOUR_WX_APP_ID");

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayReq request = new PayReq();
                try {
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject describe = new JSONObject(result);
                        request.appId = describe.optString("appid");
                        request.partnerId = describe.optString("partnerid");
                        request.prepayId = describe.optString("prepayid");
                        // The key is read with a capital P, unlike the other keys.
                        request.packageValue = describe.optString("Package");
                        request.nonceStr = describe.optString("noncestr");
                        // A missing timestamp reads as 0, giving the string "0".
                        request.timeStamp = describe.optLong("timestamp") + "";
                        request.sign = describe.optString("sign");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even when result was empty or unparsable, so the request may go out with
                // unset fields.
                iwxapi.sendReq(request);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * result must be a JSON object whose own "describe" field holds the Alipay order string. payV2
     * runs on a new thread and its outcome is posted to mHandler.
     */
    private void toAliPay(final String result) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // This message is always sent. If "describe" is empty or parsing fails, obj stays
                // null.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (!TextUtils.isEmpty(jsonObject.optString("describe"))) {
                        String orderInfo = jsonObject.optString("describe");
                        // Requires mContext to be an Activity, otherwise this cast throws.
                        PayTask alipay = new PayTask((Activity) mContext);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        msg.obj = result;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // handleMessage runs on the looper of the thread that initialised the static
                // mHandler field.
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Turns the Alipay result map into one PayListenerUtils call. The resultStatus value picks
     * which one.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is null when toAliPay skipped payV2.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    if (payResult == null) {
                        PayListenerUtils.getInstance().addError();
                        break;
                    }
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayListenerUtils.getInstance().addSuccess();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "6001")) {
                            PayListenerUtils.getInstance().addCancel();
                        } else {
                            PayListenerUtils.getInstance().addError();
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Both fields are set by a successful getPayinfo response, before the SDK is launched, and
     * read back by the getters.
     */
    private long orderId = 0;
    private int goodNum = 0;

    private PayUtils() {
        super();
    }

    /**
     * price is only formatted into the picker title. orderId is passed on to getPayinfo once the
     * user picks a method.
     */
    public void getPayments(final int orderId, final String price) {
        HttpUtils.postShopJson(ServerConfig.kGetAvailablePayments, new JSONObject(), new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject params) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String method, String result) {
                // The response body is expected to be a JSON array of payment entries.
                final List<PaymentBo> payments = JSON.parseArray(result, PaymentBo.class);
                String title = mContext.getString(R.string.payinfo_tilte, price);
                DialogUtils.showPayBottomSheet((Activity) mContext, R.menu.menu_pay, title, new DialogUtils.OnDialogSingleListener() {
                    @Override
                    public void singleClick(DialogInterface dialog, int which) {
                        // which is the menu item id. The first entry whose pay_code matches the
                        // chosen item is used. If none matches, a toast is shown and nothing is
                        // paid.
                        switch (which) {
                            case R.id.alipay:
                                for (PaymentBo bo : payments) {
                                    if (TextUtils.equals(bo.getPay_code(), "alipay")) {
                                        PayUtils.this.getPayinfo(PAY_TYPE_ALI, bo.getPay_id(), orderId);
                                        return;
                                    }
                                }
                                // no matching payment method offered by the server
                                ToastUtils.showToast(mContext, R.string.payment_unavailable);
                                break;
                            case R.id.wxpay:
                                for (PaymentBo bo : payments) {
                                    if (TextUtils.equals(bo.getPay_code(), "wxpay")) {
                                        PayUtils.this.getPayinfo(PAY_TYPE_WX, bo.getPay_id(), orderId);
                                        return;
                                    }
                                }
                                ToastUtils.showToast(mContext, R.string.payment_unavailable);
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFail(int errCode, String msg) {
                // Failures show the server's message through DeviceConfig.context, not mContext.
                ToastUtils.showToast(DeviceConfig.context, msg);
            }
        });
    }

    /**
     * Sends the payment-method id and order id. On success it stores state and hands the returned
     * "describe" string to pay.
     */
    public void getPayinfo(final int payType, int pid, final int oid) {

        JSONObject param = new JSONObject();
        try {
            param.put("pid", pid);
            param.put("oid", oid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtils.postShopJson(ServerConfig.kGetPayInfo, param, new OnHttpListener() {
            @Override
            public void onStart(String url, JSONObject params) {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(String method, String result) {

                // Set before the body is parsed, so the order id is stored even if parsing fails.
                PayUtils.this.setOrderId(oid);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Falls back to 0 when "goods_number" is missing.
                    int goodNum = jsonObject.optInt("goods_number");
                    PayUtils.this.setGoodNum(goodNum);
                    // getString throws if "describe" is absent. The catch below then skips pay.
                    // For Alipay this string is parsed again, and it needs its own inner
                    // "describe" field.
                    if (!TextUtils.isEmpty(jsonObject.getString("describe"))) {
                        PayUtils.this.pay(payType, jsonObject.getString("describe"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(int errCode, String msg) {
                ToastUtils.showToast(DeviceConfig.context, msg);
            }
        });

    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }
}
