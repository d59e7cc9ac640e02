/*
 * Error callback that discards the throwable and only signals load failure.
 */
package g3.videoeditor.database

class ListExposureErrorHandler(private val onLoadDataFail: () -> Unit): (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
