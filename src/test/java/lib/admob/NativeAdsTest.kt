/*
 * Tests the native ad cache, its waterfall loading and reload timer, and the interstitial and
 * rewarded callbacks, all running on Robolectric's main looper. NativeLoaderCache,
 * PlayBilling.isPurchased, AdsManager's adsControl and MyAdMob's release flag and ids are global,
 * so reset puts them back before and after every test. The original ids are captured when the test
 * instance is built. Delays are checked by advancing the looper clock. events records each
 * listener callback in order so a test can assert the exact sequence.
 */
package lib.admob

import android.app.Activity
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StandInAdServer
import com.google.android.gms.ads.nativead.NativeAd
import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.R
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import playbilling.PlayBilling
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeAdsTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    /**
     * Captured when the test instance is built, so reset can restore ids that tests overwrite.
     */
    private val listNative = MyAdMob.listIdNative
    private val idInterstitial = MyAdMob.idInterstitial
    private val idRewarded = MyAdMob.idRewarded
    private val events = ArrayList<String>()
    private val listener = object : AdListener() {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdFailedToLoad(loadAdError: LoadAdError) { events += "failed ${loadAdError.code}" }
    }

    /**
     * Running before and after each test means every test starts and ends with default global
     * state.
     */
    @Before
    @After
    fun reset() {
        NativeLoaderCache.destroy()
        NativeLoaderCache.isOverrideTimeWaitForReload = false
        NativeLoaderCache.timeWaitForReload = 60000
        PlayBilling.isPurchased = false
        AdsManager.getInstance().adsControl = null
        MyAdMob.release = false
        MyAdMob.listIdNative = listNative
        MyAdMob.idInterstitial = idInterstitial
        MyAdMob.idRewarded = idRewarded
    }

    /**
     * Builds an IdAdsModel from an id, its reload delay in ms and an optional ECPM tier name.
     */
    private fun ad(id: String, delay: Int, type: String?) = IdAdsModel(id, delay, type)

    @Test
    fun toolContainerShowsTestAdAfterLoad_premiumCollapsesIt() {
        val tool = Robolectric.buildActivity(DirectVideoToGifActivity::class.java).setup().get()
        val box = tool.findViewById<LinearLayout>(g3.videoeditor.R.id.trimmerLayoutAds)
        assertEquals(1, box.childCount)
        // Before the first load, the container holds one child with no ad headline in it.
        assertNull(box.findViewById<TextView>(R.id.ad_headline))

        // The first load waits the reload time (60 s) after the app starts.
        looper.idleFor(Duration.ofSeconds(61))
        assertEquals("Test Ad: Native Ad", box.findViewById<TextView>(R.id.ad_headline).text.toString())
        assertEquals("Install", box.findViewById<TextView>(R.id.ad_call_to_action).text.toString())

        // Once the purchase flag is set, a new tool screen leaves the ad container empty with
        // height 0.
        PlayBilling.isPurchased = true
        val paid = Robolectric.buildActivity(DirectVideoToGifActivity::class.java).setup().get()
        looper.idle()
        val paidBox = paid.findViewById<LinearLayout>(g3.videoeditor.R.id.trimmerLayoutAds)
        assertEquals(0, paidBox.childCount)
        assertEquals(0, paidBox.layoutParams.height)
    }

    @Test
    fun waterfallGoesToNextIdOnNoFill_delayFollowsEcpmType_overrideWins() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MyAdMob.release = true
        AdsManager.getInstance().adsControl = AdsManager.AdsControl().apply {
            // The reload waits per tier are 40000 for high, 45000 for medium and 50000 for all
            // prices.
            adMobID = "app"; timeWaitEcpmHigh = 40000; timeWaitEcpmMedium = 45000; timeWaitEcpmAllPrices = 50000
        }

        NativeLoaderCache.loadWaterfallNativeForCache(activity,
            arrayListOf(ad("no-fill", 5000, "HIGH_ECPM"), ad(StandInAdServer.TEST_NATIVE_ID, 8000, "MEDIUM_ECPM")), 0, listener)
        looper.idle()
        // Only one event is recorded, so a no-fill on an id that is not the last is not reported
        // to the listener.
        assertEquals(listOf("loaded"), events)
        assertNotNull(NativeLoaderCache.nativeAdCache)
        // The reload wait comes from the id that loaded: MEDIUM_ECPM gives 45000.
        assertEquals(45000, NativeLoaderCache.timeWaitForReload)

        // Every id fails: the last id's delay, then the timer reloads the app's own waterfall.
        NativeLoaderCache.nativeAdCache = null
        // Both ids fail, so the listener gets the no-fill error and the wait becomes the last id's
        // 8000 ms.
        NativeLoaderCache.loadWaterfallNativeForCache(activity, arrayListOf(ad("a", 5000, "HIGH_ECPM"), ad("b", 8000, null)), 0, listener)
        looper.idle()
        assertEquals("failed ${StandInAdServer.ERROR_CODE_NO_FILL}", events.last())
        assertEquals(8000, NativeLoaderCache.timeWaitForReload)
        // The timer's reload uses MyAdMob.listIdNative, so replacing it decides what the reload
        // loads.
        MyAdMob.listIdNative = arrayListOf(ad(StandInAdServer.TEST_NATIVE_ID, 1000, null))
        // At 7900 ms nothing has loaded; by 8100 ms the cache is filled, which shows the 8000 ms
        // timer firing.
        looper.idleFor(Duration.ofMillis(7900))
        assertNull(NativeLoaderCache.nativeAdCache)
        looper.idleFor(Duration.ofMillis(200))
        assertNotNull(NativeLoaderCache.nativeAdCache)
        assertEquals(40000, NativeLoaderCache.timeWaitForReload) // no type: the high delay

        NativeLoaderCache.isOverrideTimeWaitForReload = true
        NativeLoaderCache.loadWaterfallNativeForCache(activity, arrayListOf(ad(StandInAdServer.TEST_NATIVE_ID, 1000, "MEDIUM_ECPM")), 0, listener)
        looper.idle()
        // With the override set, the wait is 120000 whatever the tier.
        assertEquals(120000, NativeLoaderCache.timeWaitForReload)
    }

    @Test
    fun withoutActivityNothingLoads() {
        // With no activity, the load fails at once with code 0 and does not reach the SDK.
        NativeLoaderCache.loadWaterfallNativeForCache(null, arrayListOf(ad(StandInAdServer.TEST_NATIVE_ID, 1000, null)), 0, listener)
        assertEquals(listOf("failed 0"), events)

        NativeLoaderCache.init(onAdListenerParam = listener)
        // init with no activity loads nothing, even after 120 s of looper time.
        looper.idleFor(Duration.ofSeconds(120))
        assertEquals(listOf("failed 0"), events)
        assertNull(NativeLoaderCache.nativeAdCache)
    }

    @Test
    fun interstitialAndRewardAlwaysEndInTheirCallback() {
        Robolectric.buildActivity(Activity::class.java).setup()
        looper.idle()
        val ads = AdsManager.getInstance()
        // Starting an activity makes AdsManager preload an interstitial.
        assertTrue(ads.isInterstitialLoaded())

        var done = 0
        // The callback does not run during the call; it runs once after the looper idles, and
        // another interstitial is loaded right away.
        InstanceConnectLibWithAds.showInterstitial { done++ }
        assertEquals(0, done)
        looper.idle()
        assertEquals(1, done)
        assertTrue(ads.isInterstitialLoaded())

        // At most one per interval.
        looper.idleFor(Duration.ofSeconds(30))
        // Only 30 s have passed since the last show, so the 60 s gate shows nothing and the loaded
        // ad stays.
        InstanceConnectLibWithAds.showInterstitialWithTime(InstanceConnectLibWithAds.time60s)
        assertTrue(ads.isInterstitialLoaded())
        looper.idleFor(Duration.ofSeconds(31))
        MyAdMob.idInterstitial = "no-fill"
        // After 61 s the gate lets the ad show, and the reload uses the no-fill id, so no
        // interstitial is loaded afterwards.
        InstanceConnectLibWithAds.showInterstitialWithTime(InstanceConnectLibWithAds.time60s)
        assertFalse(ads.isInterstitialLoaded())
        looper.idle()

        // No ad to show: the flow goes on at once.
        InstanceConnectLibWithAds.showInterstitial { done++ }
        assertEquals(2, done)

        var rewarded = 0
        // The reward callback runs once per call whether or not a rewarded ad loads.
        InstanceConnectLibWithAds.showVideo { rewarded++ }
        looper.idle()
        assertEquals(1, rewarded)
        MyAdMob.idRewarded = "no-fill"
        InstanceConnectLibWithAds.showVideo { rewarded++ }
        looper.idle()
        assertEquals(2, rewarded)
    }

    @Test
    fun aReloadReleasesTheAdItReplaces() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        NativeLoaderCache.loadWaterfallNativeForCache(activity, arrayListOf(ad(StandInAdServer.TEST_NATIVE_ID, 1000, null)), 0, listener)
        looper.idle()
        val first = NativeLoaderCache.nativeAdCache!!
        // A second load replaces the cached ad with a new instance.
        NativeLoaderCache.loadWaterfallNativeForCache(activity, arrayListOf(ad(StandInAdServer.TEST_NATIVE_ID, 1000, null)), 0, listener)
        looper.idle()
        assertNotSame(first, NativeLoaderCache.nativeAdCache)
        // The replaced NativeAd's private destroyed field, read by reflection, must be true.
        assertTrue(NativeAd::class.java.getDeclaredField("destroyed").apply { isAccessible = true }.getBoolean(first))
    }
}
