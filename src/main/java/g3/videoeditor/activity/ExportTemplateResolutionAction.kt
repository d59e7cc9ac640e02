/*
 * Hides the loading indicator, then on the UI thread sets resolution 720 and saves the video once
 * setResolution runs its callback.
 */
package g3.videoeditor.activity

internal class ExportTemplateResolutionAction(private val activity: MainEditorActivity) : () -> Unit {
    override fun invoke() {
        showResolution()
    }

    private fun showResolution() {
        activity.hideLoading()
        activity.runOnUiThread {
            activity.setResolution(720, {
                // The save is posted back to the UI thread from inside that callback.
                activity.runOnUiThread {
                    activity.saveVideo()
                }
            }, false)
        }
    }
}
