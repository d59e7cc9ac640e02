/*
 * Full-screen alert with a transparent background that shows a title and a message. It closes when
 * its button or the background is tapped. onCreate copies the stored strings into the views only
 * once, so call setTitleDialog and setMessageDialog before the first show.
 */
package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import g3.bip.screenrecordermodule.R

class DialogAlert(mActivity: AppCompatActivity) : Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    private var title = ""
    private var message = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundTrans()
        setContentView(R.layout.layout_error_screen_record)
        listener()
        // The texts are applied only here, so setters called after the dialog was first created do
        // not change what is shown.
        val titleDialog = findViewById<TextView?>(R.id.titleDialog)
        titleDialog?.text = title
        val messageDialog = findViewById<TextView?>(R.id.tvMessageDialog)
        messageDialog?.text = message
    }

    fun setTitleDialog(title: String) {
        this.title = title
    }

    fun setMessageDialog(message: String) {
        this.message = message
    }

    private fun setBackgroundTrans() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setCancelable(true)
    }

    /**
     * The first call creates the dialog, which runs onCreate; later calls show it again with the
     * same texts.
     */
    fun showDialog() {
        show()
    }

    private fun listener() {
        findViewById<TextView>(R.id.btnCancelDialog)?.setOnClickListener { dismiss() }
        findViewById<RelativeLayout>(R.id.rootViewDialog)?.setOnClickListener { dismiss() }
    }
}
