/*
 * Two SeekBars hold the start and end in milliseconds. Each change goes through updateRange, which
 * clamps the pair and copies it into mStartTime, mEndTime and the labels, and releasing a bar
 * seeks the player to that edge. Save cuts the selected length starting at mStartTime, and
 * subclasses narrow the range through getMaxTimeTrimMs.
 */
package g3.videov2.module.toolsvideo.activity

import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

/** Keeps the part of the video between the start and end bars (milliseconds); Save writes it into mPathOut. */
open class TrimmerVideoActivity : BasePlayVideoActivity() {

    companion object {
        const val MIN_TIME_TRIM_MS = 1000L
    }

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null
    var mStartTime = 0L
    var mEndTime = 0L
    /**
     * Set while updateRange writes progress back to the bars; those writes fire onProgressChanged
     * again, and the flag makes that nested call return at once.
     */
    private var isUpdatingRange = false

    /** Longest range the bars may select. */
    open fun getMaxTimeTrimMs(): Long = mDuration

    override fun afterInitPlayer() {
        initDialogRender()
        val seekBarStart = findViewById<SeekBar>(R.id.trimmerSeekBarStart)
        val seekBarEnd = findViewById<SeekBar>(R.id.trimmerSeekBarEnd)
        seekBarStart.max = mDuration.toInt()
        seekBarEnd.max = mDuration.toInt()
        seekBarEnd.progress = minOf(mDuration, getMaxTimeTrimMs()).toInt()
        // The listeners are attached only afterwards, so this direct call is what fills
        // mStartTime, mEndTime and the labels before any touch.
        updateRange(false)
        seekBarStart.setOnSeekBarChangeListener(onRangeChange(true))
        seekBarEnd.setOnSeekBarChangeListener(onRangeChange(false))
    }

    private fun onRangeChange(fromStart: Boolean) = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            updateRange(fromStart)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            // After the end bar is released, playback starts one minimum length before the end but
            // never before the start, so the last part of the cut plays.
            mPlayer?.seekTo(if (fromStart) mStartTime else maxOf(mStartTime, mEndTime - MIN_TIME_TRIM_MS))
        }
    }

    /**
     * The bar the user moved wins: the other one follows so that the range lasts at least
     * MIN_TIME_TRIM_MS (or the whole video when shorter) and at most getMaxTimeTrimMs().
     */
    private fun updateRange(fromStart: Boolean) {
        if (isUpdatingRange) return
        isUpdatingRange = true
        val seekBarStart = findViewById<SeekBar>(R.id.trimmerSeekBarStart)
        val seekBarEnd = findViewById<SeekBar>(R.id.trimmerSeekBarEnd)
        val minLength = minOf(MIN_TIME_TRIM_MS, mDuration)
        // maxOf keeps maxLength at least minLength, so each coerceIn below gets a lower bound that
        // is not above its upper bound; coerceIn throws otherwise.
        val maxLength = maxOf(getMaxTimeTrimMs(), minLength)
        var start = seekBarStart.progress.toLong()
        var end = seekBarEnd.progress.toLong()
        if (fromStart) {
            // Example on a 60000 ms video with a 10000 ms maximum: a start dragged to 59500
            // becomes 59000, and end is pushed into 60000..69000, which settles at 60000.
            start = minOf(start, mDuration - minLength)
            end = end.coerceIn(start + minLength, start + maxLength)
        } else {
            end = maxOf(end, minLength)
            start = start.coerceIn(end - maxLength, end - minLength)
        }
        seekBarStart.progress = start.toInt()
        seekBarEnd.progress = end.toInt()
        mStartTime = start
        mEndTime = end
        findViewById<TextView>(R.id.trimmerTvStart).text = ToolsVideoUtils.formatTime(start)
        findViewById<TextView>(R.id.trimmerTvEnd).text = ToolsVideoUtils.formatTime(end)
        isUpdatingRange = false
    }

    override fun getLayoutChild(): View =
        LayoutInflater.from(this).inflate(R.layout.tools_video_trimmer_children_layout, null, false)

    override fun saveClick() {
        val length = mEndTime - mStartTime
        runFFmpeg("-ss ${ToolsVideoUtils.toSecondsArg(mStartTime)} -i \"$mPathVideo\" -t ${ToolsVideoUtils.toSecondsArg(length)} -y \"$mPathOut\"", length) {
            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(mPathOut)
        }
    }
}
