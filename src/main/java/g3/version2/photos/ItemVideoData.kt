package g3.version2.photos

import android.util.Size

/** What a video item knows of its file; [durationVideo] is in microseconds, as MediaFormat gives it. */
class ItemVideoData {
    var pathFileVideo: String = ""
    var fpsVideo: Int = 0
    var durationVideo: Int = 0
    var sizeVideo: Size = Size(0, 0)
}
