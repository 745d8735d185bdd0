package cn.cydevex.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * String rules of the app: digests, phone number and password formats, time texts.
 */
public class StrUtil {
    /**
     * String.matches needs the whole string to match: 5 to 15 digits, with no + sign or
     * separators.
     */
    private static final String kPhoneNumReg = "[0-9]{5,15}";
    private static final int kPasswordMinLen = 6;
    private static final int kPasswordMaxLen = 20;

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String toMD5Hex(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // High nibble first, so byte 0x0a gives "0a"; forDigit yields lower-case letters.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /** The form a password is sent and kept in: its MD5 hex. */
    public static String encodePassword(String password) {
        return toMD5Hex(password);
    }

    /** Digits only, 5 to 15 of them (international numbers without the country code). */
    public static boolean checkPhoneNum(String phoneNum) {
        return phoneNum != null && phoneNum.matches(kPhoneNumReg);
    }

    public static boolean checkPassword(String password) {
        // The length is counted in UTF-16 chars, 6 to 20 inclusive; which characters are used is
        // not checked.
        return password != null && password.length() >= kPasswordMinLen && password.length() <= kPasswordMaxLen;
    }

    /** The SIM's own number as formatPhoneNumber gives it, or null when it can't be read. */
    public static String getPhoneNum(Activity activity) {
        try {
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String num = tm == null ? null : tm.getLine1Number();
            return num == null ? null : formatPhoneNumber(num);
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Keeps the digits of a number as contacts and SMS store it ("+86 138-0013-8000" gives
     * "13800138000"): separators go, and a leading China country code 86 (with + or 00) goes.
     */
    public static String formatPhoneNumber(String phoneNum) {
        String digits = phoneNum.replaceAll("[^0-9]", "");
        // The + is checked in the raw text because digits has dropped it; 0086 is checked on the
        // digits.
        if (phoneNum.trim().startsWith("+86") || digits.startsWith("0086")) {
            // Drops 0086 (4 digits) or 86 (2 digits), e.g. "+86 138-0013-8000" keeps 13800138000.
            digits = digits.substring(digits.startsWith("0086") ? 4 : 2);
        } else if (digits.length() == 13 && digits.startsWith("86")) {
            digits = digits.substring(2);
        }
        return digits;
    }

    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    /** The part of a file name or path after its last dot, "" when there is none. */
    public static String getExtensionName(String path) {
        if (path == null) {
            return "";
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, and a trailing dot gives "": both
        // "a.b/c" and "c." give "".
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : "";
    }

    public static String getDateTimeStr(long timeMillis) {
        // SimpleDateFormat is not thread-safe, so a fresh one per call keeps this usable from any
        // thread.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * How long ago time_ms was, in the largest unit it strictly exceeds: "3天前"; under a minute
     * (or a time in the future) counts as 1 minute.
     */
    public static String getTimeIntervalUpToNow(long time_ms) {
        long diff = System.currentTimeMillis() - time_ms;
        // Months count as 30 days and years as 365 days. The tests are strict, so exactly one day
        // reports 24 hours, and 45 days reports 1 month.
        final long kMinute = 60000L, kHour = 60 * kMinute, kDay = 24 * kHour;
        if (diff > 365 * kDay) {
            return diff / (365 * kDay) + "年前";
        } else if (diff > 30 * kDay) {
            return diff / (30 * kDay) + "个月前";
        } else if (diff > 7 * kDay) {
            return diff / (7 * kDay) + "周前";
        } else if (diff > kDay) {
            return diff / kDay + "天前";
        } else if (diff > kHour) {
            return diff / kHour + "小时前";
        }
        // A diff under a minute, or a negative one, gives 0 minutes, which is raised to 1.
        return Math.max(1, diff / kMinute) + "分钟前";
    }
}
