/*
 * Render ad listener whose onLoadAds leaves the given layout untouched, so no ad is placed.
 */
package g3.videoeditor.activity

import android.widget.LinearLayout
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener

internal class SaveVideoAdsListener : OnLoadAdsInRenderListener {
    override fun onLoadAds(view: LinearLayout) {
    }
}
