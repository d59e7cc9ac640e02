/*
 * Error callback that drops the throwable and just reports load failure.
 */
package g3.videoeditor.database

class MusicErrorHandler(private val onLoadDataFail: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
