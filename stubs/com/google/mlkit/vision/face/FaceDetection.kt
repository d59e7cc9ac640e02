// Stands in for ML Kit face detection (com.google.mlkit:face-detection), which has no detector that
// runs here: the detector reports that no face was found, through the success listener, unless a test
// sets the faces it reports.
package com.google.mlkit.vision.face

import android.graphics.PointF
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage

object FaceDetection {
    /** What every detector reports; only test code sets it. */
    var faces: List<Face> = emptyList()

    fun getClient(options: FaceDetectorOptions) = FaceDetector(options)
}

class FaceDetector(private val options: FaceDetectorOptions) {
    fun process(image: InputImage): Task<List<Face>> = Task(FaceDetection.faces)

    fun close() {}
}

class FaceDetectorOptions private constructor(private val contourMode: Int) {
    class Builder {
        private var contourMode = CONTOUR_MODE_NONE
        fun setContourMode(mode: Int): Builder {
            contourMode = mode
            return this
        }
        fun build() = FaceDetectorOptions(contourMode)
    }

    companion object {
        const val CONTOUR_MODE_NONE = 1
        const val CONTOUR_MODE_ALL = 2
    }
}

class Face(private val contours: Map<Int, FaceContour>) {
    fun getContour(contourType: Int): FaceContour? = contours[contourType]
}

class FaceContour(val points: List<PointF>) {
    companion object {
        const val LEFT_EYE = 6
    }
}
