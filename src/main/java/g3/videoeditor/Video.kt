package g3.videoeditor

import android.util.Size
import g3.videoeditor.activity.MainEditorActivity

/** Ratio and resolution of the video being edited; [widthHeightVideo] is the size of one frame. */
object Video {
    var videoFormat = VideoFormat.RATIO_1_1
    var resolution = 720
    /** The ratio of the first photo, restored by "Origin". */
    var ratioDefault: VideoFormat? = null
    var widthHeightVideo: Size = videoFormat.sizeFor(resolution)

    /** Returns true only when the ratio really changed. */
    fun changeRatio(mainEditorActivity: MainEditorActivity, videoFormat: VideoFormat): Boolean {
        if (videoFormat == this.videoFormat) return false
        mainEditorActivity.pausePreview()
        this.videoFormat = videoFormat
        widthHeightVideo = videoFormat.sizeFor(resolution)
        return true
    }

    fun changeResolution(resolution: Int) {
        this.resolution = resolution
        widthHeightVideo = videoFormat.sizeFor(resolution)
    }
}
