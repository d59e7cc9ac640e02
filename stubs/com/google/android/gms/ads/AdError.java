// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public class AdError {
    private final int code;

    public AdError(int code, String message, String domain, AdError cause) {
        this.code = code;
    }

    public int getCode() { return code; }
}
