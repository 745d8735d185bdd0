package cn.bridaren.shuidi;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has no native libraries to unpack: Fresco's SoLoader set-up has nothing to do here.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    /**
     * Does nothing, so native library set-up cannot fail on the test JVM.
     */
    @Implementation
    public static void init(Context context, int flags) {
    }

    @Implementation
    public static boolean loadLibrary(String name) {
        // Reports the library as not loaded instead of trying to load it.
        return false;
    }
}
