/*
 * Trim screen opened directly: it extends TrimmerVideoActivity, adds a native ad sized by the
 * small-device check, and sets a time-stamped gallery output path after the base onCreate. A
 * replacement success listener carries the trimmed file's path through an interstitial to
 * MainEditorActivity, then closes this screen.
 */
package g3.videov2.direct.activity.tool

import android.os.Bundle
import android.widget.LinearLayout
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.toolsvideo.activity.TrimmerVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DirectTrimmerActivity : TrimmerVideoActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (ToolsVideoUtils.isSmallDevice()) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.trimmerLayoutAds), InstanceConnectLibWithAds.native50dp)
        }
        else {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.trimmerLayoutAds), InstanceConnectLibWithAds.nativeSmall)
        }

        // The suffix is the launch time in milliseconds, e.g. Direct_Trimmer_1700000000000.mp4, so
        // repeated trims don't share a name.
        mPathOut = ConfigCameraG.fullPathFolderGalleryApp + "/Direct_Trimmer_" + System.currentTimeMillis() + ".mp4"

        mOnSuccessFFMPEGListener = object : OnSuccessFFMPEGListener {
            override fun onSuccessFFMPEG(pathOut: String) {
                // Navigation is posted to the UI thread because the callback's thread is not
                // guaranteed here.
                runOnUiThread {
                    InstanceConnectLibWithAds.showInterstitial {
                        MainEditorActivity.startActivityMainEditor(this@DirectTrimmerActivity, arrayListOf(pathOut), "", "")
                        finish()
                    }
                }
            }
        }
    }
}
