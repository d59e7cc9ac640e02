/*
 * Callable that posts saveVideo to the activity's UI thread, for use as a follow-up action.
 */
package g3.videoeditor.activity

internal class SaveVideoResolutionAction(private val activity: MainEditorActivity) : () -> Unit {
    override fun invoke() {
        showSaveVideo()
    }

    private fun showSaveVideo() {
        activity.runOnUiThread {
            activity.saveVideo()
        }
    }
}
