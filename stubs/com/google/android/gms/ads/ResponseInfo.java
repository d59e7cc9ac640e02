// Stand-in for com.google.android.gms.ads.ResponseInfo (Google Mobile Ads SDK, not served here).
package com.google.android.gms.ads;

public class ResponseInfo {
}
