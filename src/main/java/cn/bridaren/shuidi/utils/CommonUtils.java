/*
 * Static Android helpers for the keyboard, window flags, IDs, app info, background choices, video
 * capture, shortcuts and measuring views. Two methods keep static state: exitApp stores the time
 * of the last back press for its two-second double-press rule, and createID stores the last ID it
 * issued so IDs keep increasing. getBgById searches a list that getBgList builds fresh on each
 * call.
 */
package cn.bridaren.shuidi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.bridaren.shuidi.base.CommonConstants;
import cn.bridaren.shuidi.entity.SkinBo;
import cn.cydevex.util.image.Util;
import cn.bridaren.shuidi.entity.other.MessageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtils {

    /**
     * 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, computed in long.
     */
    private static final long SEVEN_DAYS = 7L * 24 * 60 * 60 * 1000;
    private static long lastBackPressed;
    /**
     * Last value issued by createID; reads and writes happen only inside that synchronized method.
     */
    private static long lastID;

    public static void hideInputMethod(Activity activity) {
        View view = activity.getCurrentFocus();
        // Nothing happens when no view has focus, because hiding the keyboard needs a focused
        // view's window token.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    public static boolean isPhone(String phone) {
        // Pattern.matches needs the whole string to match, so "12345678901" passes while a
        // 10-digit or 12-digit string fails.
        return phone != null && Pattern.matches("^1\\d{10}$", phone);
    }

    /**
     * 窗口背景透明度 (弹出窗口时变暗)
     */
    public static void setBgAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the alpha of the whole window: 1.0 is opaque and lower values let what lies behind
        // show through.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 按最长边不超过 maxSize 缩小读入图片 (按 EXIF 转正)
     */
    public static Bitmap loadImage(String path, int maxSize) {
        return Util.loadImage(path, maxSize);
    }

    /**
     * 本地文件的标识：路径与大小的摘要
     */
    public static String genLocalID(String path, long size) {
        // The same path and size always give the same ID. A change in size, as after the file is
        // rewritten, gives a new one.
        return EncryptUtils.toMD5Hex(path + "_" + size);
    }

    /**
     * 本地生成的记录id：按时间递增，不重复
     */
    public static synchronized long createID() {
        long id = System.currentTimeMillis();
        // Two calls in the same millisecond, say at 1000, yield 1000 and then 1001, and a third at
        // 1001 yields 1002. IDs can run ahead of the clock in bursts but always increase within
        // the process.
        if (id <= lastID) {
            id = lastID + 1;
        }
        lastID = id;
        return id;
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            // Any lookup failure yields 0 here and an empty name below rather than an exception.
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isApkInDebug(Context context) {
        try {
            // FLAG_DEBUGGABLE is set in the application info of debuggable builds.
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 两秒内再按一次返回才退出：关闭页面并通知主页退出 (2003)
     */
    public static void exitApp(Activity activity) {
        long now = System.currentTimeMillis();
        // The first press, or any press more than 2000 ms after the last recorded one, only stores
        // the time and shows a toast. A second press within 2000 ms posts REQUEST_EXIT on the
        // default EventBus and finishes the activity.
        if (now - lastBackPressed > 2000) {
            lastBackPressed = now;
            Toast.makeText(activity, "再按一次退出", Toast.LENGTH_SHORT).show();
        } else {
            EventBus.getDefault().post(new MessageEvent(CommonConstants.REQUEST_EXIT));
            activity.finish();
        }
    }

    /**
     * 可选的背景：id 1 到 8
     */
    public static List<SkinBo> getBgList() {
        List<SkinBo> list = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            // IDs 1 to 8, each named by its own ID as a string, with the two numeric fields set to
            // 0.
            list.add(new SkinBo(i, String.valueOf(i), 0, 0));
        }
        return list;
    }

    public static SkinBo getBgById(int id) {
        for (SkinBo skin : getBgList()) {
            if (skin.getId() == id) {
                return skin;
            }
        }
        // Any ID outside 1 to 8 gives null.
        return null;
    }

    /**
     * 每行 columns 张图时每张的宽度
     */
    public static int getImageItemWidth(Context context, int columns) {
        // Expects columns of at least 1. Example: width 1080 at density 3 with 3 columns gives a 2
        // dp gap of 6 px, spacing 12 and (1080 − 12) / 3 = 356.
        int width = PixelUtil.getWindowWidth(context);
        int spacing = PixelUtil.dp2px(context, 2) * (columns - 1);
        return (width - spacing) / columns;
    }

    /**
     * 拍摄视频，存到 path
     */
    public static void openCameraToTake(String path, Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        // A value of 1 asks the camera app for high quality, and 0 would mean low.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * 在桌面添加快捷方式
     */
    public static void addShortcut(Context context, int iconRes, Class<?> cls, String name) {
        Intent launch = new Intent(context, cls);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        // Legacy launcher broadcast. The "duplicate" extra set to false asks the launcher not to
        // add a second copy.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes));
        context.sendBroadcast(shortcut);
    }

    /**
     * 两个时间相隔是否超过七天
     */
    public static boolean timeBetween7Date(long start, long end) {
        // abs makes the order of the two times irrelevant. A gap of exactly seven days returns
        // false.
        return Math.abs(end - start) > SEVEN_DAYS;
    }

    /**
     * 未加入布局的 View 先量出大小
     */
    public static void measureView(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            // A view that has not been attached has no params, so the width defaults to
            // match_parent and the height to wrap_content.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is UNSPECIFIED with size 0, so an exact pixel width becomes EXACTLY
        // that width and match_parent or wrap_content leaves the width unconstrained.
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        // A positive height is forced exactly. Otherwise the view reports its natural height,
        // which can then be read with getMeasuredHeight.
        int heightSpec = p.height > 0 ? View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }
}
