/*
 * Error callback that drops the throwable and only signals load failure.
 */
package g3.videoeditor.database

class StickerErrorHandler(private val onLoadDataFail: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
