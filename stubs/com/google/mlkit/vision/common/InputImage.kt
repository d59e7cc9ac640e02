// Stands in for ML Kit's InputImage (com.google.mlkit:face-detection): holds the bitmap to analyse.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(private val bitmap: Bitmap, private val rotationDegrees: Int) {
    companion object {
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage(bitmap, rotationDegrees)
    }
}
