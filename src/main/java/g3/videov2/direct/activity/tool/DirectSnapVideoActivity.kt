/*
 * Snap-from-video screen opened directly: it extends SnapVideoActivity, loads a native ad, and
 * points output at the app's photo gallery folder. Its callback handles both outcomes of saving
 * the snapped frames: on success every image is handed to the media scanner and then, behind an
 * interstitial, all saved paths open together in MainEditorActivity; on failure only a toast
 * appears and the screen stays open.
 */
package g3.videov2.direct.activity.tool

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.Toast
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.toolsvideo.activity.SnapVideoActivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectSnapVideoActivity : SnapVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.baseVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        }
        else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.baseVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // Unlike the video tools, this is a folder path ending in a slash, and no file name is
        // added here.
        mPathOut = ConfigCameraG.fullPathFolderGalleryAppPhoto + "/"

        callBack = object : ISnapVideoInterface {
            override fun onSaveSuccess(listPathImage: ArrayList<String>) {
                // The scan callback is empty, so nothing below waits on or uses the scan result.
                for (item in listPathImage) {
                    ToolsVideoUtils.scanFileMedia(this@DirectSnapVideoActivity, item) { }
                }

                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        // The whole list is passed, so the editor receives every saved image, not
                        // just the first.
                        MainEditorActivity.startActivityMainEditor(this@DirectSnapVideoActivity, listPathImage, "", "")
                        finish()
                    }
                }
            }

            // Failure shows the error text in a long toast; no navigation or finish happens.
            override fun onSaveFailured(error: String) {
                Toast.makeText(this@DirectSnapVideoActivity, "Error: " + error, Toast.LENGTH_LONG).show()
            }
        }
    }
}
