/*
 * Bridges save-video callbacks to the activity. Progress updates go to the render dialog. Done and
 * cancel first restore resolutionWhenDoneOrCancel and then finish up.
 */
package g3.videoeditor.activity

import android.util.Log
import g3.videoeditor.R
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myinterface.SaveVideoListener

class SaveVideoDoneListener(private val activity: MainEditorActivity) : SaveVideoListener {
    override fun onStart() {}
    override fun onFail() {}
    override fun onSendMessage(message: String) {}
    override fun onCropVideo() {}
    override fun onPercent(percent: Float) {
        activity.runOnUiThread {
            // Percent is truncated to an int, so 42.9 shows as 42.
            activity.mDialogRender?.setProgress(percent.toInt())
        }
    }

    override fun onDone(path: String) {
        activity.setResolution(activity.resolutionWhenDoneOrCancel, {
            Log.d(activity.tag, "resolution onDone")
            activity.runOnUiThread {
                // This runs only after setResolution calls back, so saveVideoDone follows the
                // resolution restore.
                activity.saveVideoDone(path)
                activity.dismissDialogRender()
            }
        })
    }

    override fun onCancel() {
        activity.findViewById<CustomViewMain>(R.id.customViewMain).setCancelSaveVideo(false)
        activity.dismissDialogRender()
        // On cancel, the dialog is dismissed before the resolution is restored, with
        // SaveCancelAction as the follow-up.
        activity.setResolution(activity.resolutionWhenDoneOrCancel, SaveCancelAction)
    }
}
