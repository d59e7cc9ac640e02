/*
 * Tracks activity lifecycles so the native-ad cache always knows the activity in front. The first
 * activity created starts the cache and an interstitial load. Each created or resumed activity
 * becomes current, and a pause of the current one marks the cache paused. Destroying the last
 * living activity tears the cache down, with a counter of living activities deciding which
 * activity is first and which is last.
 */
package g3.videoeditor

import android.app.Activity
import android.app.Application
import android.os.Bundle
import g3.moduleadsmanager.AdsManager
import lib.admob.NativeLoaderCache

/** Keeps the ad cache on the activity in front: started with the first activity, ended with the last. */
open class MyApplication : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * Number of activities created and not yet destroyed.
     */
    private var countActivity = 0

    override fun onCreate() {
        super.onCreate()
        // Registering itself routes every activity's lifecycle to the callbacks below.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Post-increment: the check sees the old count, so only the first activity (0 to 1) starts
        // the cache.
        if (countActivity++ == 0) {
            NativeLoaderCache.init()
            NativeLoaderCache.init(onAdListenerParam = null)
            AdsManager.getInstance().loadInterstitial(activity)
        }
        NativeLoaderCache.activityCurrent = activity
        NativeLoaderCache.isPauseActivity = false
    }

    override fun onActivityResumed(activity: Activity) {
        NativeLoaderCache.activityCurrent = activity
        NativeLoaderCache.isPauseActivity = false
        // On resume the cache shows its ads in the activity now in front.
        NativeLoaderCache.displayAll()
    }

    override fun onActivityPaused(activity: Activity) {
        // Only the current activity's pause counts; an older activity pausing after a newer one
        // became current leaves the flag unchanged.
        if (activity == NativeLoaderCache.activityCurrent) NativeLoaderCache.isPauseActivity = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        NativeLoaderCache.activityDestroy(activity)
        // Pre-decrement: the cache is destroyed only when the last living activity goes.
        if (--countActivity == 0) NativeLoaderCache.destroy()
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
