/*
 * Gives a view a press effect: it scales to 90% on touch down and back to full size on release or
 * cancel. It reports the custom click only when the finger lifts inside the view.
 */
package g3.videov2.module.clickutils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

object LibClickAnimUtils {
    private const val SCALE_PRESSED = 0.9f

    /** Shrinks the view while it is pressed and reports a click when the finger is lifted on it. */
    @SuppressLint("ClickableViewAccessibility")
    fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) {
        view.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(SCALE_PRESSED).scaleY(SCALE_PRESSED).setDuration(80).start()
                MotionEvent.ACTION_UP -> {
                    v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                    // event.x and event.y are relative to the view, so lifting at x = -5 or beyond
                    // the width skips the click.
                    if (event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height) {
                        listener.onCustomClick(v, event)
                    }
                }
                MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
            }
            // Returning true consumes every event, so the view's own click and long-press handling
            // never run through this listener.
            true
        }
    }
}
