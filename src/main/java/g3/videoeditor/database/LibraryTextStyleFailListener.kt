/*
 * Logs the Throwable at debug level, then runs the no-argument onLoadDataFail callback.
 */
package g3.videoeditor.database

import android.util.Log

internal class LibraryTextStyleFailListener(private val onLoadDataFail: () -> Unit): Function1<Throwable, Unit> {

    override fun invoke(er: Throwable) {
        Log.d("LOC_VP_S", "data, er=$er")
        onLoadDataFail.invoke()
    }
}
