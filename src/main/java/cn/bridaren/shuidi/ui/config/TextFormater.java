/*
 * Builds the user-facing texts for invitations and sharing. Photo and album share texts use a
 * template from the online config when it supplies one, with its placeholders replaced; otherwise
 * they fall back to fixed sentences. The invite SMS fills in the app name, the baby name twice,
 * the code, the days of validity and the download URL from resources. dynamicFormateTime renders a
 * timestamp relative to the current date.
 */
package cn.bridaren.shuidi.ui.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;

import cn.bridaren.shuidi.R;
import cn.bridaren.shuidi.background.ShuiDi;
import cn.bridaren.shuidi.background.data.media.IMedia;
import cn.bridaren.shuidi.background.data.sticker.my_sticker.ISticker;

import java.util.Calendar;

public class TextFormater {
    /**
     * The lint check is suppressed because the %d values are formatted with the default locale.
     */
    @SuppressLint("DefaultLocale")
    public static String getInviteSms(final int inviteCode,
                                      final int inviteCodeExpireDays, final String babyname,
                                      final Context context) {
        Resources r = context.getResources();
        return String
                .format("我用“%s”给%s创建了云相册，安装应用并输入邀请码[%d](%d日有效)，我们就能一起给%s上传照片啦！下载地址：%s",
                        r.getString(R.string.app_name), babyname, inviteCode,
                        inviteCodeExpireDays, babyname, r
                                .getString(R.string.url_app_download));
    }

    public static String getShareBasicText(final String babyName) {
        String s;
        // A null name selects a generic sentence without reading the online config.
        if (babyName == null) {
            s = "这张照片太棒了！";
        } else {
            String shareText = ShuiDi.controller().getIOnlineConfig()
                    .shareText();
            if (shareText != null) {
                // Every occurrence of /babyName in the template is replaced by the name.
                s = shareText.replace("/babyName", babyName);
            } else {
                s = babyName + "的这张照片太棒了！";
            }
        }
        return s;
    }

    public static String getStickerShareText() {
        return "这张大头贴太棒了";
    }

    public static String getShareAlbumText(final String albumTitle,
                                           final String url) {
        String shareText = ShuiDi.controller().getIOnlineConfig()
                .shareAlbumText();
        if (shareText != null) {
            // String.replace rejects null replacement text, so a null title or url throws here
            // when a template is present.
            shareText = shareText.replace("/albumTitle", albumTitle).replace(
                    "/url", url);
        } else {
            shareText = "我做了一个有声影集：" + albumTitle
                    + "，快来看看吧! " + url;
        }
        return shareText;
    }

    public static String getShareAlbumText(final String albumTitle) {
        String shareText = ShuiDi.controller().getIOnlineConfig()
                .shareAlbumText();
        if (shareText != null) {
            // Same template as the two-argument form, with /url replaced by nothing so the text
            // carries no link.
            shareText = shareText.replace("/albumTitle", albumTitle).replace(
                    "/url", "");
        } else {
            shareText = "我做了一个有声影集：" + albumTitle + "，快来看看吧!";
        }
        return shareText;
    }

    public static String shareQzoneMediaTitle(final IMedia media) {
        return "水滴宝宝成长记";
    }

    public static String shareQzoneStickTitle(final ISticker stick) {
        return "水滴宝宝大头贴";
    }

    public static String dynamicFormateTime(final long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Reloads the calendar with the current time to compare against the fields read above.
        calendar = Calendar.getInstance();
        String s;
        // Month is made 1-based and minutes are padded to two digits, so 9:05 is not shown as 9:5.
        if (calendar.get(Calendar.YEAR) != year) {
            s = String.format("%d年%d月%d日 %d:%02d", year, month + 1, day, hour,
                    minute);
        } else if (calendar.get(Calendar.MONTH) > month) {
            s = String.format("%d月%d日 %d:%02d", month + 1, day, hour, minute);
        } else {
            // Absolute gap in day of month: today the 10th and a time on the 8th gives 2, shown
            // with the day-before-yesterday prefix, while a gap of 3 or more shows the full date.
            // Being absolute, it treats a later day the same way.
            int dayCha = Math.abs(calendar.get(Calendar.DAY_OF_MONTH) - day);
            if (dayCha > 2) {
                s = String.format("%d月%d日 %d:%02d", month + 1, day, hour, minute);
            } else if (dayCha == 2) {
                s = String.format("前天 %d:%02d", hour, minute);
            } else if (dayCha == 1) {
                s = String.format("昨天 %d:%02d", hour, minute);
            } else {
                s = String.format("今天 %d:%02d", hour, minute);
            }
        }
        return s;
    }
}
