/*
 * Shows a one-time hint over the editor. show checks and sets a Hawk flag for the key, so each
 * hint appears at most once. It also picks the text by key and resets the hint's offset.
 * setViewTransition then moves the hint, after layout, to sit above a given view. The overlay is
 * GONE by default, and any tap on it hides it.
 */
package g3.version2.tutorial

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import g3.videoeditor.R

/** A hint over the editor, shown once per key (remembered in Hawk); a tap closes it. */
class TutorialMainEditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * The hint is the overlay's only child; its 12 dp padding becomes 36 px at density 3.
     */
    private val txtTutorial = TextView(context).apply {
        setBackgroundColor(Color.parseColor("#7777F6"))
        setTextColor(Color.WHITE)
        val padding = (12 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    init {
        // Centred by default, so the translations set later are offsets from the centre.
        addView(txtTutorial, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = View.GONE
        setOnClickListener { visibility = View.GONE }
    }

    fun show(isShow: Boolean, key: String) {
        if (!isShow) {
            visibility = View.GONE
            return
        }
        // The key is marked before the hint shows, so a hint seen once is never shown again, even
        // if it is closed at once.
        if (Hawk.get(key, false)) return
        Hawk.put(key, true)
        // TUTORIAL_TOUCH_TO_TRANSITION gets the transition text; any other key gets the move text.
        txtTutorial.setText(if (key == "TUTORIAL_TOUCH_TO_TRANSITION") R.string.editor_tutorial_transition else R.string.editor_tutorial_move)
        // Offsets left by an earlier placement are cleared.
        txtTutorial.translationX = 0f
        txtTutorial.translationY = 0f
        visibility = View.VISIBLE
    }

    /** Places the hint just above the transition button of [viewItem]. */
    fun setViewTransition(viewTransition: View, viewItem: View) {
        // Posted so that both views have their final positions and sizes.
        post {
            val own = IntArray(2).also { getLocationInWindow(it) }
            val target = IntArray(2).also { viewTransition.getLocationInWindow(it) }
            // Centred on the button, but kept inside this view.
            txtTutorial.translationX = ((target[0] - own[0] + viewTransition.width / 2f) - (txtTutorial.left + txtTutorial.width / 2f))
                .coerceIn(-txtTutorial.left.toFloat(), (width - txtTutorial.right).toFloat())
            // Puts the hint's bottom half the item's height above the button's top. Example: own y
            // 100, button y 500, item height 80, hint top 200 and height 60 give 100. That moves
            // the hint's bottom from 260 to 360, which is 40 px above the button.
            txtTutorial.translationY = (target[1] - own[1] - viewItem.height / 2f) - (txtTutorial.top + txtTutorial.height)
        }
    }
}
