/*
 * Error callback that ignores the throwable and only reports load failure.
 */
package g3.videoeditor.database

class LibraryExposureErrorHandler(private val onLoadDataFail: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
