/*
 * Passes a LinearLayout container to the implementer through onLoadAds.
 */
package g3.videov2.module.toolsvideo.appinterface

import android.widget.LinearLayout

interface OnLoadAdsInRenderListener {
    fun onLoadAds(view: LinearLayout)
}
