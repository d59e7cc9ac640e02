/*
 * Shows a fullscreen transparent popup where the user picks one of two GIF conversion modes and
 * then confirms. Tapping the slow or fast button restyles both buttons, shows only the matching
 * description text and records the choice in typeChoose. The confirm button passes that stored
 * value to the listener, which gets nothing until setListener has been called. A tap on the root
 * layout or the back key closes the popup.
 */
package g3.videov2.module.toolsvideo.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

class DialogChoseQualityVideoToGif(val mAct: Activity) : Dialog(mAct, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    companion object{
        const val TYPE_FAST = 0
        const val TYPE_SLOW = 1
    }

    /**
     * Starts as TYPE_FAST, so confirming before tapping either mode button reports 0. This
     * instance keeps the value until the other button is tapped.
     */
    var typeChoose = TYPE_FAST

    init {
        ToolsVideoUtils.setBgDialogTransparent(this)
        setContentView(R.layout.popup_choose_option_video_to_gif)

        // A tap on the root layout dismisses the popup without reporting any choice to the
        // listener.
        findViewById<LinearLayout>(R.id.rootPopup).setOnClickListener {
            dismiss()
        }

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.btnSlow), object : OnCustomClickListener {
            override fun onCustomClick(v: View, event: MotionEvent) {
                changeBgFastSLow(findViewById<TextView>(R.id.btnSlow))
                visibilityText(findViewById<TextView>(R.id.textSlow))
                typeChoose = TYPE_SLOW
            }
        })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.btnFast), object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                changeBgFastSLow(findViewById<TextView>(R.id.btnFast))
                visibilityText(findViewById<TextView>(R.id.textFast))
                typeChoose = TYPE_FAST
            }
        })

        // Confirming does not dismiss the popup here, so closing it after conversion starts is up
        // to the listener. With no listener set, the tap does nothing.
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.nextVideoToGif), object : OnCustomClickListener{
            override fun onCustomClick(v: View, event: MotionEvent) {
                dialogChoseQualityVideoToGifListener?.conVertVideoToGif(typeChoose)
            }
        })
    }

    /**
     * Resets both buttons to the unselected background, text colour and regular font, then styles
     * only the given view as selected. After each call exactly one of the two buttons looks
     * active.
     */
    private fun changeBgFastSLow(view: TextView) {
        val fontRegular = ResourcesCompat.getFont(mAct, R.font.segoe_ui_regular)
        val fontSemibold = ResourcesCompat.getFont(mAct, R.font.segoe_ui_semibold)
        findViewById<TextView>(R.id.btnSlow).setBackgroundResource(R.drawable.bg_un_select_video_to_gif)
        findViewById<TextView>(R.id.btnSlow).setTextColor(Color.parseColor("#8982AB"))
        findViewById<TextView>(R.id.btnFast).setBackgroundResource(R.drawable.bg_un_select_video_to_gif)
        findViewById<TextView>(R.id.btnFast).setTextColor(Color.parseColor("#8982AB"))

        findViewById<TextView>(R.id.btnSlow).setTypeface(fontRegular)
        findViewById<TextView>(R.id.btnFast).setTypeface(fontRegular)

        view.setTypeface(fontSemibold)
        view.setBackgroundResource(R.drawable.bg_select_video_to_gif)
        view.setTextColor(Color.parseColor("#FFFFFF"))
    }

    /**
     * Uses the same reset-then-set order as changeBgFastSLow: both description texts are hidden
     * first, then only v is shown.
     */
    private fun visibilityText(v: View) {
        findViewById<TextView>(R.id.textSlow).visibility = View.GONE
        findViewById<TextView>(R.id.textFast).visibility = View.GONE
        v.visibility = View.VISIBLE
    }

    var dialogChoseQualityVideoToGifListener: DialogChoseQualityVideoToGifListener? = null
    fun setListener(listener: DialogChoseQualityVideoToGifListener) {
        this.dialogChoseQualityVideoToGifListener = listener
    }

    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

}
