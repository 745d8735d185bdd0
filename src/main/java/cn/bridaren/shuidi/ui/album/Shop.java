/*
 * Declares the shop-facing calls: fetching an open token, exchanging that token for a partner
 * login, and saving or reading the pictures tied to a payment order. Each call takes the
 * BaseActivity as an argument rather than at construction. Each reports back through a listener
 * carrying a success flag, a response string and a message. The remaining listener types repeat
 * the shapes declared in Resources.
 */
package cn.bridaren.shuidi.ui.album;

import cn.bridaren.shuidi.base.BaseActivity;

import org.json.JSONArray;

public interface Shop {

	public void getOpenToken(boolean showLoading, BaseActivity activity, OnLoadFinishedListener listener);

	/**
	 * openToken is the response delivered by a successful getOpenToken, and ShopImp.loginShop
	 * chains the two calls in that order.
	 */
	public void getPartnerLogin(boolean showLoading, BaseActivity activity, String openToken, OnLoadFinishedListener listener);

	/**
	 * In ShopImp, picUrls goes into the body under pics, next to order_id under order.
	 */
	public void updatePayPics(BaseActivity activity, String order_id, JSONArray picUrls, OnUpdatePayPicsListener listener);

	public void getPayPics(BaseActivity activity, String order_id, OnGetPayPicsListener listener);

	public interface OnLoadFinishedListener {
		void onLoadFinished(boolean result, String response, String message);
	}

	public interface OnUpdatePayPicsListener {
		void updatePayPicsFinished(boolean result, String response, String message);
	}

	public interface OnGetPayPicsListener {
		void getPayPicsFinished(boolean result, String response, String message);
	}

	public interface OnGetTemplateFinishedListener {
		void onGetTemplateFinished(boolean result, String response, String message);
	}

	public interface OnGetAlbumFinishedListener {
		void onGetAlbumFinished(boolean result, String response, String message);
	}

	public interface OnGetCommentsFinishedListener {
		void onGetCommentsFinished(boolean result, String response, String message);
	}

	public interface OnGetFavorsFinishedListener {
		void onGetFavorsFinished(boolean result, String response, String message);
	}

	public interface OnAddFavorsFinishedListener {
		void onAddFavorsFinished(boolean result, String response, String message);
	}

	public interface OnAddCommentFinishedListener {
		void onAddCommentFinished(boolean result, String response, String message);
	}

	public interface OnDelCommentFinishedListener {
		void onDelCommentFinished(boolean result, String response, String message);
	}

	public interface OnDelNoteFinishedListener {
		void onDelnoteFinished(boolean result, String response, String message);
	}
}
