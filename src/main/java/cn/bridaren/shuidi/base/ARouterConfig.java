/*
 * Collects the route path strings used with ARouter and offers static helpers that build a route,
 * attach extras and navigate. init must run once with the application before any Router helper,
 * since each one goes through ARouter.getInstance(). Extras go under the fixed keys in
 * CommonConstants (STRING1, INT1, LONG1, BOOL1, OBJECT and so on), so a target activity reads them
 * with those same keys. The image helpers bypass ARouter: they configure the shared ImagePicker
 * singleton, then start a picker or preview activity for result with a request code from
 * CommonConstants.
 */
package cn.bridaren.shuidi.base;

import static cn.bridaren.shuidi.base.CommonConstants.BOOL1;
import static cn.bridaren.shuidi.base.CommonConstants.INT1;
import static cn.bridaren.shuidi.base.CommonConstants.INT2;
import static cn.bridaren.shuidi.base.CommonConstants.LONG1;
import static cn.bridaren.shuidi.base.CommonConstants.OBJECT;
import static cn.bridaren.shuidi.base.CommonConstants.REQUEST_IMAGE_FILE;
import static cn.bridaren.shuidi.base.CommonConstants.REQUEST_IMAGE_PREVIEW;
import static cn.bridaren.shuidi.base.CommonConstants.STRING1;
import static cn.bridaren.shuidi.base.CommonConstants.STRING2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.bridaren.shuidi.entity.Entity;
import cn.bridaren.shuidi.entity.other.TimeLineItem;
import cn.bridaren.shuidi.utils.CommonUtils;
import cn.bridaren.shuidi.widget.imagepicker.ImagePreviewActivity;
import cn.bridaren.shuidi.widget.imagepicker.NetImageGridActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;

public class ARouterConfig {

	// app主控制部分
	public static final String START = "/main/start_activity";                      // 启动activity 若是登陆状态，会再跳转到MAIN,如果没有登录就先跳转到登录页面
	public static final String MAIN = "/main/main_activity";                        // 主控制页，登录成功后的界面

    public static final String ADSPLASH = "/main/splash_ad_activity";               // 开屏广告
	public static final String LOGIN = "/account/login_activtiy";                   // 登录
	public static final String REGISTER = "/account/register_activity";             // 注册
    public static final String BINDPHONE = "/account/bindphone_activity";           // 绑定手机号
    public static final String SETPASSWORD = "/account/set_password_activity";      // 设置密码
    public static final String FORGETPASSWORD = "/account/forget_password";         // 忘记密码

    public static final String VEDIOPLAYER = "/main/player_activity";               // 播放视频

    public static final String WEBVIEW = "/main/webview_activity";                  // webview 统一跳转

    // album
    public static final String MEDIAGROUPDETAIL = "/album/media_detail_activity";   // 成长记录详情
    public static final String MODIFYMEDIAGROUP = "/album/modify_mediagroup_activity";// 修改成长记录
    public static final String MODIFYVOICE = "/album/modify_voice_activity";        // 上传宝宝声音界面
    public static final String VOICEDETAIL = "/album/voice_detail_activity";        // 宝宝声音列表
    public static final String RECORDDETAIL = "/album/record_detail_activity";      // 发育记录详情

    public static final String BABYCENTER = "/album/babycenter_activity";     // 宝宝中心
    public static final String HEIGHTDETAIL = "/album/Height_detail_activity";     // 身高记录详情
    public static final String WEIGHTDETAIL = "/album/weight_detail_activity";      // 体重记录详情
    public static final String ADDWEIHTHEIGHT = "/album/add_wh_activity";           // 数字输入界面
    public static final String MEDIASELECTOR = "/album/mediaselector_activity";   // 图片选择界面
    public static final String NEWMEDIASELECTOR = "/album/new_mediaselector_activity";   // 图片选择界面
    public static final String ADDRECORD = "/album/add_record_activity";           // 选择日期界面

    // worksset
    public static final String SELECTMEDIA = "/worksset/select_media_activity";    // 选择media界面
    public static final String STICKER = "/worksset/sticker_activity";             // 贴纸类型列表页面
    public static final String STICKERDETAIL = "/worksset/sticker_detail_activity"; // 贴纸详情页面
    public static final String STICKEREDIT = "/worksset/sticker_edit_activity";    // 贴纸编辑界面
    public static final String MUSICLIST = "/worksset/music_list_activity";        // 音乐列表界面
    public static final String TAKEPHOTO = "/worksset/take_photo_activity";        // 拍照界面
    public static final String IMAGEOPERA = "/worksset/image_operation_activity";  // 静态图片操作界面
    public static final String ALBUMSTICKERLIST = "/worksset/album_sticker_list_activity";      // 贴纸列表页面
    public static final String ALBUMPLAYER = "/worksset/album_player_activity";
    public static final String ALBUM = "/worksset/album_activity";                     //作品集管理界面
    public static final String ALBUMEDIT = "/worksset/album_edit_activity";
    public static final String ALBUMDETAIL = "/worksset/album_detail_activity";        // 成长组详情页面

