/*
 * Error callback that discards the throwable and just reports load failure.
 */
package g3.videoeditor.database

class SkyErrorHandler(private val onLoadDataFail: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
