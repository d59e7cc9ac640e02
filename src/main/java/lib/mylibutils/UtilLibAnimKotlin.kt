/*
 * Gives a view a press animation and its own click rule through one touch listener. The view
 * shrinks to 90% in 80 ms on touch down and springs back on lift or cancel. A click is reported
 * only when the finger lifts inside the view. The Java-named function and the View extension both
 * forward to the same setup.
 */
package lib.mylibutils

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

class UtilLibAnimKotlin {
    companion object {
        /** Shrinks the view while pressed and reports a click when the finger is lifted on it. */
        @SuppressLint("ClickableViewAccessibility")
        fun setOnCustomTouchViewScale(view: View, listener: OnCustomClickListener) {
            view.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).start()
                    MotionEvent.ACTION_UP -> {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                        // Touch coordinates are relative to the view, so this checks that the lift
                        // lands inside 0..width by 0..height; a lift dragged outside only restores
                        // the scale.
                        if (event.x >= 0 && event.y >= 0 && event.x <= v.width && event.y <= v.height) {
                            listener.OnCustomClick(v, event)
                        }
                    }
                    MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
                }
                // Every event is consumed, so the view's own onTouchEvent never runs and an
                // ordinary OnClickListener on it is not called; only the listener sees clicks.
                true
            }
        }

        @JvmName("setOnCustomTouchViewScaleNotOtherOf")
        fun setOnCustomTouchViewScaleNotOther(view: View, listener: OnCustomClickListener) =
            setOnCustomTouchViewScale(view, listener)

        fun View.setOnCustomTouchViewScaleNotOther(listener: OnCustomClickListener) =
            setOnCustomTouchViewScale(this, listener)
    }
}
