package g3.videov2.module.uihome.view

import android.os.CountDownTimer
import android.widget.ProgressBar
import g3.moduleadsmanager.AdsManager
import g3.videov2.module.uihome.R

/**
 * Drives the intro's loading view: 100 ticks over maxTime, each adding progress to progressOpenAds.
 * At the end the first run goes on to the intro pages; later starts close the intro.
 */
class OpenAdsCountDownTimer(
    maxTime: Long,
    private val view: ManagerIntroStart,
    private val progress: Long,
    private val isFirstTime: Boolean
) : CountDownTimer(maxTime, maxTime / 100) {

    override fun onTick(millisUntilFinished: Long) {
        view.progressOpenAds += progress.toInt()
        view.findViewById<ProgressBar>(R.id.introProgressLoading).progress = view.progressOpenAds
    }

    override fun onFinish() {
        view.findViewById<ProgressBar>(R.id.introProgressLoading).progress = 100
        if (isFirstTime) {
            view.showIntro(AdsManager.getInstance().isInterstitialLoaded(), false)
        } else {
            view.hideSlide()
        }
    }
}
