/*
 * Stand-in for the umeng social SDK's ShareAction. No platform client is reachable here, so share()
 * reports start and then cancel to the callback.
 */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {

    private SHARE_MEDIA platform;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    /**
     * The link card is ignored in this stub, unlike the SDK, which shares it.
     */
    public ShareAction withMedia(UMWeb web) {
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public void share() {
        SHARE_MEDIA target = platform != null ? platform : (displayList != null && displayList.length > 0 ? displayList[0] : null);
        if (callback != null) {
            callback.onStart(target);
            callback.onCancel(target);
        }
    }

    public void open() {
        share();
    }
}
