/*
 * Hashes UTF-8 text with MD5 into 32 lowercase hex characters, and encodePassword applies the same
 * digest. A missing algorithm or charset is rethrown as IllegalStateException.
 */
package cn.bridaren.shuidi.utils;

import java.security.MessageDigest;

/**
 * 加密工具
 */
public class EncryptUtils {

    public static String toMD5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask stops sign extension, so a byte of -1 prints as "ff" and 10 prints as
                // "0a", always two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 密码只以摘要上传
     */
    public static String encodePassword(String password) {
        return toMD5Hex(password);
    }
}
