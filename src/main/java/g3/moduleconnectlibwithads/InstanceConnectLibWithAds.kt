package g3.moduleconnectlibwithads

import android.os.SystemClock
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.gms.ads.formats.NativeAdOptions
import g3.moduleadsmanager.AdsManager
import lib.admob.MyAdMob
import lib.admob.NativeLoaderCache

/** What the app's screens call for ads; the ad modules do the work. */
object InstanceConnectLibWithAds {
    const val nativeSmall = MyAdMob.nativeSmall
    const val native50dp = MyAdMob.native50dp
    const val time60s = 60000L

    private var lastTimeShowInterstitial = 0L

    /**
     * Shows the cached native ad of that size in the layout (a loading placeholder until one has
     * loaded, nothing when isShowLoading is false); adChoicePosition applies to the loads that follow.
     */
    fun loadAdsNative(layout: LinearLayout?, type: Int, adChoicePosition: Int = NativeAdOptions.ADCHOICES_TOP_RIGHT, isShowLoading: Boolean = true): NativeLoaderCache {
        NativeLoaderCache.adChoicePosition = adChoicePosition
        // A container asked again (a reopened dialog) keeps one entry in the cache's list.
        val activity = NativeLoaderCache.activityCurrent
        if (activity != null && layout != null) NativeLoaderCache.removeLayoutAds(activity, layout)
        val layoutEmpty = if (isShowLoading || layout == null) null else FrameLayout(layout.context)
        NativeLoaderCache.displayAds(null, layout, type, null, layoutEmpty)
        return NativeLoaderCache
    }

    /** onDone runs after the interstitial is closed, or at once when none is shown. */
    fun showInterstitial(onDone: () -> Unit) {
        if (AdsManager.getInstance().showInterstitial(NativeLoaderCache.activityCurrent, Runnable { onDone() })) {
            lastTimeShowInterstitial = SystemClock.elapsedRealtime()
        }
    }

    /** Shows an interstitial only if none was shown within the last time ms. */
    fun showInterstitialWithTime(time: Long) {
        if (lastTimeShowInterstitial == 0L || SystemClock.elapsedRealtime() - lastTimeShowInterstitial >= time) {
            showInterstitial {}
        }
    }

    fun showVideo(onRewardDone: () -> Unit) {
        AdsManager.getInstance().showReward(NativeLoaderCache.activityCurrent, Runnable { onRewardDone() })
    }
}
