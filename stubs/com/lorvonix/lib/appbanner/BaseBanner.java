// Stand-in for the host app's in-app banner (BaseBanner): what to show, for how long, and who hears it finish.
package com.lorvonix.lib.appbanner;

import com.lorvonix.lib.push.PushMessage;

import java.util.List;

public abstract class BaseBanner {
    public static final long DEFAULT_DURATION = 5000L;

    private PushMessage referPush;
    private String onlineSoundUrl;
    private List<String> onlineSoundSegments;
    private OnBannerFinishedListener onBannerFinishedListener;
    private long duration = DEFAULT_DURATION;

    public abstract BannerHolder<? extends BaseBanner> getBannerHolder();

    /** The push this banner shows. */
    public void referPush(PushMessage push) {
        this.referPush = push;
    }

    public PushMessage getReferPush() {
        return referPush;
    }

    public String getOnlineSoundUrl() {
        return onlineSoundUrl;
    }

    public void setOnlineSoundUrl(String onlineSoundUrl) {
        this.onlineSoundUrl = onlineSoundUrl;
    }

    public List<String> getOnlineSoundSegments() {
        return onlineSoundSegments;
    }

    public void setOnlineSoundSegments(List<String> onlineSoundSegments) {
        this.onlineSoundSegments = onlineSoundSegments;
    }

    public OnBannerFinishedListener getOnBannerFinishedListener() {
        return onBannerFinishedListener;
    }

    public void setOnBannerFinishedListener(OnBannerFinishedListener onBannerFinishedListener) {
        this.onBannerFinishedListener = onBannerFinishedListener;
    }

    /** How long the banner shows, in ms. */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
