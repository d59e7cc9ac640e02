/*
 * Shows a fullscreen, non-cancelable progress dialog for a video or GIF render. A Lottie animation
 * and a numeric label follow the percentage passed to setProgress. The back button opens a
 * slide-up confirmation sheet whose OK button reports onBack to the OnRenderListener. showDialog
 * is the entry point: it fills an empty ad container once, then on the UI thread sets the title
 * from typeRender, zeroes progress, closes the sheet and shows the dialog. Progress updates are
 * posted through runOnUiThread, so they can be called from a worker thread.
 */
package g3.videov2.module.toolsvideo.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.github.florent37.viewanimator.ViewAnimator
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnLoadAdsInRenderListener
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DialogRender(private val mAct: Activity) : Dialog(mAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    /**
     * Only checkTitle reads this value, so setTypeRender must be called before showDialog for the
     * title to change. Any value other than TYPE_VIDEO gets the GIF title.
     */
    private var typeRender = TYPE_VIDEO

    companion object{
        const val TYPE_VIDEO = 0
        const val TYPE_GIF = 1
    }

    var mOnRenderListener: OnRenderListener? = null

    fun setTypeRender(type: Int) {
        typeRender = type
    }

    init {
        ToolsVideoUtils.setBgDialogTransparent(this)
        setContentView(R.layout.render_activity_main)

        // The back button does not leave directly. It makes the confirmation sheet visible and
        // slides it from the offset set in hideLayoutSure up to 0 over 200 ms.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.renderLayoutBack), object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                findViewById<View>(R.id.renderDialogSureLayoutRoot).visibility = View.VISIBLE
                ViewAnimator
                        .animate(findViewById<LinearLayout>(R.id.renderDialogSureLayoutDialog))
                        .translationY(0f)
                        .duration(200)
                        .start()
            }
        })

        // OK notifies the listener and closes the sheet, but the dialog stays open, so dismissing
        // it is up to the listener.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.renderDialogSureBtnOk), object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                mOnRenderListener?.onBack()
                hideLayoutSure()
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.renderDialogSureBtnCancel), object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                hideLayoutSure()
            }
        })

        // Puts the views into the zero-progress state right after the layout is inflated.
        resetDialog()

        // Ignores the back key and outside taps, which leaves the back button's confirmation sheet
        // as the way out offered on screen.
        setCancelable(false)
    }

    private fun checkTitle() {
        if (typeRender == TYPE_VIDEO) {
            findViewById<TextView>(R.id.tvTitleRender)?.text = mAct.getString(R.string.render_title)
        } else {
            findViewById<TextView>(R.id.tvTitleRender)?.text = mAct.getString(R.string.render_title_gif)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Hides the sheet and moves it 200 dp down, restoring the start position that the back-button
     * animation slides up from.
     */
    fun hideLayoutSure() {
        findViewById<View>(R.id.renderDialogSureLayoutRoot).visibility = View.GONE
        findViewById<LinearLayout>(R.id.renderDialogSureLayoutDialog).translationY = ToolsVideoUtils.dpToPx(200f, mAct)
    }



    fun setListener(callback: OnRenderListener) {
        mOnRenderListener = callback
    }

    fun setListenerLoadAds(callback: OnLoadAdsInRenderListener) {
        mOnLoadAdsInRenderListener = callback
    }

    fun setProgress(percent: Int) {
        setProgress(percent.toFloat())
    }

    /**
     * Example: 42.5 gives animation progress 0.425, max frame 42 and label "42.5". 12.345678 is
     * cut by %.5s to "12.34". At 0 the label is hidden, but the second branch still runs and
     * writes "0.0" into the hidden label.
     */
    fun setProgress(percent: Float) {
        mAct.runOnUiThread {
            if (percent <= 0) {
                findViewById<TextView>(R.id.renderTvProgress).text = "0"
                findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = 0f
                findViewById<TextView>(R.id.renderTvProgress).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.renderTvProgress).visibility = View.VISIBLE
            }
            if (percent < 100) {
                findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = (percent/100)
                findViewById<LottieAnimationView>(R.id.renderAnimationView).setMaxFrame(percent.toInt())

                val count: String = String.format("%.5s", java.lang.Float.toString(percent))
                findViewById<TextView>(R.id.renderTvProgress).text = count
                findViewById<TextView>(R.id.renderTvState).text = mAct.resources.getText(R.string.render_converting)
            } else {
                findViewById<RelativeLayout>(R.id.renderLayoutBack).visibility = View.INVISIBLE
                findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = (99/100f)
                findViewById<LottieAnimationView>(R.id.renderAnimationView).setMaxFrame(99)

                findViewById<TextView>(R.id.renderTvProgress).text = 99.toString()
                findViewById<TextView>(R.id.renderTvState).text = mAct.resources.getText(R.string.render_converting)
                hideLayoutSure()
            }
        }
    }

    /**
     * setProgress(0f) also zeroes the animation and hides the label. Its own runOnUiThread runs at
     * once here, because this block is already on the UI thread.
     */
    fun resetDialog() {
        mAct.runOnUiThread {
            findViewById<TextView>(R.id.renderTvProgress).text = "0"
            findViewById<LottieAnimationView>(R.id.renderAnimationView).progress = 0f
            setProgress(0f)
        }
    }

    fun showDialog() {
        // Ads are requested only while the container has no children, so a container that already
        // holds a view is not reloaded on later calls.
        if (findViewById<LinearLayout>(R.id.renderLayoutAds).childCount <= 0) {
            InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.renderLayoutAds), InstanceConnectLibWithAds.nativeSmall, 1, false)
        }
        // Restores the back button that setProgress hides once progress reaches 100, so a reused
        // dialog can be cancelled again.
        findViewById<RelativeLayout>(R.id.renderLayoutBack).visibility = View.VISIBLE
        mAct.runOnUiThread {
            checkTitle()
            resetDialog()
            hideLayoutSure()
            this.show()
        }
    }

    var mOnLoadAdsInRenderListener: OnLoadAdsInRenderListener? = null
}
