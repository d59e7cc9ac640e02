package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import g3.version2.CustomTimelineVideo
import g3.version2.photos.transition.objectdata.BaseObjectDataTransition
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import mylibsutil.util.ExtraUtils

/**
 * One item of the timeline: a photo, or a video (a file that does not decode as a picture).
 * Its [layout] in the timeline is as wide as its frames.
 */
class ItemPhoto(
    override val mainEditorActivity: MainEditorActivity,
    private val controllerPhotos: ControllerPhotos,
    val itemPhotoData: ItemPhotoData
) : ItemVideo(mainEditorActivity) {

    /** The picture at the current resolution (a video's first frame). */
    var bitmap: Bitmap? = null
    var bitmapThumb: Bitmap? = null
    var widthSource = 0
    var heightSource = 0
    var layout: FrameLayout? = null
    var btnTransition: ImageView? = null
    var isShowBorder = false
    var widthLayout = 0
    var objectTransition: BaseObjectDataTransition? = null
    private var retriever: MediaMetadataRetriever? = null

    val isVideo: Boolean
        get() = itemVideoData != null

    /** First load, off the UI thread. */
    fun loadData() {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(itemPhotoData.pathPhoto, bounds)
        if (bounds.outWidth > 0) {
            widthSource = bounds.outWidth
            heightSource = bounds.outHeight
        } else {
            val size = getItemVideoData(itemPhotoData.pathPhoto).sizeVideo
            widthSource = size.width
            heightSource = size.height
        }
        loadBitmap()
        bitmap?.let { bitmapThumb = Bitmap.createScaledBitmap(it, maxOf(1, it.width * 112 / it.height), 112, true) }
    }

    /** Decodes the picture large enough for frames at the current resolution; off the UI thread. */
    fun loadBitmap() {
        val path = itemPhotoData.pathPhoto
        if (isVideo) {
            if (bitmap == null) bitmap = getFrameVideo(0)
            return
        }
        var sample = 1
        while (maxOf(widthSource, heightSource) / (sample * 2) >= Video.resolution * 2) sample *= 2
        bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    private fun getFrameVideo(indexFrame: Int): Bitmap? {
        val mediaMetadataRetriever = retriever ?: MediaMetadataRetriever().also {
            it.setDataSource(itemPhotoData.pathPhoto)
            retriever = it
        }
        return mediaMetadataRetriever.getFrameAtTime(indexFrame * 1000000L / 30, MediaMetadataRetriever.OPTION_CLOSEST)
    }

    /** The picture of frame [indexInItem] of this item: exact video frames when saving, preloaded ones in preview. */
    fun getBitmapFrame(indexInItem: Int, isSaving: Boolean): Bitmap? {
        if (!isVideo) return bitmap
        return (if (isSaving) getFrameVideo(indexInItem) else getBitmapInHashMap(indexInItem)) ?: bitmap
    }

    fun createLayout() {
        val frame = FrameLayout(mainEditorActivity)
        frame.addView(ImageView(mainEditorActivity).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setImageBitmap(bitmapThumb)
        }, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val sizeIcon = ExtraUtils.convertDpToPixel(24f, mainEditorActivity).toInt()
        btnTransition = ImageView(mainEditorActivity).apply {
            setImageResource(if (itemPhotoData.typeTransition.isEmpty()) R.drawable.editor_ic_transition else R.drawable.editor_ic_transition_selected)
            setOnClickListener { controllerPhotos.applyTransition(this@ItemPhoto) }
        }
        frame.addView(btnTransition, FrameLayout.LayoutParams(sizeIcon, sizeIcon, Gravity.END or Gravity.CENTER_VERTICAL))
        frame.setOnClickListener { controllerPhotos.onClickItemPhoto(this) }
        frame.setOnLongClickListener {
            ManagerPhotos.onItemPhotoLongClickListener(this)
            true
        }
        layout = frame
        updateWidth()
        if (isVideo) initViewVideo()
    }

    /** Width from the frames, after the width of one frame changed. */
    fun updateWidth() {
        previewWithLayout(itemPhotoData.qtyFrame * (CustomTimelineVideo.defineWidthItemPhoto / 30))
    }

    fun setDuration(duration: Int) {
        itemPhotoData.durationPhoto = duration
        updateWidth()
    }

    /** Shows the item [width] pixels wide while its handle is dragged. */
    fun previewWithLayout(width: Int) {
        widthLayout = width
        layout?.layoutParams = LinearLayout.LayoutParams(width, CustomTimelineVideo.defineHeightItemPhoto)
    }

    /**
     * Prepares the item for the effects that need its subject cut out. No segmenter is available,
     * so the subject is the whole picture: the item is marked and [onDone] called once its picture is ready.
     */
    fun cutBody(onDone: () -> Unit) {
        Thread {
            if (bitmap == null) loadBitmap()
            itemPhotoData.isCalledCutBody = true
            mainEditorActivity.runOnUiThread { onDone() }
        }.start()
    }

    fun release() {
        retriever?.release()
        retriever = null
        hashMapBitmap.clear()
        removeViewVideo()
    }
}
