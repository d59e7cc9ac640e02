/*
 * Error callback that ignores the throwable and only signals load failure.
 */
package g3.videoeditor.database

class PresetErrorHandler(private val onLoadDataFail: () -> Unit) : (Throwable) -> Unit {
    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
