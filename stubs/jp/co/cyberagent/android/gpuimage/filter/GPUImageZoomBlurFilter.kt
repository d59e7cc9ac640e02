// Stands in for GPUImage's zoom blur filter (jp.co.cyberagent.android:gpuimage): keeps its blur size.
package jp.co.cyberagent.android.gpuimage.filter

class GPUImageZoomBlurFilter : GPUImageFilter() {
    private var blurSize = 1.0f

    fun setBlurSize(blurSize: Float) {
        this.blurSize = blurSize
    }
}
