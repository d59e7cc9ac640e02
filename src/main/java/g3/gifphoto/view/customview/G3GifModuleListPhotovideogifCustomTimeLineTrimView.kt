package g3.gifphoto.view.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * Trim frame over the thumbnail strip: a start handle left of the chosen range and an end handle
 * right of it. Times are whole seconds; the range is at least one second long.
 */
class G3GifModuleListPhotovideogifCustomTimeLineTrimView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    interface OnSetTimeOfStickerListener {
        fun onChangeStart(seconds: Float)
        fun onChangeEnd(seconds: Float)
    }

    private val density = resources.displayMetrics.density
    private val handleWidth = 16 * density
    private val border = 3 * density
    private val framePaint = Paint().apply { color = Color.rgb(255, 193, 7) }
    private val shadePaint = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    private var duration = 0
    private var timeStart = 0
    private var timeEnd = 0
    // 0: nothing, 1: start handle, 2: end handle.
    private var dragging = 0
    private var grabOffset = 0f
    private var onTrimListener: ((Float, Float) -> Unit)? = null
    private var onSetTimeListener: OnSetTimeOfStickerListener? = null

    fun setDuration(seconds: Int) {
        duration = seconds
        timeStart = 0
        timeEnd = seconds
        invalidate()
    }

    /** Called with (start, end) in seconds when a handle is let go. */
    fun setOnTrimListener(listener: (Float, Float) -> Unit) {
        onTrimListener = listener
    }

    fun setOnSetTimeOfStickerListener(listener: OnSetTimeOfStickerListener) {
        onSetTimeListener = listener
    }

    fun getTimeStart() = timeStart

    fun getTimeEnd() = timeEnd

    private fun xOf(seconds: Int) = handleWidth + (width - 2 * handleWidth) * seconds / duration.coerceAtLeast(1)

    private fun secondsAt(x: Float) =
        ((x - handleWidth) / (width - 2 * handleWidth) * duration).roundToInt().coerceIn(0, duration)

    override fun onDraw(canvas: Canvas) {
        val start = xOf(timeStart)
        val end = xOf(timeEnd)
        val h = height.toFloat()
        canvas.drawRect(handleWidth, 0f, start, h, shadePaint)
        canvas.drawRect(end, 0f, width - handleWidth, h, shadePaint)
        canvas.drawRect(start - handleWidth, 0f, start, h, framePaint)
        canvas.drawRect(end, 0f, end + handleWidth, h, framePaint)
        canvas.drawRect(start, 0f, end, border, framePaint)
        canvas.drawRect(start, h - border, end, h, framePaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (duration < 2) return false
                dragging = if (event.x < (xOf(timeStart) + xOf(timeEnd)) / 2) 1 else 2
                grabOffset = xOf(if (dragging == 1) timeStart else timeEnd) - event.x
            }
            MotionEvent.ACTION_MOVE -> {
                val seconds = secondsAt(event.x + grabOffset)
                if (dragging == 1 && seconds.coerceAtMost(timeEnd - 1) != timeStart) {
                    timeStart = seconds.coerceAtMost(timeEnd - 1)
                    invalidate()
                    onSetTimeListener?.onChangeStart(timeStart.toFloat())
                } else if (dragging == 2 && seconds.coerceAtLeast(timeStart + 1) != timeEnd) {
                    timeEnd = seconds.coerceAtLeast(timeStart + 1)
                    invalidate()
                    onSetTimeListener?.onChangeEnd(timeEnd.toFloat())
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging != 0) onTrimListener?.invoke(timeStart.toFloat(), timeEnd.toFloat())
                dragging = 0
            }
        }
        return true
    }
}
