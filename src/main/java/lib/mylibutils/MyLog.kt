/*
 * Forwards the tag and message unchanged to Android's Log at debug or error level.
 */
package lib.mylibutils

import android.util.Log

object MyLog {
    @JvmStatic
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