    // my
    public static final String MYSETTING = "/my/mysetting_activity";               // 我的设置界面
    public static final String ADDBABY = "/my/addbaby_activity";                   // 添加宝宝
    public static final String ADDFAMILYMEMBER = "/my/addfamilymember_activity";   // 添加家庭成员
    public static final String MYFAMILY = "/my/myfamily_activity";                 // 宝宝家庭成员列表
    public static final String ACCOUNTSETTING = "/my/account_setting_activity";    // 账号设置界面
    public static final String SELECTBG = "/my/selectbackground_activity";         // 选择背景界面
    public static final String STATISTICS = "/my/statistics_activity";             // 统计界面
    public static final String INVITEMEMBER = "/my/invitemember_activity";         // 好友加入邀请界面
    public static final String SEARCHSHUIDI = "/my/searchshuidi_activity";         // 搜索水滴用户界面
    public static final String QUERYRESULT = "/my/queryresult_activity";           // 搜索结果
    public static final String FRIENDINFO = "/my/friendinfo";                      // 关注成员详情
    public static final String CREDITRULE = "/my/credit_rule";                     //成长币规则界面
    /**
     * Listed with the my screens, but its path sits in the discover group.
     */
    public static final String MESSAGE = "/discover/message_activity";              // 消息界面

    // mycollection 我的收藏
    public static final String MYCOLLECTION = "/my/mycollection_activity";         // 我收藏的


	// 传参key为string1   长整型key为long1  Object为object Int为int1 两个String时用string1 string2
	public static void init(BaseApplication application) {
		// Logging and debug mode are switched on only when the installed package is a debug build.
		if (CommonUtils.isApkInDebug(application)) {
			ARouter.openLog();     // 打印日志
			ARouter.openDebug();   // 开启调试模式(如果在InstantRun模式下运行，必须开启调试模式！线上版本需要关闭,否则有安全风险)
		}

		// Runs after openLog and openDebug so those settings apply to this init; every Router
		// helper below needs init to have run first.
		ARouter.init(application);
	}

	/**
	 * Called without a context, so ARouter starts the target from the application context and no
	 * result comes back to any activity.
	 */
	public static void Router(String path) {
		ARouter.getInstance().build(path).navigation();
	}

	/**
	 * Starts the target for result from the given activity, so that activity's onActivityResult
	 * receives requestCode when the target finishes.
	 */
	public static void Router(Activity activity, String path, int requestCode) {
		ARouter.getInstance().build(path).navigation(activity, requestCode);
	}

