package g3.videov2.module.toolsvideo.dialog

interface DialogChoseQualityVideoToGifListener {
    /** type is DialogChoseQualityVideoToGif.TYPE_FAST or TYPE_SLOW. */
    fun conVertVideoToGif(type: Int)
}
