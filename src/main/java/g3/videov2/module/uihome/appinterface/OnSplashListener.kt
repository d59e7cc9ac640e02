/*
 * Two splash callbacks; only onNextActivity carries a value, the isNext flag.
 */
package g3.videov2.module.uihome.appinterface

interface OnSplashListener {
    fun onNextActivity(isNext: Boolean)
    fun onRateNow()
}
