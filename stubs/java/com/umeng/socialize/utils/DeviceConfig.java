/*
 * Stand-in for the umeng social SDK's DeviceConfig: the application context the SDK was given.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class DeviceConfig {
    public static Context context;
}
