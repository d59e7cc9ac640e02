/*
 * setTimeMaxTrim runs before the inherited setup, so getMaxTimeTrimMs already returns the GIF
 * limit when the bars are placed. Save pauses playback and only opens the quality dialog. The
 * dialog calls conVertVideoToGif with the chosen type, which maps it to a frame rate, extracts the
 * frames with ffmpeg and reports the folder through onSuccessSplitPhoto.
 */
package g3.videov2.module.toolsvideo.activity

import g3.videov2.module.toolsvideo.dialog.DialogChoseQualityVideoToGif
import g3.videov2.module.toolsvideo.dialog.DialogChoseQualityVideoToGifListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import java.io.File

/**
 * Trimmer whose range lasts at most maxTimeTrim seconds; Save asks fast or slow and splits the
 * range into numbered JPG frames (img00001.jpg, ...) in a folder of its own for each run.
 */
open class VideoToGifActivity : TrimmerVideoActivity(), DialogChoseQualityVideoToGifListener {

    companion object {
        const val FRAME_RATE_FAST = 5
        const val FRAME_RATE_SLOW = 10

        /**
         * Any type other than TYPE_SLOW gets 5 frames per second and slow gets 10, so a 4000 ms
         * range yields about 20 or 40 frames.
         */
        fun getFrameRate(type: Int): Int =
            if (type == DialogChoseQualityVideoToGif.TYPE_SLOW) FRAME_RATE_SLOW else FRAME_RATE_FAST
    }

    /** Seconds. */
    var maxTimeTrim = 10
    var mDialogChoseQuality: DialogChoseQualityVideoToGif? = null

    open fun setTimeMaxTrim() {
        maxTimeTrim = 10
    }

    override fun getMaxTimeTrimMs(): Long = maxTimeTrim * 1000L

    override fun afterInitPlayer() {
        setTimeMaxTrim()
        super.afterInitPlayer()
        mDialogRender?.setTypeRender(DialogRender.TYPE_GIF)
    }

    override fun saveClick() {
        pausePlayer()
        mDialogChoseQuality = DialogChoseQualityVideoToGif(this)
        mDialogChoseQuality?.setListener(this)
        mDialogChoseQuality?.show()
    }

    override fun conVertVideoToGif(type: Int) {
        mDialogChoseQuality?.dismiss()
        // filesDir is the app's private storage, and the millisecond timestamp names this run's
        // folder.
        val folder = File(filesDir, "VideoToGifFrames/" + System.currentTimeMillis())
        folder.mkdirs()
        val length = mEndTime - mStartTime
        runFFmpeg("-ss ${ToolsVideoUtils.toSecondsArg(mStartTime)} -i \"$mPathVideo\" -t ${ToolsVideoUtils.toSecondsArg(length)}" +
                " -vf fps=${getFrameRate(type)} -q:v 2 -y \"${folder.absolutePath}/img%05d.jpg\"", length) {
            mOnSuccessFFMPEGListener?.onSuccessSplitPhoto(folder.absolutePath)
        }
    }
}
