/*
 * Draws a rounded track with a thumb one third of its width, moved by a progress value from 0 to 1
 * that setProgress clamps before redrawing.
 */
package g3.videov2.module.uihome.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A short track whose thumb (a third of it) follows the scroll progress of the tool menu, 0..1. */
class EntryProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    /**
     * Always within 0 to 1, because setProgress clamps it.
     */
    private var progress = 0f
    private val paintTrack = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4A3F5E") }
    private val paintThumb = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#C39BD3") }

    fun setProgress(value: Float) {
        // Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0.
        progress = value.coerceIn(0f, 1f)
        invalidate()
    }

    fun getProgress(): Float = progress

    /**
     * A corner radius of half the height gives both shapes round ends.
     */
    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        val thumb = w / 3
        // The thumb moves over the width minus its own size, so it never leaves the track. With
        // width 90 the thumb is 30, and progress 0.5 puts its left edge at 30.
        val left = progress * (w - thumb)
        canvas.drawRoundRect(0f, 0f, w, h, h / 2, h / 2, paintTrack)
        canvas.drawRoundRect(left, 0f, left + thumb, h, h / 2, h / 2, paintThumb)
    }
}
