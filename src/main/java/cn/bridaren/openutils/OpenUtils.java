/*
 * Drives login and sharing for Tencent, Sina and WeChat from one static instance. createInstance
 * stores the keys and restores a saved Tencent session from shared preferences. tryShare or
 * tryAddQzoneShare then records the pending share and, for Tencent, may log in before launching
 * the editor activity set by setEditActivityClass. The editor reads the pending fields back and
 * calls startShare, which hands off to a platform helper; failures come back through onShareResult
 * to the editor's ResultCallback. WeChat shares skip the editor and send a request directly.
 */
package cn.bridaren.openutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import cn.cydevex.ui.bitmap.SDBitmap;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that holds app keys, login sessions and the pending share. instance returns null
 * until createInstance is called, and each share call overwrites the state of the one before.
 */
public class OpenUtils {
    /**
     * Set only by createInstance, so instance() returns null before the first call.
     */
    private static OpenUtils instance;

    /**
     * Used for toasts, the preferences file and creating the SDK clients.
     */
    Context appContext;

    private String tencentAppId;
    private String tencentScope;
    
    private String weixinAppId;
    
    /**
     * The link data of a QZone share, passed on by startShare; the editable summary is kept
     * separately in shareTitle.
     */
    String qzoneTitle;
    String qzoneSummary;
    String qzoneUrl;
    
    private String sinaAppKey;
    private String sinaAppSecret;
    private String sinaRedirectUrl;
    /**
     * Restored from preferences at startup and handed to SinaShareHelper on each Sina share.
     */
    private String sinaToken;

    private String appName;
    private String appUrl;
    private String qzoneImageUrl;

    private IWXAPI weixinApi;
    
    /**
     * The pending share, which each tryShare or tryAddQzoneShare overwrites and the editor reads
     * through the package getters.
     */
    private PlatformType platformType;
    private String shareTitle;
    private String shareText;
    private SDBitmap shareImage;
    private Bundle extras;
    
    /**
     * Keeps startShareActivity from opening the editor more than once per share attempt; only the
     * two share entry points reset it.
     */
    private Boolean launched = false;

    private Tencent tencentClient;
    /**
     * When set by login(), login results go to this callback instead of opening the editor; it is
     * cleared after one result.
     */
    private LoginCallback loginCallback;
    /**
     * Editor activity launched by startShareActivity; it must be set before any share that opens
     * the editor.
     */
    private Class<?> activityClass;
    
    /**
     * The editor that called startShare, which receives failures from onShareResult.
     */
    private ResultCallback resultCallback;
    
    /**
     * Launches the editor and hosts the Tencent login UI.
     */
    private Activity activity;
    /**
     * A value of 0 opens the editor with startActivity; any other value uses
     * startActivityForResult with this code.
     */
    private int requestCode;
    
    /**
     * Private, so createInstance is the only way to build the singleton.
     */
    private OpenUtils() {
    }

    public static OpenUtils instance() {
        return instance;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (instance == null) return;
    }

    /**
     * appName and appUrl name the app as the site of a QZone share.
     */
    public static void createInstance(String sinaAppKey, String sinaAppSecret, String sinaRedirectUrl,
                            String tencentAppId, String tencentScope,String weixinAppId,
                            String appName, String appUrl,
                            Context appContext) {
        // Each call replaces any earlier instance, dropping its pending share and callbacks.
        instance = new OpenUtils();

        instance.sinaAppKey = sinaAppKey;
        instance.sinaAppSecret = sinaAppSecret;
        instance.sinaRedirectUrl = sinaRedirectUrl;

        instance.tencentAppId = tencentAppId;
        instance.tencentScope = tencentScope;

        instance.appContext = appContext;

        instance.weixinAppId = weixinAppId;
        
        instance.appName = appName;
        instance.appUrl = appUrl;
        
        // Both sessions are read from the same private preferences file that saveTencentToken
        // writes.
        SharedPreferences sp = appContext.getSharedPreferences("opne_utils", Context.MODE_PRIVATE);
        instance.restoreSinaSession(sp);
        instance.restoreTencentSession(sp);
        
        instance.initWeixin();
    }

    /**
     * Leaves sinaToken null when nothing is saved; read exceptions are swallowed so startup
     * continues.
     */
    private void restoreSinaSession(SharedPreferences sp) {
        try {
            sinaToken = sp.getString("sina_token", null);
            long sinaExpire = sp.getLong("sina_expire", 0);
        } catch (Exception e) {

        }
    }

