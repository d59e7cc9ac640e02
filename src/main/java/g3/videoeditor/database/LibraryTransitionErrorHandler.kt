/*
 * Error callback that reports load failure first, then debug-logs the throwable under a fixed tag.
 */
package g3.videoeditor.database

import android.util.Log

class LibraryTransitionErrorHandler(private val onLoadDataFail: () -> Unit): (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
        Log.d("LOC_VP_DATA", "err=$err")
    }
}
