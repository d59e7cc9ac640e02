package g3.videoeditor.activity

/** Splash's billing-ready callback: the splash does not wait on it, so it does nothing. */
object SplashCallback1 : () -> Unit {
    override fun invoke() {
    }
}
