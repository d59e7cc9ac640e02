/*
 * Confirmation popup built on BaseUI whose message text can be replaced by a string resource
 * before it is shown.
 */
package g3.version2.popup

import android.widget.FrameLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

 class PopupConfirmDelete(
    private val mainEditorActivity: MainEditorActivity?,
    private val layoutParent: FrameLayout?, private val idTitle:Int, private val idLayout:Int
) :
    BaseUI(mainEditorActivity,layoutParent, idTitle, idLayout) {

    val tag: String = "PopupStickerDelete"

    /**
     * -1 means no override, and fillData then leaves the layout's message as it is. Set a string
     * resource id here before show() to replace it.
     */
    var idMessage=-1

    var txtMessage: TextView?=null


    override fun show() {
        fillData()
        super.show()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        hide()
    }

    override fun onCreate() {

    }

    override fun fillData() {
        if (idMessage!=-1){
            txtMessage = layout?.findViewById<TextView>(R.id.txtMessage)
            txtMessage?.post {
                txtMessage?.text= mainEditorActivity?.getString(idMessage)
            }
        }
    }
}
