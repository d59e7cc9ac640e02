// Stands in for GPUImage (jp.co.cyberagent.android:gpuimage), whose OpenGL renderer cannot run here:
// it returns the image it was given, unfiltered.
package jp.co.cyberagent.android.gpuimage

import android.content.Context
import android.graphics.Bitmap
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

class GPUImage(private val context: Context) {
    private var image: Bitmap? = null
    private var filter: GPUImageFilter? = null

    fun setImage(bitmap: Bitmap) {
        image = bitmap
    }

    fun setFilter(filter: GPUImageFilter?) {
        this.filter = filter
    }

    fun requestRender() {}

    val bitmapWithFilterApplied: Bitmap
        get() = image!!.copy(Bitmap.Config.ARGB_8888, true)
}
