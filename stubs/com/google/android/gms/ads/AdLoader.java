// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads SDK, not served here).
// The test native ad unit id is answered with a plain test ad; any other id fails with no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final AdListener adListener;
    private final NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;

    private AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        adListener = b.adListener;
        onNativeAdLoaded = b.onNativeAdLoaded;
    }

    public void loadAd(AdRequest adRequest) {
        StandInAdServer.request(adUnitId, StandInAdServer.TEST_NATIVE_ID, () -> {
            if (onNativeAdLoaded != null) {
                onNativeAdLoaded.onNativeAdLoaded(new NativeAd("Test Ad: Native Ad", "This is a test native ad.",
                        "Install", new ColorDrawable(Color.parseColor("#4285F4")), adListener));
            }
            if (adListener != null) adListener.onAdLoaded();
        }, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private NativeAd.OnNativeAdLoadedListener onNativeAdLoaded;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            onNativeAdLoaded = listener;
            return this;
        }

        /**
         * The options are dropped, whereas the real builder applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(com.google.android.gms.ads.formats.NativeAdOptions options) {
            return this;
        }

        public AdLoader build() { return new AdLoader(this); }
    }
}
