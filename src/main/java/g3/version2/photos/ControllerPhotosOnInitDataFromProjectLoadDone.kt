/*
 * Runs after a project finishes loading. If the preview resolution differs from the current one,
 * it pauses the preview and applies the new resolution on the UI thread before finishing.
 */
package g3.version2.photos

import g3.version2.effects.ManagerEffects

internal class ControllerPhotosOnInitDataFromProjectLoadDone(
    private val photos: ControllerPhotos,
    private val finished: () -> Unit
) : () -> Unit {
    override fun invoke() {
        val videoPreview = photos.mainEditorActivity.videoPreview
        if (videoPreview != photos.mainEditorActivity.videoResolution) {
            photos.mainEditorActivity.runOnUiThread {
                photos.mainEditorActivity.pausePreview()
                photos.mainEditorActivity.setResolution(videoPreview, {
                    finished()
                    // In both branches, loading may be hidden only after finished() has run.
                    ManagerEffects.allowHideLoading = true
                }, false)
            }
        } else {
            finished()
            ManagerEffects.allowHideLoading = true
        }
    }
}
