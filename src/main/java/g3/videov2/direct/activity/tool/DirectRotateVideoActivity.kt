/*
 * Rotate-video screen opened directly: it extends RotateVideoActivity and, after the base setup,
 * loads a native ad whose style depends on the device size check, then sets a time-stamped gallery
 * output path. A listener replaces the base one so that a successful rotation leads through an
 * interstitial to MainEditorActivity with the rotated file, and this screen finishes.
 */
package g3.videov2.direct.activity.tool

import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.toolsvideo.activity.RotateVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectRotateVideoActivity : RotateVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.rotateVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        }
        else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.rotateVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // Only the final path is set here, with no temp path; the millisecond suffix gives each
        // launch its own file name.
        mPathOut = ConfigCameraG.fullPathFolderGalleryApp + "/Direct_Rotate_" + System.currentTimeMillis() + ".mp4"

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                // The success callback may not come on the main thread, so the navigation is
                // posted with runOnUiThread first.
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        MainEditorActivity.startActivityMainEditor(this@DirectRotateVideoActivity, arrayListOf(pathOut), "", "")
                        finish()
                    }
                }
            }
        }
    }
}
