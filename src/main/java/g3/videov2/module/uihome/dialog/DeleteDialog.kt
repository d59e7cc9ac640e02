/*
 * onCreate builds a dialog with no title from home_dialog_delete and gives the window a
 * transparent background, so only the layout's own shape shows. Both buttons close the dialog
 * first.
 */
package g3.videov2.module.uihome.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.widget.TextView
import g3.videov2.module.uihome.R

/** Asks before deleting the selection; Delete runs onConfirm, Cancel only closes. */
class DeleteDialog(activity: Activity, private val onConfirm: () -> Unit) : Dialog(activity) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to come before setContentView, and Android throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.home_dialog_delete)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.homeDialogDeleteBtnCancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.homeDialogDeleteBtnOk).setOnClickListener {
            // Closing before onConfirm means the dialog is already gone when the deletion starts.
            dismiss()
            onConfirm()
        }
    }
}
