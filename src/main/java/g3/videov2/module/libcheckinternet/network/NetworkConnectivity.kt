/*
 * Each check runs on the single shared network-check thread, one after another. The callback is
 * invoked on that same background thread, so callers must move to the UI thread before touching
 * views.
 */
package g3.videov2.module.libcheckinternet.network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager

/** Tells on a background thread whether the device has a connected network. */
class NetworkConnectivity(private val appExecutors: AppExecutors, private val activity: Activity) {
    fun checkInternetConnection(callback: (isConnect: Boolean) -> Unit) {
        appExecutors.networkIO.execute {
            val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            @Suppress("DEPRECATION")
            callback(manager.activeNetworkInfo?.isConnected == true)
        }
    }
}
