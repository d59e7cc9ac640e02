package g3.videoeditor.customView

import android.content.Context
import android.util.AttributeSet
import android.view.View
import g3.version2.photos.ControllerPhotos

/** The touch layer over the preview: a tap plays the video from the current frame to its end, or pauses it. */
class CustomViewTouch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var controllerPhotos: ControllerPhotos? = null

    init {
        setOnClickListener { togglePreview() }
    }

    fun setControllerPhotos(controllerPhotos: ControllerPhotos?) {
        this.controllerPhotos = controllerPhotos
    }

    private fun togglePreview() {
        val totalFrame = controllerPhotos?.getTotalFrame() ?: return
        if (CustomViewMain.preview) {
            CustomViewMain.preview = false
            return
        }
        if (CustomViewMain.indexFrame >= totalFrame - 1) CustomViewMain.indexFrame = 0
        CustomViewMain.previewEndFrame = totalFrame - 1
        CustomViewMain.preview = true
    }
}
