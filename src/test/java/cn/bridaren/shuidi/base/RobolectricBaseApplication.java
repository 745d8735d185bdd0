package cn.bridaren.shuidi.base;

import com.facebook.soloader.SoLoader;

/**
 * The app's base Application for Robolectric, which has no native library folder: Fresco's
 * SoLoader is put in test mode before the app starts it.
 */
public class RobolectricBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
