/*
 * Ignores the Throwable and simply runs the no-argument onLoadDataFail callback.
 */
package g3.videoeditor.database

internal class LibraryOverlayFailListener(private val onLoadDataFail: () -> Unit): Function1<Throwable, Unit> {

    override fun invoke(err: Throwable) {
        onLoadDataFail.invoke()
    }
}
