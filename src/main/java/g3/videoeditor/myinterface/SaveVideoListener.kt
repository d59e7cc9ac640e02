package g3.videoeditor.myinterface

/** Progress and outcome of rendering the timeline into a video file. */
interface SaveVideoListener {
    fun onStart()
    fun onFail()
    fun onSendMessage(message: String)
    fun onCropVideo()
    fun onPercent(percent: Float)
    fun onDone(path: String)
    fun onCancel()
}
