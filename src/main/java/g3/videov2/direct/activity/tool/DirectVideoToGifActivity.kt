/*
 * Video-to-frames screen opened directly: it extends VideoToGifActivity, caps the trim length
 * through the base hook, and loads a native ad. Its listener reacts to the frame-splitting result
 * by reading every file in the output folder into a sorted path list. What happens next depends on
 * how the screen was started: with no INTENT_VIDEO_PATH_ADD_EDIT extra the frames open in
 * MainEditorActivity behind an interstitial; with one, the list is returned to the caller as the
 * activity result and no interstitial is shown.
 */
package g3.videov2.direct.activity.tool

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.toolsvideo.activity.VideoToGifActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import java.io.File

class DirectVideoToGifActivity : VideoToGifActivity() {
    /**
     * Override of the base hook; it fixes maxTimeTrim at 5 for this screen.
     */
    override fun setTimeMaxTrim() {
        maxTimeTrim = 5
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.trimmerLayoutAds), InstanceConnectLibWithAds.native50dp)
        }
        else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.trimmerLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessSplitPhoto(pathFolderOut: String) {
                runOnUiThread {
                    // File.listFiles returns null when the path is not a readable directory, so
                    // null and empty folders both leave the list empty and nothing further
                    // happens.
                    val listFiles = File(pathFolderOut).listFiles()
                    val listPathPhoto = ArrayList<String>()

                    if (listFiles != null && listFiles.isNotEmpty()) {
                        for (item in listFiles) {
                            listPathPhoto.add(item.absolutePath)
                        }
                    }

                    if (listPathPhoto.isNotEmpty()) {
                        // Sorting is by plain string order of the full paths, e.g. frame_001.png
                        // before frame_002.png, which sets the order the frames are passed on in.
                        listPathPhoto.sort()

                        val pathVideo = intent.getStringExtra("INTENT_VIDEO_PATH_ADD_EDIT")
                        // A missing or empty extra means the screen was not started from an
                        // existing edit, so a new editor session is opened.
                        if (pathVideo == null || pathVideo.isEmpty()) {
                            InstanceConnectLibWithAds.showInterstitial {
                                MainEditorActivity.startActivityMainEditor(this@DirectVideoToGifActivity, listPathPhoto, "", "")
                                finish()
                            }
                        }
                        else {
                            // Opened from an existing edit: hand the frames back to the caller
                            val returnIntent = Intent()
                            setResult(Activity.RESULT_OK, returnIntent)
                            returnIntent.putStringArrayListExtra("KEY_SELECT_TO_VIDEO", listPathPhoto)
                            finish()
                        }
                    }
                }
            }

            // The split-photo callback above is the one this screen handles; this override has no
            // body.
            override fun onSuccessFFMPEG(pathOut: String) {

            }
        }
    }
}
