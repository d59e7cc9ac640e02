// Part of the stand-in for the Google Mobile Ads SDK (not served here): the plain ad service.
// Google's published test ad unit ids get a plain test ad; every other id fails with no fill.
// Answers arrive later on the main thread, as a network answer would.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandInAdServer {
    public static final String TEST_NATIVE_ID = "ca-app-pub-3940256099942544/2247696110";
    public static final String TEST_INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712";
    public static final String TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";
    public static final int ERROR_CODE_NO_FILL = 3;

    private StandInAdServer() {}

    /** Runs onFill if adUnitId is the test id of that format, else hands a no-fill error to onNoFill. */
    public static void request(String adUnitId, String testId, Runnable onFill, NoFill onNoFill) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (testId.equals(adUnitId)) {
                onFill.run();
            } else {
                onNoFill.onNoFill(new LoadAdError(ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads", null, null));
            }
        });
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public interface NoFill {
        void onNoFill(LoadAdError error);
    }
}
