package g3.videov2.module.uihome.utils

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Watches the activity's content view: when the visible window is more than 15% shorter than the
 * root, the soft keyboard is taken as shown. Each change is stored for Constants.isVisibleKeyboard()
 * and reported to the listener.
 */
class KeyboardView(activity: Activity, private val listener: SoftKeyboardToggleListener) :
    ViewTreeObserver.OnGlobalLayoutListener {
    private val rootView: View = activity.findViewById(android.R.id.content)
    private var prevVisible: Boolean? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val r = Rect()
        rootView.getWindowVisibleDisplayFrame(r)
        val screenHeight = rootView.rootView.height
        val isVisible = screenHeight - r.height() > screenHeight * 0.15
        if (isVisible != prevVisible) {
            prevVisible = isVisible
            Constants.keyboardVisible = isVisible
            listener.onToggleSoftKeyboard(isVisible)
        }
    }

    interface SoftKeyboardToggleListener {
        fun onToggleSoftKeyboard(isVisible: Boolean)
    }

    companion object {
        fun addKeyboardToggleListener(activity: Activity, listener: SoftKeyboardToggleListener) {
            KeyboardView(activity, listener)
        }
    }
}
