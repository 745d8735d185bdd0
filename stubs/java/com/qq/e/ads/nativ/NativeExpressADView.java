/*
 * Stand-in for the GDT ad SDK's ad view (ads are not rebuilt here).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    /**
     * Empty in this stub; the SDK draws the ad and reports onRenderSuccess or onRenderFail to the
     * listener.
     */
    public void render() {
    }

    public void destroy() {
    }
}
