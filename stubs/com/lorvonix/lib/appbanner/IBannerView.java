// Stand-in for the host app's shown-banner handle (IBannerView).
package com.lorvonix.lib.appbanner;

public interface IBannerView {
    void hide();
}
