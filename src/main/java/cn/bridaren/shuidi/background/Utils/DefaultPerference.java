/*
 * Opens the per-account preferences file named "user_" plus the account number, and keeps the
 * handle until the current account's number changes.
 */
package cn.bridaren.shuidi.background.Utils;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.bridaren.shuidi.background.ShuiDi;

public class DefaultPerference {
    private static SharedPreferences sPerences;
    private static String sName;

    public static SharedPreferences perference(){
        String name = "user_" + ShuiDi.instance().getAccount().getShuidiNum();
        // Account 1001 gives "user_1001"; after a switch to account 1002 the name differs, so a
        // new handle is fetched.
        if(sPerences == null || !name.equals(sName)){
            sName = name;
            sPerences = ShuiDi.instance().getSharedPreferences(name, Activity.MODE_PRIVATE);
        }
        return sPerences;
    }
}
