// Stand-in for the host app's advert image view (com.lorvonix.lib.advert.view.image.AdvertisementImageView): shows the picture via ImageLoader.
package com.lorvonix.lib.advert.view.image;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import android.widget.ImageView;

import com.lorvonix.lib.advert.data.Advertisement;
import com.lorvonix.lib.loader.ImageLoader;

import java.util.List;

public class AdvertisementImageView extends ImageView {
    private static final String TAG = "AdvertImageStub";
    private String mainTabPageName;
    private String pageName;
    private Activity lifecycleActivity;
    private boolean manualVisible;

    public AdvertisementImageView(Context context) {
        super(context);
    }

    public AdvertisementImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdvertisementImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void bindLifecycle(Activity activity) {
        lifecycleActivity = activity;
    }

    public void setMainTabPageName(String name) {
        mainTabPageName = name;
    }

    public void bindPage(String page) {
        pageName = page;
    }

    public void setManualVisible(boolean visible) {
        manualVisible = visible;
    }

    /** Shows the first advertisement's picture. */
    public void onAdDataReady(int positionCode, List<Advertisement> list) {
        Log.i(TAG, "onAdDataReady position:" + positionCode + " " + list + " page:" + pageName
                + " tab:" + mainTabPageName + " activity:" + lifecycleActivity + " visible:" + manualVisible);
        if (list != null && !list.isEmpty()) {
            Advertisement ad = list.get(0);
            setContentDescription(ad.getUrl());
            ImageLoader.with(getContext()).load(ad.getPictureUrl()).into(this);
        } else {
            setImageDrawable(null);
        }
    }
}
