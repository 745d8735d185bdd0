/*
 * Checks StrUtil's string helpers against fixed inputs: the MD5 hex digest, phone-number
 * normalising and checking, password length limits and file-extension extraction.
 */
package cn.cydevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrUtilTest {

    @Test
    public void md5HexIsTheKnownDigest() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StrUtil.toMD5Hex("abc"));
        // An empty input must still be hashed to a full 32-digit hex string rather than come back
        // empty.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StrUtil.toMD5Hex(""));
        // A digest with leading zero bytes keeps all 32 digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StrUtil.toMD5Hex("a"));
    }

    @Test
    public void contactNumbersAreNormalisedBeforeTheCheck() {
        // The prefixes +86, 0086 and a bare 86, along with spaces and dashes, all reduce to the
        // same 11 digits.
        assertEquals("13800138000", StrUtil.formatPhoneNumber("+86 138-0013-8000"));
        assertEquals("13800138000", StrUtil.formatPhoneNumber("0086 13800138000"));
        assertEquals("13800138000", StrUtil.formatPhoneNumber("8613800138000"));
        // Parentheses and spaces are stripped too; checkPhoneNum accepts only the normalised form,
        // as the raw dashed number below fails.
        assertTrue(StrUtil.checkPhoneNum(StrUtil.formatPhoneNumber("(138) 0013 8000")));
        assertFalse(StrUtil.checkPhoneNum("138-0013-8000"));
        assertFalse(StrUtil.checkPhoneNum(""));
        // A null number must give false, not an exception.
        assertFalse(StrUtil.checkPhoneNum(null));
    }

    @Test
    public void passwordLengthIsBounded() {
        // Both bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail.
        assertFalse(StrUtil.checkPassword("12345"));
        assertTrue(StrUtil.checkPassword("123456"));
        assertTrue(StrUtil.checkPassword("12345678901234567890"));
        assertFalse(StrUtil.checkPassword("123456789012345678901"));
    }

    @Test
    public void extensionIsTakenFromTheFileNameOnly() {
        // The dot in the folder a.b must not count; the extension is the text after the last dot
        // of the file name.
        assertEquals("mp3", StrUtil.getExtensionName("/sdcard/music/a.b/song.mp3"));
        assertEquals("", StrUtil.getExtensionName("/sdcard/music/a.b/song"));
        // A trailing dot gives an empty extension, not an error.
        assertEquals("", StrUtil.getExtensionName("song."));
    }
}