    /**
     * Always creates the Tencent client, then restores the token and openid only when both are
     * saved.
     */
    private void restoreTencentSession(SharedPreferences sp) {
        try {
            tencentClient = Tencent.createInstance(tencentAppId, appContext);
            String token = sp.getString("tencent_token_1", null);
            String id = sp.getString("tencent_openid_1", null);
            if(token != null && id != null){
	            long expires = sp.getLong("tencent_expire_1", 0);
	
	            long dueDate = expires;
	            // The SDK takes the remaining lifetime in seconds as a string, while the stored
	            // value is an absolute due time in ms; e.g. a due time of 1,000,000 with now at
	            // 400,000 gives "600", and an expired session gives a negative count.
	            String oauth2ExpireTime = String.valueOf((dueDate - System.currentTimeMillis()) / 1000);
	            
	            tencentClient.setAccessToken(token, oauth2ExpireTime);
	            tencentClient.setOpenId(id);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs once at startup; loginWeixin, sendWeixinMessage and shareUrlToWechat all send through
     * this api.
     */
    private void initWeixin(){
    	weixinApi = WXAPIFactory.createWXAPI(appContext, weixinAppId, true);
        weixinApi.registerApp(weixinAppId);
    }
    
    /**
     * With validate false the editor opens without a session check, as QZone shares do. With true,
     * an invalid session starts a fresh login, and its success opens the editor through
     * onLoginSuccess.
     */
    private void tryTencentLogin(boolean validate) {
        if (tencentClient == null) {
            tencentClient = Tencent.createInstance(tencentAppId, appContext);
        }

        if (!validate || tencentClient.isSessionValid()) {
            startShareActivity();
        } else {
            loginTencent();
        }
    }
    
    /**
     * Builds a transaction id from a prefix and the current millisecond; e.g. "img" at 12345 ms
     * gives "img12345", and a null prefix gives "12345".
     */
    private String appendTimestamp(String text) {
        if (text == null)
            return String.valueOf(System.currentTimeMillis());
        else
            return text + System.currentTimeMillis();
    }
    
    private void loginWeixin(){
    	// When WeChat is not installed, reports kResultNoInstallWeixin through onLoginFailure
    	// instead of sending the auth request.
    	if (!weixinApi.isWXAppInstalled()) {
    		onLoginFailure(PlatformType.kPlatformWeiXin, 
    				ResultCode.kResultNoInstallWeixin, null);
    		return;
    	}
    	SendAuth.Req req = new SendAuth.Req();
    	req.scope = "snsapi_userinfo";
    	req.state = "shuidi_weixin_login";
    	weixinApi.sendReq(req);
    }

    /**
     * Logs out any existing client and starts from a fresh one, so a stale or rejected token is
     * not reused.
     */
    private void loginTencent() {
        if (tencentClient != null) {
            tencentClient.logout(appContext);
        }
        tencentClient = Tencent.createInstance(tencentAppId, appContext);

        prepareTencent();

        // Maps cancel, error and completion to onLoginFailure or onLoginSuccess, always under
        // kPlatformTencentWeibo, even when the login came from a QZone share.
        IUiListener listener = new IUiListener() {
            @Override
            public void onCancel() {
                onLoginFailure(PlatformType.kPlatformTencentWeibo, ResultCode.kResultUserCancel, null);
            }
            @Override
            public void onError(UiError error) {
                onLoginFailure(PlatformType.kPlatformTencentWeibo, ResultCode.kResultUnknowError, error.errorMessage);
            }
            @Override
            public void onComplete(Object response) {
                JSONObject json = (JSONObject)response;
                try {
                    // If expires_in is missing the token is not saved, but the login still counts
                    // as a success below.
                    String expire = json.getString("expires_in");
                    saveTencentToken(expire);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                Bundle b = new Bundle();
                b.putString("tencent_token_1", tencentClient.getAccessToken());
                b.putString("tencent_openid_1", tencentClient.getOpenId());
                onLoginSuccess(PlatformType.kPlatformTencentWeibo, b);
            }
        };

        // Uses the activity stored by login, tryShare or tryAddQzoneShare, so one of those must
        // run first.
        tencentClient.login(activity, tencentScope, listener);
    }

    private void prepareTencent(){
    }

    private void saveTencentToken(String expire){
        SharedPreferences sp = appContext.getSharedPreferences("opne_utils", Context.MODE_PRIVATE);
        // Stores an absolute due time: now plus expires_in seconds; e.g. "60" at now 5000 ms gives
        // 65000.
        Long dueDate = (System.currentTimeMillis() + Long.parseLong(expire) * 1000);

        SharedPreferences.Editor ed = sp.edit();
        ed.putString("tencent_token_1", tencentClient.getAccessToken());
        ed.putString("tencent_openid_1", tencentClient.getOpenId());
        ed.putLong("tencent_expire_1", dueDate);
        // commit writes before returning, so the token is stored by the time the login result is
        // reported.
        ed.commit();
    }

    /**
     * In the login() flow the result goes to the callback once; in a share flow there is no
     * callback, so the editor opens instead.
     */
    private void onLoginSuccess(PlatformType type, Bundle bundle) {
        if (loginCallback != null) {
            loginCallback.onLoginResult(type, ResultCode.kResultOk, null, bundle);
            loginCallback = null;
        } else {
            startShareActivity();
        }
    }

    /**
     * Without a callback, any failure other than a user cancel shows a short toast with the
     * message; a cancel is silent.
     */
    private void onLoginFailure(PlatformType type, ResultCode error, String msg) {
        if (loginCallback != null) {
            loginCallback.onLoginResult(type, error, msg, null);
            loginCallback = null;
        } else  if (ResultCode.kResultUserCancel != error) {
        	Toast.makeText(appContext, "登录失败:" + msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void startShareActivity() {
        if (!launched) {
            launched = true;
            Intent intent = new Intent(activity, activityClass);
            if(requestCode != 0){
            	activity.startActivityForResult(intent, requestCode);
            }else{
            	activity.startActivity(intent);
            }
        }
    }


    /**
     * Only kPlatformTencentWeibo and kPlatformWeiXin start a login; other types only store the
     * callback, platform and activity.
     */
    public void login(Activity activity, PlatformType type,
            LoginCallback callback) {
        loginCallback = callback;
        platformType = type;
        this.activity = activity;
        switch(type){
        case kPlatformTencentWeibo:
        	loginTencent();
        	break;
        case kPlatformWeiXin:
        	loginWeixin();
        	break;
        }
    }

    public void tryShare(Activity activity, PlatformType type, 
    		String title, String text, SDBitmap img, Bundle extras){
        this.tryShare(activity, type, title, text, img, extras, 0);
    }

    public void tryShare(Activity activity, PlatformType type, String title, 
            String text, SDBitmap img, Bundle extras, int requestCode) {
    	// Resets the pending share and then dispatches on type: Tencent Weibo logs in if needed
    	// before opening the editor, Sina opens it at once, and the two WeChat scene types send
    	// directly with no editor. kPlatformWeiXin and kPlatformQZoneShare only store the state
    	// here.
    	launched = false;
    	this.requestCode = requestCode;
        // Clearing the callback makes a login during this share open the editor instead of
        // reporting to an earlier login caller.
        loginCallback = null;
        shareTitle = title;
        shareText = text;
        shareImage = img;
        platformType = type;
        this.extras = extras;
        this.activity = activity;

        switch (type) {
        case kPlatformTencentWeibo:
            tryTencentLogin(true);
            break;
        case kPlatformSina:
            startShareActivity();
            break;
        case kPlatformWeixinSession:
        	sendWeixinMessage(title, text, SendMessageToWX.Req.WXSceneSession, img);
        	break;
        case kPlatformWeixinTimeline:
        	sendWeixinMessage(title, text, SendMessageToWX.Req.WXSceneTimeline, img);
        	break;
        }
    }

    public void tryAddQzoneShare(Activity activity, String title, String url,
    		String summary, String imageUrl,
            SDBitmap bitmap, Bundle extras){
    	this.tryAddQzoneShare(activity, title, url, summary, imageUrl, bitmap, extras, 0);
    }
    
    /**
     * The editor opens with the summary for the user to edit; the edited text is shared as the
     * summary of the link.
     */
    public void tryAddQzoneShare(Activity activity, String title, String url,
    		String summary, String imageUrl,
            SDBitmap bitmap, Bundle extras, int requestCode){
        launched = false;
    	this.requestCode = requestCode;
        loginCallback = null;
        qzoneTitle = title;
        qzoneSummary = summary;
        qzoneUrl = url;
        qzoneImageUrl = imageUrl;
        
        // The summary goes into shareTitle so the editor shows it as editable text, while the link
        // fields stay in the qzone fields for startShare.
        this.shareTitle = summary;
        this.shareImage = bitmap;
        this.platformType = PlatformType.kPlatformQZoneShare;
        this.extras = extras;
        this.activity = activity;
        
        // No session check here, so the editor opens even without a valid Tencent session.
        tryTencentLogin(false);
    }
    
    
    /**
     * Closing the editor also drops its callback, so failures reported later by onShareResult
     * reach no one.
     */
    void finishShareEdit(ActivityShareEdit editor) {
        editor.finish();
        resultCallback = null;
    }

    
    /**
     * kNeedReAuth starts a new login for Tencent Weibo and shows a toast for every platform,
     * leaving the callback in place. Any other code goes to the editor once, after which the
     * callback is cleared.
     */
    void onShareResult(ResultCode error, String msg) {
        if (error == ResultCode.kNeedReAuth) {
            switch (platformType) {
            case kPlatformTencentWeibo:
                loginTencent();
                break;
            }
            Toast.makeText(appContext, "认证失败重新登录", Toast.LENGTH_SHORT).show();
        } else if (resultCallback != null) {
            resultCallback.onFailure(error, msg);
            resultCallback = null;
        }
    }


	public void setEditActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}

	/**
	 * Registers the editor for failure reports, then dispatches on the pending platform. For QZone
	 * the edited title becomes the link summary, with appName and appUrl naming the site. The
	 * WeChat types have no branch here.
	 */
	void startShare(String title, String text,ActivityShareEdit e) {
		resultCallback = e;
		switch (platformType) {
		case kPlatformTencentWeibo:
			new QQShareHelper(tencentClient, e).sharePicToTencentWeibo(title, text);
			break;
		case kPlatformQZoneShare:
			new QQShareHelper(tencentClient, e).addShareToQzone(qzoneTitle, qzoneUrl, title, appName, appUrl, qzoneImageUrl);
			break;
		case kPlatformSina:
			new SinaShareHelper(e, sinaAppKey, sinaToken).doShare(title, text);
			break;
		}
	}
	
	/**
	 * Sends a web page link to WeChat apart from the pending share; bitmp supplies the thumbnail
	 * and must not be null.
	 */
	public void shareUrlToWechat(String url, String title, String desc, SDBitmap bitmp, boolean session) {  
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = url;  
		WXMediaMessage msg = new WXMediaMessage(webpage);  
		msg.setThumbImage(bitmp.getBitmap());
		msg.title = title;  
		msg.description = desc;  
  
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		// The same scenes that tryShare passes for session and timeline.
		req.scene = session? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		req.transaction = appendTimestamp(null);
		weixinApi.sendReq(req);
	} 
	
	/**
	 * Non-null text is taken as an image file path and sent as an image message, with img as the
	 * thumbnail (so img must not be null) and title as the description. Null text sends the title
	 * as plain text.
	 */
	private void sendWeixinMessage(String title, String text, int scene, SDBitmap img){
		if(text != null){
			WXMediaMessage msg = new WXMediaMessage();
			msg.setThumbImage(img.getBitmap());
			msg.description = title;
			WXImageObject m = new WXImageObject();
			m.setImagePath(text);
			msg.mediaObject = m;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = scene;
			req.transaction = appendTimestamp("img");
			weixinApi.sendReq(req);
		}else{
			WXTextObject textObject = new WXTextObject();
			textObject.text = title;
			
			WXMediaMessage msg = new WXMediaMessage();
			msg.description = title;
			msg.mediaObject = textObject;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.message = msg;
			req.scene = scene;
			req.transaction = appendTimestamp(null);
			weixinApi.sendReq(req);
		}
	}

	/**
	 * Releases the bitmap and clears the field, so a repeated call does nothing.
	 */
	void recycleImage() {
		if(shareImage != null){
			shareImage.release();
			shareImage = null;
		}
	}

	String getShareTitle() {
		return shareTitle;
	}

	PlatformType getPlatformType() {
		return platformType;
	}

	String getShareText() {
		return shareText;
	}

	/**
	 * Null when no image was given or after recycleImage has run.
	 */
	Bitmap getShareImage() {
		return shareImage == null? null : shareImage.getBitmap();
	}

	Bundle getExtras() {
		return extras;
	}
	
	/**
	 * Gives the editor a heading for the platform; it is null for the WeChat types and when no
	 * platform is set.
	 */
	String getPlatformName(){
		String name = null;
		if(platformType != null){
			switch(platformType){
			case kPlatformWeiXin:
				break;
			case kPlatformQZoneShare:
				name = "分享到QQ空间";
				break;
			case kPlatformSina:
				name = "分享到新浪微博";
				break;
			case kPlatformTencentWeibo:
				name = "分享到腾讯微博";
				break;
			}
		}
		return name;
	}
	
    /**
     * Receives one login result; on a Tencent success the bundle holds the token and openid, and
     * on failure it is null.
     */
    public interface LoginCallback {
        public void onLoginResult(PlatformType platform, ResultCode error, String errMsg, Bundle extras);
    }

    /**
     * kPlatformWeiXin is used only by login; the Session and Timeline types pick the WeChat share
     * scene.
     */
    public enum PlatformType {
        kPlatformWeiXin,
        kPlatformQZoneShare,
        kPlatformSina,
        kPlatformTencentWeibo,
        kPlatformWeixinSession,
        kPlatformWeixinTimeline
    }

    public enum ResultCode {
        kDismissDlg,
        kResultSucGetWeixinTokenAndId,
        kResultGetTokenRequestFailure,
        kResultNoInstallWeixin,
        kResultOk,
        kResultNetError,
        kResultUserCancel,
        kResultUnknowError,
        kResultTimeout,
        kIoError,
        kJsonError,
        kNeedReAuth,
    }
    
    /**
     * Implemented by the editor, which gets share failures through onShareResult.
     */
    interface ResultCallback{
    	public void onFailure(ResultCode error, String errMsg);
    }
}
