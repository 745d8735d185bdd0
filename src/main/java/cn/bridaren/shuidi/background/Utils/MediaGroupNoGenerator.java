/*
 * Builds a group number from the account number and the current Unix time in whole seconds.
 */
package cn.bridaren.shuidi.background.Utils;

import cn.bridaren.shuidi.background.ShuiDi;

public class MediaGroupNoGenerator {
    public static String generateGroupNo() {
        // Account 1001 at second 5000 gives "1001_5000"; two calls in the same second return the
        // same string.
        return ShuiDi.controller().getAccount().getShuidiNum()
                + "_" + System.currentTimeMillis() / 1000;
    }
}
