package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK, which is not served here: an empty ad view that keeps
 * its unit id and never loads an ad.
 */
public class NativeExpressAdView extends FrameLayout {
    private String adUnitId;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
    }

    /**
     * Loads nothing and never throws, whereas the SDK's loadAd throws when the ad size or unit id
     * was not set first.
     */
    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public void destroy() {
    }
}
