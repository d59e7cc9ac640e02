/*
 * Renders the editor's frames onto a canvas, for on-screen preview and for export alike. Static
 * state ties it to the rest of the editor: other code moves indexFrame and sets preview, and
 * setting preview to true schedules ticks on the most recently constructed view. drawFrame is the
 * one drawing path. It finds the item for a frame and draws its bitmap fitted and masked. For
 * Infinite2 items it adds a zoom and blurred overlays over the item's last frames. saveVideo runs
 * drawFrame on an offscreen bitmap, writes numbered JPEGs and encodes them with FFmpeg.
 */
package g3.videoeditor.customView

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import g3.version2.editor.customview.mask.DataMask
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ItemPhoto
import g3.version2.photos.transition.objectdata.basic.Infinite2
import g3.videoeditor.Video
import g3.videoeditor.myinterface.SaveVideoListener
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

/**
 * Draws frame [indexFrame] of the timeline at the current ratio; while [preview] is set it plays
 * (30 frames a second) up to [previewEndFrame]. [saveVideo] draws every frame the same way at the
 * video's resolution and encodes them into an MP4.
 */
class CustomViewMain @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    companion object {
        /**
         * The frame the preview shows, shared by every instance and by the rest of the editor.
         */
        var indexFrame = 0
        /**
         * Playback stops when indexFrame reaches this frame.
         */
        var previewEndFrame = 0
        var preview = false
            set(value) {
                field = value
                // Only a change to true starts playback, on the newest view; false leaves the
                // pending tick to notice and stop.
                if (value) viewPreview?.get()?.startPreview()
            }
        /**
         * Weak, so the static field does not keep a destroyed view alive.
         */
        private var viewPreview: WeakReference<CustomViewMain>? = null
        /**
         * Infinite2 uses at most this many final frames of an item.
         */
        private const val QTY_FRAME_TRANSITION = 15
    }

    var controllerPhotos: ControllerPhotos? = null
    /** Told each frame the preview moves to. */
    var onFrameChange: (Int) -> Unit = {}
    /**
     * Written by setCancelSaveVideo on the UI thread and read by the render thread, hence
     * volatile.
     */
    @Volatile
    private var isCancelSaveVideo = false
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    /**
     * DST_IN keeps what is already drawn only where the mask is opaque, scaled by the mask's
     * alpha.
     */
    private val paintMask = Paint(Paint.FILTER_BITMAP_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN) }
    private val rectDraw = RectF()
    /**
     * Decoded masks keyed by index, decoded on first use and kept for the view's life.
     */
    private val hashMapMask = HashMap<Int, Bitmap?>()

    private val tickPreview = object : Runnable {
        override fun run() {
            // A cleared flag ends the loop without scheduling another tick.
            if (!preview) return
            // At the end frame playback stops by itself.
            if (indexFrame >= previewEndFrame) {
                preview = false
                return
            }
            indexFrame++
            onFrameChange(indexFrame)
            invalidate()
            // 1000/30 in Long arithmetic is 33 ms, about 30 frames a second.
            postDelayed(this, 1000L / 30)
        }
    }

    init {
        // The last view created becomes the one the preview setter drives.
        viewPreview = WeakReference(this)
    }

    private fun startPreview() {
        // Removing any pending tick first keeps a second start from running two loops at once.
        removeCallbacks(tickPreview)
        invalidate()
        postDelayed(tickPreview, 1000L / 30)
    }

    fun setCancelSaveVideo(isCancel: Boolean) {
        isCancelSaveVideo = isCancel
    }

    override fun onDraw(canvas: Canvas) {
        drawFrame(canvas, indexFrame, width, height, false)
    }

    /**
     * Synchronized because onDraw on the UI thread and the save thread both use the shared paints
     * and rectDraw.
     */
    @Synchronized
    fun drawFrame(canvas: Canvas, index: Int, width: Int, height: Int, isSaving: Boolean) {
        canvas.drawColor(Color.BLACK)
        val itemPhoto = controllerPhotos?.getItemPhotoAtFrame(index) ?: return
        // The frame's index within the item, counted from the item's start frame.
        val indexInItem = index - itemPhoto.itemPhotoData.startIndexFrame
        // With no item or no bitmap for the frame, only the black background is drawn.
        val bitmap = itemPhoto.getBitmapFrame(indexInItem, isSaving) ?: return
        val transition = itemPhoto.objectTransition as? Infinite2
        val qtyFrameTransition = minOf(QTY_FRAME_TRANSITION, itemPhoto.itemPhotoData.qtyFrame)
        // Example: a 60-frame item uses its last 15 frames, so indexInItem 45 gives
        // indexTransition 0. A 10-frame item transitions over all of its frames. A negative value
        // means the frame comes before the transition.
        val indexTransition = indexInItem - (itemPhoto.itemPhotoData.qtyFrame - qtyFrameTransition)
        if (transition == null || indexTransition < 0) {
            drawBitmapFit(canvas, itemPhoto, bitmap, width, height, 255)
            return
        }
        // Infinite2: zoom into the eye (the centre when there is no face) while the blurred next photo comes in.
        val progress = (indexTransition + 1f) / qtyFrameTransition
        // The eye point is in bitmap pixels and is scaled to the frame by the width and height
        // ratios.
        val focusX = transition.midScale?.takeIf { transition.hasEyes }?.x?.times(width / bitmap.width.toFloat()) ?: width / 2f
        val focusY = transition.midScale?.takeIf { transition.hasEyes }?.y?.times(height / bitmap.height.toFloat()) ?: height / 2f
        canvas.save()
        // The zoom grows from 1 to 3 over the transition; indexTransition 7 of 15 gives progress
        // 8/15 and a scale of about 2.07.
        canvas.scale(1f + 2f * progress, 1f + 2f * progress, focusX, focusY)
        drawBitmapFit(canvas, itemPhoto, bitmap, width, height, 255)
        // The first blurred image fades in linearly under the same zoom.
        transition.bitmapFirstBlur?.let { drawBitmapFit(canvas, itemPhoto, it, width, height, (255 * progress).toInt()) }
        canvas.restore()
        // Drawn after restore, so the second blurred image is not zoomed. Its alpha grows with
        // progress squared: 63 at progress 0.5, against 127 for the first.
        transition.bitmapSecondBlur?.let { drawBitmapFit(canvas, itemPhoto, it, width, height, (255 * progress * progress).toInt()) }
    }

    /** The picture fitted inside the frame, centred, and kept only where the item's mask is opaque. */
    private fun drawBitmapFit(canvas: Canvas, itemPhoto: ItemPhoto, bitmap: Bitmap, width: Int, height: Int, alpha: Int) {
        // Example: a 1000x1000 bitmap in a 1080x608 frame scales by 0.608 to 608x608 and spans x
        // 236 to 844.
        val scale = minOf(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        val w = bitmap.width * scale
        val h = bitmap.height * scale
        rectDraw.set((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f)
        paint.alpha = alpha
        val mask = getMask(itemPhoto.itemPhotoData.indexMask)
        if (mask == null) {
            canvas.drawBitmap(bitmap, null, rectDraw, paint)
        } else {
            // A layer bounded by the picture keeps DST_IN from cutting into the black background
            // already drawn.
            val saveCount = canvas.saveLayer(rectDraw, null)
            canvas.drawBitmap(bitmap, null, rectDraw, paint)
            canvas.drawBitmap(mask, null, rectDraw, paintMask)
            canvas.restoreToCount(saveCount)
        }
        // Alpha goes back to full because later draws share this paint.
        paint.alpha = 255
    }

    private fun getMask(indexMask: Int): Bitmap? {
        // Index 0 and below mean no mask.
        if (indexMask <= 0) return null
        return synchronized(hashMapMask) {
            // The map is locked because drawFrame runs on both the UI thread and the save thread;
            // decoding happens inside the lock.
            hashMapMask.getOrPut(indexMask) { BitmapFactory.decodeResource(resources, DataMask.listMask[indexMask].idImg) }
        }
    }

    /** Renders the whole timeline to [pathOut] on a worker thread; the outcome reaches [saveVideoListener] on the UI thread. */
    fun saveVideo(pathOut: String, saveVideoListener: SaveVideoListener) {
        val controller = controllerPhotos ?: return
        val size = Video.widthHeightVideo
        val totalFrame = controller.getTotalFrame()
        // A flag left from an earlier save is cleared before the new render starts.
        isCancelSaveVideo = false
        Thread {
            // onStart and the drawing progress are called on this worker thread, not the UI
            // thread.
            saveVideoListener.onStart()
            // Frames go to a new cache folder named by time; it is deleted after encoding,
            // whatever the outcome.
            val folderFrame = File(context.cacheDir, "render_" + System.currentTimeMillis()).apply { mkdirs() }
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // With no frames isWritten stays false, so encoding is skipped and the save reports a
            // failure.
            var isWritten = totalFrame > 0
            for (i in 0 until totalFrame) {
                if (isCancelSaveVideo) break
                drawFrame(canvas, i, size.width, size.height, true)
                // Five-digit zero-padded names match FFmpeg's img%05d.jpg input pattern;
                // compress's result is returned through use.
                isWritten = FileOutputStream(File(folderFrame, String.format("img%05d.jpg", i))).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it)
                }
                // A frame that failed to compress stops the render, and the save then fails.
                if (!isWritten) break
                // Drawing covers 0 to 90 percent: frame 150 of 300 reports 45.
                saveVideoListener.onPercent(i * 90f / totalFrame)
            }
            bitmap.recycle()
            var returnCode = -1
            if (isWritten && !isCancelSaveVideo) {
                val durationMs = totalFrame * 1000f / 30
                // Encoding covers 90 to just under 100 from FFmpeg's processed time in ms: 5000 ms
                // of a 300-frame (10000 ms) video reports 95.
                Config.enableStatisticsCallback { saveVideoListener.onPercent(90f + minOf(9.9f, it.time * 10f / durationMs)) }
                returnCode = FFmpeg.execute(arrayOf("-y", "-framerate", "30", "-i", folderFrame.path + "/img%05d.jpg",
                    "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", pathOut))
                // The statistics callback is removed so later FFmpeg runs do not report into this
                // listener.
                Config.enableStatisticsCallback(null)
            }
            folderFrame.deleteRecursively()
            Handler(Looper.getMainLooper()).post {
                when {
                    // A cancel wins over any return code, and the partial output file is deleted.
                    isCancelSaveVideo -> {
                        File(pathOut).delete()
                        saveVideoListener.onCancel()
                    }
                    // 100 is reported only on FFmpeg success, just before onDone.
                    returnCode == Config.RETURN_CODE_SUCCESS -> {
                        saveVideoListener.onPercent(100f)
                        saveVideoListener.onDone(pathOut)
                    }
                    else -> {
                        File(pathOut).delete()
                        saveVideoListener.onFail()
                    }
                }
            }
        }.start()
    }
}
