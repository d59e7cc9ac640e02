package g3.version2

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import g3.version2.other.ManagerTitleTime
import g3.version2.photos.ManagerPhotos
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.util.AppUtil
import mylibsutil.util.ExtraUtils
import kotlin.math.roundToInt

/**
 * The editor's scrolling timeline: the ruler above the row of photos. Frame 0 starts half a view
 * from the left, so the frame under the centre line is scrollX / width of one frame (30 frames a
 * second, [defineWidthItemPhoto] pixels a second).
 */
class CustomTimelineVideo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    companion object {
        /** Width in pixels of one second of timeline; a multiple of 30, so a frame is whole pixels. */
        var defineWidthItemPhoto = 60
        var defineHeightItemPhoto = 100
        var saveWidthLayoutContainerListPhotoChange = 0
        var onWidthLayoutContainerListPhotoChange: (Int) -> Unit = {}
        var onWidthLayoutListPhotoChange: (Int) -> Unit = {}
        var onMaxWidthItemInTimeLineChange: (Int) -> Unit = {}
        var onLockScroll: () -> Unit = {}
        var onUnLockScroll: () -> Unit = {}
    }

    var managerTitleTime: ManagerTitleTime? = null
    val widthView: Int
        get() = width
    private var mainEditorActivity: MainEditorActivity? = null
    private var isLockScroll = false

    fun init(mainEditorActivity: MainEditorActivity) {
        this.mainEditorActivity = mainEditorActivity
        managerTitleTime = ManagerTitleTime(mainEditorActivity)
        defineHeightItemPhoto = ExtraUtils.convertDpToPixel(56f, mainEditorActivity).toInt()
        defineWidthItemPhoto(mainEditorActivity)
        onLockScroll = { isLockScroll = true }
        onUnLockScroll = { isLockScroll = false }
        onWidthLayoutContainerListPhotoChange = { scrollToFrame(CustomViewMain.indexFrame) }
        onWidthLayoutListPhotoChange = { fillTitle(it) }
        onMaxWidthItemInTimeLineChange = {
            fillTitle(it)
            scrollToFrame(CustomViewMain.indexFrame)
        }
    }

    /** The shortest photo gets a quarter of the screen, so short photos stay wide enough to drag. */
    fun defineWidthItemPhoto(mainEditorActivity: MainEditorActivity) {
        val widthShortest = AppUtil.getWidthScreen(mainEditorActivity) / 4f
        defineWidthItemPhoto = maxOf(30, (widthShortest * 1000f / ConfigCameraG.minDurationOfPhotoCurrent / 30).toInt() * 30)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        ManagerPhotos.translateXStart = w / 2f
        mainEditorActivity?.onTimelineSizeChange()
    }

    private fun fillTitle(widthTimeline: Int) {
        managerTitleTime?.fillTitle(widthTimeline * 1000 / defineWidthItemPhoto)
    }

    fun scrollToFrame(indexFrame: Int) {
        scrollTo(indexFrame * (defineWidthItemPhoto / 30), 0)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        val activity = mainEditorActivity ?: return
        // While the preview plays, it is the preview that scrolls the timeline.
        if (!CustomViewMain.preview) {
            val lastFrame = (activity.controllerPhotos?.getTotalFrame() ?: 0) - 1
            CustomViewMain.indexFrame = (l / (defineWidthItemPhoto / 30f)).roundToInt().coerceIn(0, maxOf(0, lastFrame))
            activity.refreshDraw()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isLockScroll) return false
        return super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isLockScroll) return false
        if (ev.action == MotionEvent.ACTION_DOWN) mainEditorActivity?.pausePreview()
        return super.onTouchEvent(ev)
    }
}
