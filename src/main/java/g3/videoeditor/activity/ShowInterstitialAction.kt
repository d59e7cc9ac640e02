/*
 * Stateless singleton callable that asks the ads connector to show an interstitial, passing its
 * time60s setting.
 */
package g3.videoeditor.activity

import g3.moduleconnectlibwithads.InstanceConnectLibWithAds

internal object ShowInterstitialAction : () -> Unit {
    override fun invoke() {
        showInterstitial()
    }

    private fun showInterstitial() {
        InstanceConnectLibWithAds.showInterstitialWithTime(InstanceConnectLibWithAds.time60s)
    }
}
