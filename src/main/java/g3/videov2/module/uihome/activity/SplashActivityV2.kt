/*
 * Shows the splash screen and sizes the logo and mask from the screen dimensions. The Hawk flag
 * FOLDER_CACHE_INTRO picks the path: when it is set the logo animation runs, and otherwise the
 * intro view is shown. After the animation, a rate panel appears unless FOLDER_CACHE_INTRO_RATE is
 * set. The intro, both buttons and the animation's direct branch advance through
 * mOnSplashListener.onNextActivity(true), so nothing happens if the listener is unassigned.
 */
package g3.videov2.module.uihome.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AndroidRuntimeException
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.github.florent37.viewanimator.ViewAnimator
import com.orhanobut.hawk.Hawk

import g3.bip.liblanguage.BaseLanguageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.appinterface.OnSplashListener
import g3.videov2.module.uihome.utils.UiHomeAppUtils
import g3.videov2.module.uihome.view.ManagerIntroStart

class SplashActivityV2 : BaseLanguageActivity() {
    /**
     * These pixel sizes are computed once in onCreate, and heightMarkSplash also sets how far
     * below its resting place the logo starts.
     */
    private var heightMarkSplash = 0
    private var widthMarkSplash = 0
    private var widthIconSplash = 0
    private var heightIconSplashMake = 0


    var mOnSplashListener: OnSplashListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature throws AndroidRuntimeException if it is called after content is
        // added, and catching it here lets the layout still load.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } catch (e: AndroidRuntimeException) {
            e.printStackTrace()
        }
        setContentView(R.layout.ui_home_splash_activity)
        // On a 1080 by 2400 screen, for example, the logo becomes 453 by 1084 pixels and the mask
        // 1080 by 1200.
        widthIconSplash = (UiHomeAppUtils().getScreenWidth(this) * 0.42).toInt()
        heightIconSplashMake = (UiHomeAppUtils().getScreenHeight(this) * 0.452).toInt()
        widthMarkSplash = UiHomeAppUtils().getScreenWidth(this)
        heightMarkSplash = (UiHomeAppUtils().getScreenHeight(this) * 0.5).toInt()
        UiHomeAppUtils().resizeViewByPixel(
            findViewById(R.id.uiHomeLayoutLogo),
            widthIconSplash,
            heightIconSplashMake
        )
        UiHomeAppUtils().resizeViewByPixel(
            findViewById(R.id.rvMarkSplash),
            widthMarkSplash,
            heightMarkSplash
        )
        val checkFirstIntro: Boolean = Hawk.get("FOLDER_CACHE_INTRO", false)
        if (checkFirstIntro) {
            findViewById<View>(R.id.managerIntroStart).visibility = View.GONE
            startAnimationSplash()
        } else {
            findViewById<View>(R.id.managerIntroStart).visibility = View.VISIBLE
        }
        // Listeners are attached on both paths, so the buttons respond whether the intro or the
        // animation is shown.
        listener()
    }

    private fun listener() {
        findViewById<ManagerIntroStart>(R.id.managerIntroStart).setIntroListener(object :
            ManagerIntroStart.IntroListener {
            override fun onNext() {
                // The next activity is requested from the callback passed to showInterstitial, not
                // directly.
                InstanceConnectLibWithAds.showInterstitial {
                    mOnSplashListener?.onNextActivity(true)
                }
            }
        })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnRateNow),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    mOnSplashListener?.onRateNow()
                    // Storing the rate flag keeps the rate panel hidden on later launches that
                    // reach the end of the animation.
                    Hawk.put("FOLDER_CACHE_INTRO_RATE", true)
                    mOnSplashListener?.onNextActivity(true)
                }

            })
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            findViewById(R.id.btnLater),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent) {
                    InstanceConnectLibWithAds.showInterstitial {
                        mOnSplashListener?.onNextActivity(true)
                    }
                }

            })

    }



    private fun startAnimationSplash() {
        ViewAnimator.animate(findViewById<View>(R.id.uiHomeLayoutLogo))
            .translationY(heightMarkSplash.toFloat(), 0f)
            .duration(2000).start()

        // Both delays count from the same moment, so the mask hides at two seconds and the title
        // starts fading at three, ending about six seconds in.
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<View>(R.id.rvMarkSplash).visibility = View.GONE
        }, 2000)
        Handler(Looper.getMainLooper()).postDelayed({
            findViewById<View>(R.id.uiHomeTvTitleApp).visibility = View.VISIBLE
            ViewAnimator.animate(findViewById<View>(R.id.uiHomeTvTitleApp)).fadeIn()
                .duration(3000).onStop {
                    val checkFirstIntro: Boolean = Hawk.get("FOLDER_CACHE_INTRO", false)
                    // The rate panel shows only when the intro flag is set and the user has not
                    // rated yet; otherwise the listener advances right away.
                    if (checkFirstIntro && !Hawk.get("FOLDER_CACHE_INTRO_RATE", false)) {
                        findViewById<View>(R.id.llViewRateSplash).visibility = View.VISIBLE
                    } else {
                        // Splash and next activity
                        mOnSplashListener?.onNextActivity(true)
                    }
                }.start()
        }, 3000)


    }
}
