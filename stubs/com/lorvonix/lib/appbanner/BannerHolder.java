// Stand-in for the host app's banner view holder (BannerHolder): the banner's layout and how it binds.
package com.lorvonix.lib.appbanner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BannerHolder<T extends BaseBanner> {
    private LayoutInflater layoutInflater;

    public abstract int getLayoutId();

    public abstract void initViews(View view);

    public abstract void initEvent(IBannerView bannerView, Context context);

    public abstract void initData(T banner);

    public abstract String getViewViewType();

    /** The inflater for the layout; without one the foreground activity's is used. */
    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }
}
