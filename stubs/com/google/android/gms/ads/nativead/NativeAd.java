// Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK, not served here).
// Holds the assets of the plain test ad the stand-in AdLoader serves.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;
    private final Image icon;
    private final AdListener adListener;
    private final MediaContent mediaContent = () -> false;
    private boolean destroyed;

    public NativeAd(String headline, String body, String callToAction, Drawable icon, AdListener adListener) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.icon = () -> icon;
        this.adListener = adListener;
    }

    public String getHeadline() { return headline; }
    public String getBody() { return body; }
    public String getCallToAction() { return callToAction; }
    public Image getIcon() { return icon; }
    public String getPrice() { return null; }
    public String getStore() { return null; }
    public Double getStarRating() { return null; }
    public MediaContent getMediaContent() { return mediaContent; }

    public void destroy() { destroyed = true; }

    /** A click on a bound asset view reaches the loader's AdListener, as the service reports clicks. */
    void recordClick() {
        if (!destroyed && adListener != null) adListener.onAdClicked();
    }

    public interface Image {
        Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
