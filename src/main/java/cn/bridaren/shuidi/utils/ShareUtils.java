/*
 * Builds web-link share payloads (link, title, description, thumbnail) and passes them to the
 * Umeng share SDK. The show…Share methods fill title and description from string resources, with
 * their arguments as format values. Most of them then call the first shareWeb, which opens a share
 * panel offering five platforms. When the FrescoUtils.getBitmap result is null, the thumbnail
 * falls back to the app logo. The second shareWeb sends straight to one given platform without a
 * panel and reports success, failure or cancel with a toast on the UI thread.
 */
package cn.bridaren.shuidi.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.bridaren.shuidi.R;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareUtils {

	/**
	 * Fixed invitation share: the link, title, description and logo thumbnail all come from app
	 * resources, so it needs no arguments besides the activity.
	 */
	public static void showInvateShare(final Activity activity) {
		String url = activity.getString(R.string.share_url);
		UMWeb web = new UMWeb(url);
		web.setTitle(activity.getString(R.string.app_name));
		web.setDescription(activity.getString(R.string.introduce_aqua_to_user));
		web.setThumb(new UMImage(activity, R.mipmap.logo));
		shareWeb(activity, web);
	}

	public static void showMediaGroupShare(final Activity activity, String url, String bookName, String desc, int photoCount, String imgUrl) {
		UMWeb web = new UMWeb(url);
		// bookName fills the placeholder of share_mediagroup_title; desc and photoCount fill
		// share_mediagroup_desc in that order, so the resource's placeholders must accept a string
		// and then an integer.
		web.setTitle(activity.getString(R.string.share_mediagroup_title, bookName));
		web.setDescription(activity.getString(R.string.share_mediagroup_desc, desc, photoCount));
		// A null bitmap, whatever its cause, selects the bundled logo instead of the image at
		// imgUrl.
		Bitmap thumb = FrescoUtils.getBitmap(activity, imgUrl);
		if (thumb == null) {
			web.setThumb(new UMImage(activity, R.mipmap.logo));
		} else {
			web.setThumb(new UMImage(activity, thumb));
		}
		shareWeb(activity, web);

	}

	public static void showAlbumShare(final Activity activity, String url, String nickname1, String nickname2, String imgUrl) {
		UMWeb web = new UMWeb(url);
		// Both nicknames are passed in the same order to the title and the description formats.
		web.setTitle(activity.getString(R.string.share_album_title, nickname1, nickname2));
		web.setDescription(activity.getString(R.string.share_album_desc, nickname1, nickname2));
		Bitmap thumb = FrescoUtils.getBitmap(activity, imgUrl);
		if (thumb == null) {
			web.setThumb(new UMImage(activity, R.mipmap.logo));
		} else {
			web.setThumb(new UMImage(activity, thumb));
		}
		shareWeb(activity, web);
	}

	public static void showStickerShare(final Activity activity, String url, String nickname1, String nickname2, String imgUrl) {
		UMWeb web = new UMWeb(url);
		// Same flow as showAlbumShare, but with the sticker title and description resources.
		web.setTitle(activity.getString(R.string.share_sticker_title, nickname1, nickname2));
		web.setDescription(activity.getString(R.string.share_sticker_desc, nickname1, nickname2));
		Bitmap thumb = FrescoUtils.getBitmap(activity, imgUrl);
		if (thumb == null) {
			web.setThumb(new UMImage(activity, R.mipmap.logo));
		} else {
			web.setThumb(new UMImage(activity, thumb));
		}
		shareWeb(activity, web);
	}

    /**
     * desc is used as given, not as a format argument; the title is always the app name.
     */
    public static void showBBSShare(final Activity activity, String url, String desc) {
        UMWeb web = new UMWeb(url);
        web.setTitle(activity.getString(R.string.app_name));
        web.setDescription(desc);
        web.setThumb(new UMImage(activity, R.mipmap.logo));
        shareWeb(activity, web);
    }

	/**
	 * open() only shows the panel, and the user's choice of platform starts the actual share, so
	 * the callbacks fire after this method has returned.
	 */
	public static void shareWeb(final Activity activity, UMWeb umWeb) {
		new ShareAction(activity).withMedia(umWeb)
				.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(new UMShareListener() {
					@Override
					public void onStart(SHARE_MEDIA share_media) {

					}

					@Override
					public void onResult(final SHARE_MEDIA share_media) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void onError(final SHARE_MEDIA share_media, Throwable throwable) {
						// Logs the message under the tag "throw"; the null check avoids calling
						// getMessage on a missing throwable.
						if (throwable != null) {
							Log.d("throw", "throw:" + throwable.getMessage());
						}
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}

					@Override
					public void onCancel(final SHARE_MEDIA share_media) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});
					}
				})
				.open();
	}

    /**
     * When imageUrl is null or empty, id is used as a drawable resource for the thumbnail;
     * otherwise the thumbnail is loaded from imageUrl. shareFriend picks the single target
     * platform.
     */
    public static void shareWeb(final Activity activity, String WebUrl, final String title, String description,final String imageUrl, int id, final SHARE_MEDIA shareFriend){
        UMWeb web = new UMWeb(WebUrl);
        web.setTitle(title);//标题
        web.setDescription(description);//描述
        if (TextUtils.isEmpty(imageUrl)){
            web.setThumb(new UMImage(activity,id));  //缩略图
        }else {
            web.setThumb(new UMImage(activity, imageUrl));
        }
        // setPlatform plus share() sends directly to shareFriend, unlike the panel-based overload
        // that uses open().
        new ShareAction(activity).setPlatform(shareFriend)
                .withMedia(web)
                .setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(final SHARE_MEDIA share_media) {
                        // runOnUiThread puts each toast on the main thread whichever thread
                        // delivers the callback; if already on it, the runnable runs at once.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String s = "收藏";
                                // The enum constant name decides the wording: WEIXIN_FAVORITE gets
                                // the "收藏…成功" (saved) message and every other platform gets "分享成功"
                                // (shared), both prefixed with the platform's enum string.
                                if (share_media.name().equals("WEIXIN_FAVORITE")){
                                    Toast.makeText(activity,String.valueOf(share_media) + " " + s + "成功",Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(activity,String.valueOf(share_media) + " 分享成功",Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final SHARE_MEDIA share_media, Throwable throwable) {
                        if (throwable!=null){
                            Log.d("throw","throw:"+throwable.getMessage());
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,String.valueOf(share_media) + " 分享失败",Toast.LENGTH_SHORT).show();

                            }
                        });
                    }

                    @Override
                    public void onCancel(final SHARE_MEDIA share_media) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity,String.valueOf(share_media) + " 分享取消",Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                }).share();

    }

}
