/*
 * Full-screen confirmation dialog with a close button and an apply button. onCreate sizes the root
 * to the screen and wires both buttons to OnCustomClick. OnCustomClick runs the onApply callback
 * only for apply and dismisses the dialog in both cases.
 */
package g3.version2.popup

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.cardview.widget.CardView

import g3.videoeditor.R
import g3.videoeditor.util.AppUtil

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

import mylibsutil.util.UtilDialog

class PopupConfirmApplyForAll(private val activity: Activity, private val onApply:()->Unit) :
    Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen),OnCustomClickListener {

    var btnClose: ImageView? = null
    var btnApply: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UtilDialog.setBackGroundTras(this)
        setContentView(R.layout.popup_confirm_apply_for_all)
        val layoutRoot = findViewById<FrameLayout>(R.id.rootPopup)
        btnClose = findViewById(R.id.btnClose)
        btnApply = findViewById(R.id.btnApply)
        layoutRoot.layoutParams.width = AppUtil.getWidthScreen(activity)
        layoutRoot.layoutParams.height = AppUtil.getHeightScreen(activity)
        // Empty listeners make the root and the card consume taps, so touching anywhere but the
        // two buttons does nothing.
        layoutRoot.setOnClickListener { }
        val cardView = findViewById<CardView>(R.id.layoutRoot)
        cardView.setOnClickListener { }

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnClose!!, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnApply!!, this)
    }

    /**
     * Compares ids with the buttons found in onCreate, so it relies on onCreate having run;
     * onApply is called before dismiss.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        when(v!!.id){
            btnClose!!.id ->{
                dismiss()
            }

            btnApply!!.id ->{
               onApply()
                dismiss()
            }
        }
    }


}
