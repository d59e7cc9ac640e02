// Stands in for GPUImage's filter base class (jp.co.cyberagent.android:gpuimage).
package jp.co.cyberagent.android.gpuimage.filter

open class GPUImageFilter
