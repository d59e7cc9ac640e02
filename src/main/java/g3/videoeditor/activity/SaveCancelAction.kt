package g3.videoeditor.activity

/** After a cancelled save has restored the preview resolution: the editor's interstitial may show. */
internal object SaveCancelAction : () -> Unit {
    override fun invoke() {
        ShowInterstitialAction()
    }
}