	/**
	 * Despite their names, key1 and key2 are the values: key1 goes under STRING1 and key2 under
	 * STRING2.
	 */
	public static void Router(String path, String key1, String key2) {
		ARouter.getInstance().build(path)
				.withString(STRING1, key1)
				.withString(STRING2, key2)
				.navigation();
	}
	public static void Router(String path, String value) {
		ARouter.getInstance().build(path)
				.withString(STRING1, value)
				.navigation();
	}
    public static void Router(String path, boolean value) {
        ARouter.getInstance().build(path)
                .withBoolean(BOOL1, value)
                .navigation();
    }
    /**
     * key1 is again a value, stored under STRING1, with the int under INT1.
     */
    public static void Router(String path, String key1, int value) {
        ARouter.getInstance().build(path)
                .withString(STRING1, key1)
                .withInt(INT1, value)
                .navigation();
    }
    /**
     * value2 is a long stored under the INT2 key, so the target must read it as a long, e.g.
     * getLongExtra(INT2, 0).
     */
    public static void Router(String path, String key1, int value1, long value2) {
        ARouter.getInstance().build(path)
                .withString(STRING1, key1)
                .withInt(INT1, value1)
                .withLong(INT2, value2)
                .navigation();
    }
	public static void Router(String path, long value) {
		ARouter.getInstance().build(path)
				.withLong(LONG1, value)
				.navigation();
	}
	/**
	 * The entity is wrapped in its own Bundle under OBJECT and that bundle is put under OBJECT
	 * again, so the target reads it as getIntent().getBundleExtra(OBJECT).getSerializable(OBJECT).
	 * putSerializable accepts it only because Entity is Serializable.
	 */
	public static void Router(String path, Entity value) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(OBJECT, value);
		ARouter.getInstance().build(path)
				.withBundle(OBJECT, bundle)
				.navigation();
	}
    public static void Router(String path, Entity value, boolean value1) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJECT, value);
        ARouter.getInstance().build(path)
                .withBundle(OBJECT, bundle)
                .withBoolean(BOOL1, value1)
                .navigation();
    }
    /**
     * Overload for TimeLineItem, using the same two-level OBJECT bundle as the Entity overloads.
     */
    public static void Router(String path, TimeLineItem value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJECT, value);
        ARouter.getInstance().build(path)
                .withBundle(OBJECT, bundle)
                .navigation();
    }
	/**
	 * The boolean precedes the item here, matching the (String, boolean, Entity) overload below;
	 * the flag goes under BOOL1 beside the nested bundle.
	 */
	public static void Router(String path, boolean value1, TimeLineItem value) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(OBJECT, value);
		ARouter.getInstance().build(path)
				.withBoolean(BOOL1, value1)
				.withBundle(OBJECT, bundle)
				.navigation();
	}
    public static void Router(String path, int value) {
        ARouter.getInstance().build(path)
                .withInt(INT1, value)
                .navigation();
    }
    /**
     * Puts INT1, BOOL1 and the nested OBJECT bundle into one intent.
     */
    public static void Router(String path, int value1, boolean value2, Entity value3) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJECT, value3);
        ARouter.getInstance().build(path)
                .withInt(INT1, value1)
                .withBoolean(BOOL1, value2)
                .withBundle(OBJECT, bundle)
                .navigation();
    }
    public static void Router(String path, boolean value1, Entity value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJECT, value);
        ARouter.getInstance().build(path)
                .withBoolean(BOOL1, value1)
                .withBundle(OBJECT, bundle)
                .navigation();
    }
    /**
     * The long goes under LONG1 alongside the nested OBJECT bundle.
     */
    public static void Router(String path, long value1, Entity value) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(OBJECT, value);
        ARouter.getInstance().build(path)
                .withLong(LONG1, value1)
                .withBundle(OBJECT, bundle)
                .navigation();
    }

    /**
     * For-result variant that also passes key1 under INT1; key1 is a value, not a key.
     */
    public static void Router(Activity activity, String path,int key1, int requestCode) {
        ARouter.getInstance().build(path)
                .withInt(INT1,key1)
                .navigation(activity,requestCode);
    }

    /**
     * Same effect as Router(Activity, String, int); both end in navigation(activity, requestCode).
     */
    public static void RouterForResult(Activity activity, String path, int requestCode) {
        ARouter.getInstance().build(path)
                .navigation(activity,requestCode);
    }
    /**
     * url travels under STRING1, the same key the one-string Router overload uses, so a target can
     * read it the same way in both cases.
     */
    public static void RouterForResult(Activity activity, String path,String url, int requestCode) {
        ARouter.getInstance().build(path)
                .withString(STRING1, url)
                .navigation(activity,requestCode);
    }

    /**
     * Opens the preview screen directly by Intent, starting at position within images, with
     * showDel under BOOL1. The result returns with REQUEST_IMAGE_PREVIEW (3003).
     */
    public static void RouterImagePreview(Activity activity, ArrayList<ImageItem> images,int position,boolean showDel) {
        Intent intentPreview = new Intent(activity, ImagePreviewActivity.class);
        intentPreview.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, images);
        intentPreview.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        intentPreview.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
        intentPreview.putExtra(BOOL1, showDel);
        activity.startActivityForResult(intentPreview, REQUEST_IMAGE_PREVIEW);
    }

    /**
     * Defaults the request code to REQUEST_IMAGE_FILE (3001), the same code the local grid helpers
     * use.
     */
    public static void RouterNetImageGrid(Activity activity,int limit,ArrayList<ImageItem> images){
        RouterNetImageGrid(activity,limit,images,REQUEST_IMAGE_FILE);
    }
    public static void RouterNetImageGrid(Activity activity,int limit,ArrayList<ImageItem> images,int request){
        // ImagePicker is a process-wide singleton, so these settings stay in force for any later
        // picker until another helper sets them again.
        ImagePicker.getInstance().setMultiMode(true);
        ImagePicker.getInstance().setShowCamera(false);
        ImagePicker.getInstance().setSelectLimit(limit);
        Intent intent = new Intent(activity, NetImageGridActivity.class);
        // images is passed as EXTRAS_IMAGES for NetImageGridActivity to show; the picker opens in
        // multi mode with no camera tile and at most limit selections.
        intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
        activity.startActivityForResult(intent, request);
    }
    public static void RouterImageGrid(Activity activity,int limit,ArrayList<ImageItem> images,boolean isMultiMode){
        //打开选择,本次允许最多选择的数量
        ImagePicker.getInstance().setMultiMode(isMultiMode);
        // Unlike the network grid, the camera tile is shown here.
        ImagePicker.getInstance().setShowCamera(true);
        ImagePicker.getInstance().setSelectLimit(limit);
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_IMAGES, images);
        activity.startActivityForResult(intent, REQUEST_IMAGE_FILE);
    }
    /**
     * Passes no EXTRAS_IMAGES, so the grid opens without a caller-supplied image list.
     */
    public static void RouterImageGrid(Activity activity){
        //不显示拍照按钮  单选不需要设置数量
        ImagePicker.getInstance().setMultiMode(false);
        ImagePicker.getInstance().setShowCamera(false);
        //打开选择
        Intent intent = new Intent(activity, ImageGridActivity.class);
        // Returns under REQUEST_IMAGE_FILE like the multi-select variant, so a caller using both
        // cannot tell them apart by request code alone.
        activity.startActivityForResult(intent, REQUEST_IMAGE_FILE);
    }

}
