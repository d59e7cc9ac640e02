/*
 * Runs the post-save countdown on the UI thread. A 2 s timer moves the archive popup's progress
 * from 80 toward 90. It then moves any ad view into the popup and starts a 5 s timer that moves
 * progress from 90 toward 100, then dismisses the popup and finishes the activity. Both timers are
 * stored on the activity, so a repeated call cancels the one already running.
 */
package g3.videoeditor.activity

import android.os.CountDownTimer
import android.view.View
import g3.moduleadsmanager.AdsManager
import g3.videoeditor.R
import android.widget.LinearLayout

internal class SaveSuccessTimerAction(private val activity: MainEditorActivity) : () -> Unit {
    override fun invoke() {
        showSaveSuccess()
    }

    private fun showSaveSuccess() {
        activity.runOnUiThread {
            activity.mTimerSaveSuccess?.cancel()
            activity.mTimerSaveSuccess = object :
                CountDownTimer(2000L, 500L) {
                override fun onTick(millisUntilFinished: Long) {
                    // Progress is the elapsed fraction times 10, plus 80. For example, 1000 ms
                    // left gives 1000/2000*10 = 5, so 85.
                    activity.mPopupArchiveProject?.updateProgress(((2000f - millisUntilFinished) / 2000f * 10).toInt() + 80)
                }

                override fun onFinish() {
                    activity.runOnUiThread {
                        if (activity.findViewById<LinearLayout>(R.id.layoutAds) != null && !AdsManager.getInstance1().isPremium && activity.findViewById<LinearLayout>(R.id.layoutAds).childCount > 0) {
                            // The first ad child is detached from layoutAds before setAds, so the
                            // view never has two parents.
                            val mView: View = activity.findViewById<LinearLayout>(R.id.layoutAds).getChildAt(0)
                            activity.findViewById<LinearLayout>(R.id.layoutAds).removeAllViews()
                            if (activity.mPopupArchiveProject != null) {
                                activity.mPopupArchiveProject?.setAds(mView)
                            }
                            if (activity.mPopupArchiveProject != null) {
                                activity.mPopupArchiveProject?.showAdsView()
                            }
                        }
                        activity.mTimerArchive?.cancel()
                        activity.mTimerArchive =
                            object : CountDownTimer(5000L, 1000L) {
                                override fun onTick(millisUntilFinished: Long) {
                                    // Same scale offset to 90. For example, 3000 ms left gives
                                    // 2000/5000*10 = 4, so 94.
                                    activity.mPopupArchiveProject?.updateProgress(((5000f - millisUntilFinished) / 5000f * 10).toInt() + 90)
                                }

                                override fun onFinish() {
                                    activity.mPopupArchiveProject?.dismiss()
                                    activity.finish()
                                }
                            }
                        activity.mTimerArchive?.start()
                    }
                }
            }
            activity.mTimerSaveSuccess?.start()
        }
    }
}
