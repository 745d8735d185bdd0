// Stand-in for the umeng update SDK (not served): lets the app's code run; there is no update
// service behind it, so no update is ever offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    /** Asks the update service for a newer version; without the service there is none to offer. */
    public static void forceUpdate(Context context) {
    }

    /** Checks for a newer version in the background; without the service there is none. */
    public static void update(Context context) {
    }
}
