/*
 * Stand-in for the youth banner 1.4 library's OnBannerListener.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
