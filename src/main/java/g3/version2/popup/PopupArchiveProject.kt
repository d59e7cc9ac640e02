/*
 * A full-screen dialog that the back key and outside taps cannot cancel. It opens at 80 percent,
 * updateProgress moves the bar and its label, setAds puts in one ad view, and showAdsView makes
 * the ad container visible.
 */
package g3.version2.popup

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import g3.videoeditor.R
import mylibsutil.util.UtilDialog

/** Shown after a save: the video's place, the progress of archiving the project, then an ad. */
class PopupArchiveProject(activity: Activity, pathVideo: String) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    init {
        UtilDialog.setBackGroundTras(this)
        setContentView(R.layout.popup_archive_project)
        setCancelable(false)
        findViewById<TextView>(R.id.txtPathArchive).text = pathVideo
        updateProgress(80)
    }

    /**
     * The label shows the number with a percent sign: 80 gives "80%".
     */
    fun updateProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.progressArchive).progress = progress
        findViewById<TextView>(R.id.txtProgressArchive).text = "$progress%"
    }

    fun setAds(view: View) {
        // Clearing first keeps only the latest ad view in the container.
        findViewById<LinearLayout>(R.id.layoutAdsArchive).apply {
            removeAllViews()
            addView(view)
        }
    }

    fun showAdsView() {
        findViewById<LinearLayout>(R.id.layoutAdsArchive).visibility = View.VISIBLE
    }
}
