/*
 * Reverse-video screen opened directly: it reuses ReverseVideoActivity and, once the base onCreate
 * has run, adds a native ad, sets new output and temp paths, and installs a success listener. When
 * the reversal reports success, the listener switches to the UI thread, asks for an interstitial,
 * and inside that callback opens MainEditorActivity with the single output file and closes this
 * screen.
 */
package g3.videov2.direct.activity.tool

import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.toolsvideo.activity.ReverseVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectReverseVideoActivity : ReverseVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.reverseVideoLayoutAds), InstanceConnectLibWithAds.native50dp)
        }
        else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.reverseVideoLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // Both names end with the current time in milliseconds, e.g.
        // Direct_Reverse_1700000000000.mp4, so each launch gets a new file name; the output goes
        // to the gallery folder and the temp file to the temp folder.
        mPathOut = ConfigCameraG.fullPathFolderGalleryApp + "/Direct_Reverse_" + System.currentTimeMillis() + ".mp4"
        mPathTemp = ConfigCameraG.fullPathFolderTemp + "/Direct_Reverse_" + System.currentTimeMillis() + ".mp4"

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        MainEditorActivity.startActivityMainEditor(this@DirectReverseVideoActivity, arrayListOf(pathOut), "", "")
                        finish()
                    }
                }
            }
        }
    }
}
