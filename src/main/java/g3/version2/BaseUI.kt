package g3.version2

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/**
 * A panel of the editor shown inside [layoutParent]: a header (close, title, apply) above the
 * content inflated from [idLayout]. The content exists from construction; [onCreate] runs on the
 * first [show], after the subclass is fully built.
 */
abstract class BaseUI(mainEditorActivity: MainEditorActivity?, layoutParent: FrameLayout?, idTitle: Int, idLayout: Int) {
    var layout: View? = null
    var btnApplyForAll: View? = null
    /** What the apply button does for the caller (e.g. the confirmed delete). */
    var onApplyForAllListener: () -> Unit = {}
    private var isCreated = false

    init {
        if (mainEditorActivity != null) {
            val root = View.inflate(mainEditorActivity, R.layout.layout_base_ui, null)
            root.findViewById<TextView>(R.id.txtTitleBaseUI).setText(idTitle)
            View.inflate(mainEditorActivity, idLayout, root.findViewById(R.id.layoutContentBaseUI))
            root.findViewById<View>(R.id.btnCloseBaseUI).setOnClickListener { hide() }
            btnApplyForAll = root.findViewById(R.id.btnApplyForAll)
            btnApplyForAll?.setOnClickListener { onApplyForAll() }
            root.visibility = View.GONE
            layoutParent?.addView(root, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
            layout = root
        }
    }

    abstract fun fillData()

    abstract fun onCreate()

    open fun show() {
        if (!isCreated) {
            isCreated = true
            onCreate()
        }
        layout?.visibility = View.VISIBLE
        layout?.bringToFront()
    }

    fun hide() {
        layout?.visibility = View.GONE
    }

    open fun onApplyForAll() {
        onApplyForAllListener()
    }
}
