/*
 * Holds two small helpers: a connectivity check that returns false when the service or the active
 * network is missing, and a wrapper that detaches a global layout listener.
 */
package lib.mylibutils

import android.content.Context
import android.net.ConnectivityManager
import android.view.ViewTreeObserver

object UtilLibKotlin {
    @JvmStatic
    fun isConnectedToNetwork(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun removeGlobalOnLayoutListener(observer: ViewTreeObserver, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        observer.removeOnGlobalLayoutListener(listener)
    }
}
