/*
 * Finds the left-eye outline of a face in the first image with ML Kit and makes zoom-blurred
 * copies of both images with GPUImage for a transition. init allocates an off-screen bitmap and
 * canvas, starts face detection, then calls initGpu before getBitmap produces the two blurred
 * bitmaps. Detection reports through listeners that can run after init returns, so the point
 * fields stay null until success fills them. clearCanvas wipes the off-screen canvas between uses.
 */
package g3.version2.photos.transition.objectdata.basic

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.RectF
import android.util.Log

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions

import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R

import jp.co.cyberagent.android.gpuimage.GPUImage
import jp.co.cyberagent.android.gpuimage.filter.GPUImageZoomBlurFilter

import kotlin.math.pow
import kotlin.math.sqrt

class Infinite2 : BaseObjectDataTransition() {
    var canvasTmp: Canvas? = null
    var bitmapTmp: Bitmap? = null
    var point0: PointF? = null
    var point4: PointF? = null
    var point8: PointF? = null
    var point12: PointF? = null

    var midScale : PointF ? = null
    val path =Path()

    var ratioW = 0.0f
    var ratioH = 0.0f

    var hasEyes = false

    var zoomBlurFilter: GPUImageZoomBlurFilter? = null
    var gpuImage: GPUImage? = null
    var bitmapFirstBlur: Bitmap? = null
    var bitmapSecondBlur: Bitmap? = null
    var bitmapBlur: Bitmap? = null

    override fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?, canvasTransition: Canvas?, isBitmapDrawChange : Boolean) {
        //BITMAP
        bitmapBlur=BitmapFactory.decodeResource(
            itemPhoto.mainEditorActivity.resources,
            R.drawable.blur)

        // The off-screen bitmap matches the transition canvas size, and canvasTransition must be
        // non-null here or the !! throws.
        bitmapTmp = Bitmap.createBitmap(canvasTransition!!.width, canvasTransition.height, Bitmap.Config.ARGB_8888)
        canvasTmp = Canvas(bitmapTmp!!)


        val image = InputImage.fromBitmap(bitmapFirst!!, 0)

        // Contour detection for all face contours
        val options = FaceDetectorOptions.Builder().setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL).build()

        val detector = FaceDetection.getClient(options)

        // The blurred bitmaps below are made without waiting for this result, so no later step in
        // init can rely on hasEyes or the points.
        detector.process(image).addOnSuccessListener { faces
                ->
            Log.d("theo","faces = ${faces.size}")
            if(faces.size > 0){
                hasEyes = true
                // Each face overwrites the four points and ratios, so the last face with a left
                // eye wins, while the path gains one more subpath per face.
                for (face in faces) {
                    // A face without a left-eye contour is skipped.
                    val contour=face.getContour(FaceContour.LEFT_EYE)?.points ?: continue
                    point0 = PointF(contour[0].x, contour[0].y)
                    point8 = PointF(contour[8].x, contour[8].y)
                    point4 = PointF(contour[4].x, contour[4].y)
                    point12 = PointF(contour[12].x, contour[12].y)

                    // x is point0.x plus the point0 to point4 distance, and y is point4.y plus the
                    // point4 to point12 distance; e.g. point0 (100,200) and point4 (130,190) give
                    // x = 100 + sqrt(900+100) ≈ 131.6.
                    midScale =PointF( point0!!.x+ sqrt((point4!!.x - point0!!.x).pow(2)+ (point4!!.y - point0!!.y).pow(2)), point4!!.y + sqrt((point12!!.x - point4!!.x).pow(2)+ (point12!!.y - point4!!.y).pow(2)))

                    path.moveTo(contour[0].x, contour[0].y)
                    for (point in contour) {
                        path.lineTo(point.x, point.y)
                    }

                    val rect = RectF(point0!!.x, point4!!.y, point8!!.x, point12!!.y)

                    // The ratios give how many times the eye box fits the canvas, e.g. 1080 / 60 =
                    // 18 across.
                    ratioW = canvasTransition.width / rect.width()
                    ratioH = canvasTransition.height / rect.height()
                }
            }else{
                // With no face, hasEyes stays false, the path and point0 start at the canvas
                // centre, and the other points fall back to the origin.
                midScale = PointF(0.0f, 0.0f)
                path.moveTo(canvasTransition.width/2.0f, canvasTransition.height/2.0f)
                point0= PointF(canvasTransition.width/2.0f, canvasTransition.height/2.0f)
                point8 = PointF(0.0f, 0.0f)
                point4 = PointF(0.0f, 0.0f)
                point12 = PointF(0.0f, 0.0f)
            }
            // The detector is closed in both outcomes, so it is used only once.
            detector.close()
        }
            .addOnFailureListener {
                Log.d("theo","hasEyes addOnFailureListener  = ${hasEyes}")
                detector.close()
            }

        initGpu(itemPhoto)
        // The second image gets twice the blur size of the first.
        bitmapSecondBlur = getBitmap( 0.6f, bitmapSecond!!)
        bitmapFirstBlur = getBitmap( 0.3f, bitmapFirst)
        Log.d("theo","hasEyes111 = ${hasEyes}")

    }

    fun clearCanvas() {
        // CLEAR mode erases every pixel to transparent, and this does nothing before init has
        // created canvasTmp.
        canvasTmp?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    fun initGpu( itemPhoto: ItemPhoto) {
        gpuImage = GPUImage(itemPhoto.mainEditorActivity)
        zoomBlurFilter = GPUImageZoomBlurFilter()
    }

    /**
     * One shared filter and GPUImage serve every call, so initGpu must run first or the !! throws,
     * and each call replaces the previous image and blur size.
     */
    fun getBitmap( blur: Float, bitmap: Bitmap): Bitmap {
        zoomBlurFilter?.setBlurSize(blur)
        gpuImage?.setImage(bitmap)
        gpuImage?.setFilter(zoomBlurFilter)
        gpuImage?.requestRender()
        return gpuImage!!.bitmapWithFilterApplied
    }
}
