/*
 * Stand-in for the umeng social SDK's platform list (sign-in and share SDKs are not rebuilt here).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QQ, QZONE, WEIXIN, WEIXIN_CIRCLE
}
