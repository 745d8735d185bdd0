/*
 * Caches the preferences file for the account current at first use, under the same "user_" plus
 * account number name that DefaultPerference uses; unlike that class, it keeps the handle across
 * account changes until release clears it.
 */
package cn.bridaren.shuidi.background.Utils;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.bridaren.shuidi.background.ShuiDi;

public class UserPerferences {
    private static SharedPreferences sPerences;

    public static SharedPreferences perference() {
        if (sPerences == null) {
            sPerences = ShuiDi.instance().getSharedPreferences("user_" + ShuiDi
                    .instance().getAccount().getShuidiNum(), Activity.MODE_PRIVATE);
        }
        return sPerences;
    }

    public static void release() {
        sPerences = null;
    }
}
