package cn.bridaren.shuidi.base;

import com.alibaba.android.arouter.exception.InitException;
import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.soloader.SoLoader;

/**
 * The app's base Application for Robolectric, which has no native library folder and makes a new
 * Application for every test in the same process: Fresco's SoLoader is put in test mode, and the
 * process-wide ARouter left by the previous test (holding that test's Application) is cleared
 * before the app starts them again.
 */
public class RobolectricBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        // Set before super.onCreate, where the app starts its libraries.
        SoLoader.setInTestMode();
        try {
            // ARouter's destroy only acts in debug mode, so debug is switched on first.
            ARouter.openDebug();
            ARouter.getInstance().destroy();
        } catch (InitException notStartedYet) {
            // first Application of this process
        }
        super.onCreate();
    }
}
