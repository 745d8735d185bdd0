/*
 * Reads the active network from ConnectivityManager. Both checks return false when the service or
 * the active network is absent.
 */
package cn.bridaren.shuidi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class AppNetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return info != null && info.isConnected();
    }

    public static boolean isWifiByType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Tests only the network type and not isConnected, so a Wi-Fi network that is still
        // connecting also gives true.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
