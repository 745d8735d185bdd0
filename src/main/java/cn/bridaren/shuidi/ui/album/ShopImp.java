/*
 * Implements Shop with stateless methods that take the activity per call, post JSON through
 * HttpUtils and report to the caller's listener. Shop login is a two-step chain. getOpenToken
 * posts to the partner open API and extracts a token, then getPartnerLogin sends that token
 * through HttpUtils.postShopJson; loginShop connects the two. The pay-picture methods are
 * independent single requests keyed by order id, and they show progress for their whole request.
 */
package cn.bridaren.shuidi.ui.album;

import android.text.TextUtils;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.base.BaseActivity;
import cn.bridaren.shuidi.network.HttpUtils;
import cn.bridaren.shuidi.network.OnHttpListener;
import cn.bridaren.shuidi.network.ServerConfig;
import cn.bridaren.shuidi.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopImp implements Shop {

	@Override
	public void getOpenToken(final boolean showDialog, final BaseActivity activity, final OnLoadFinishedListener listener) {
		JSONObject header = new JSONObject();
		HttpUtils.postJson("user/partner_open_api.php", header, new OnHttpListener() {
			@Override
			public void onStart(String methodName, JSONObject param) {
				if (showDialog) {
					activity.showProgress();
				}
			}

			@Override
			public void onSuccess(String message, String data) {
				// openToken stays empty if data is not valid JSON or has no token field. Both
				// cases fall to the failure branch with the localized open_token_failed text
				// instead of the server message.
				String openToken = "";
				try {
					JSONObject json = new JSONObject(data);
					openToken = json.optString("token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!TextUtils.isEmpty(openToken)) {
					listener.onLoadFinished(true, openToken, "");
				} else {
					listener.onLoadFinished(false, "", activity.getString(R.string.open_token_failed));
				}
			}

			@Override
			public void onFail(int statusCode, String error_msg) {
				// The status code and server error text are dropped here, so callers see the same
				// localized failure text as for a missing token.
				listener.onLoadFinished(false, "", activity.getString(R.string.open_token_failed));
			}

			@Override
			public void onFinish() {
				if (showDialog) {
					activity.hideProgress();
				}
			}
		});
	}

	/**
	 * Only the partner-login result reaches listener. If the token step fails, a toast is shown
	 * and listener is never called. With showDialog true, progress is shown and hidden once for
	 * each of the two requests.
	 */
	public void loginShop(final boolean showDialog, final BaseActivity activity, final OnLoadFinishedListener listener) {
		getOpenToken(showDialog, activity, new OnLoadFinishedListener() {
			@Override
			public void onLoadFinished(boolean result, String response, String message) {
				if (result) {
					getPartnerLogin(showDialog, activity, response, listener);
				} else {
					ToastUtils.showToast(activity, R.string.open_token_failed);
				}
			}
		});
	}

	@Override
	public void getPartnerLogin(final boolean showDialog, final BaseActivity activity, String openToken, final OnLoadFinishedListener listener) {
		JSONObject header = new JSONObject();
		try {
			header.put("token", openToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final OnHttpListener tempHttpCallBack = new OnHttpListener() {
			@Override
			public void onStart(String methodName, JSONObject param) {
				if (showDialog) {
					activity.showProgress();
				}
			}

			@Override
			public void onSuccess(String message, String data) {
				listener.onLoadFinished(true, data, message);
			}

			@Override
			public void onFail(int statusCode, String error_msg) {
				listener.onLoadFinished(false, "", error_msg);
			}

			@Override
			public void onFinish() {
				if (showDialog) {
					activity.hideProgress();
				}
			}
		};
		// Unlike the other calls in this class, this goes through postShopJson to
		// ServerConfig.kPartnerLogin, with the token as the only body field.
		HttpUtils.postShopJson(ServerConfig.kPartnerLogin, header, tempHttpCallBack);
	}

	@Override
	public void updatePayPics(final BaseActivity activity, String order_id, JSONArray picUrls, final OnUpdatePayPicsListener listener) {
		JSONObject param = new JSONObject();
		try {
			param.put("order", order_id);
			param.put("pics", picUrls);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.postJson("update_pay_pics.php", param, new OnHttpListener() {
			@Override
			public void onStart(String methodName, JSONObject param) {
				activity.showProgress();
			}

			@Override
			public void onSuccess(String message, String data) {
				listener.updatePayPicsFinished(true, data, message);
			}

			@Override
			public void onFail(int statusCode, String error_msg) {
				listener.updatePayPicsFinished(false, "", error_msg);
			}

			@Override
			public void onFinish() {
				activity.hideProgress();
			}
		});
	}

	@Override
	public void getPayPics(final BaseActivity activity, String order_id, final OnGetPayPicsListener listener) {
		JSONObject param = new JSONObject();
		try {
			param.put("order", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtils.postJson("get_pay_pics.php", param, new OnHttpListener() {
			@Override
			public void onStart(String methodName, JSONObject param) {
				activity.showProgress();
			}

			@Override
			public void onSuccess(String message, String data) {
				listener.getPayPicsFinished(true, data, message);
			}

			@Override
			public void onFail(int statusCode, String error_msg) {
				listener.getPayPicsFinished(false, "", error_msg);
			}

			@Override
			public void onFinish() {
				activity.hideProgress();
			}
		});
	}
}
