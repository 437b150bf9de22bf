// Stand-in for the host app's banner-finished listener (OnBannerFinishedListener); gets the holder's view type.
package com.lorvonix.lib.appbanner;

public interface OnBannerFinishedListener {
    void onBannerFinished(String viewType);
}
