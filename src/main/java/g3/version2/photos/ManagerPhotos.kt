/*
 * Builds the horizontal strip of photo items in the editor timeline and lets the user resize the
 * selected photo by dragging handles on either side of a border overlay. The controller loads
 * photos and calls back here, and each item's layout is inserted into a detached list layout that
 * is placed inside the container on the first load. Layout-change callbacks pass width changes on
 * to CustomTimelineVideo. A drag runs in a fixed order: touch-down state is captured once, each
 * move previews the new width, and lift or cancel snaps the width to whole frames, sets the
 * duration and rescales the timeline. The static callbacks in the companion are reassigned by each
 * instance's init, so the most recently built instance is the one they act on.
 */
package g3.version2.photos

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.get
import g3.version2.CustomTimelineVideo
import g3.version2.CustomTimelineVideo.Companion.defineHeightItemPhoto
import g3.version2.CustomTimelineVideo.Companion.defineWidthItemPhoto
import g3.version2.tutorial.TutorialMainEditView
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.customView.CustomViewTouch
import g3.videoeditor.myenum.TypeProjectVideo
import mylibsutil.util.ExtraUtils
import kotlin.math.roundToInt

/**
 * Acts as the controller's listener, as the layout-change listener for both photo layouts, and as
 * the touch listener for the two mask handles.
 */
class ManagerPhotos(private val mainEditorActivity: MainEditorActivity) : ControllerPhotosListener,
    View.OnLayoutChangeListener, View.OnTouchListener {

    companion object {
        /**
         * Timeline start offset in pixels, added to every border and mask translation and counted
         * twice in the border parent's width.
         */
        var translateXStart = 0f
        /**
         * True while a handle drag is in progress, so the click callback resizes the border
         * without moving it or replacing the duration text.
         */
        var isLockUpdateTitleTime = false
        var onItemPhotoClickListener: (ItemPhoto) -> (Unit) = {}
        var onItemPhotoLongClickListener: (ItemPhoto) -> (Unit) = {}
        var onHideEditorListener: () -> (Unit) = {}
        var onItemClickListener: () -> (Unit) = {}
        var onUpdateWHLayoutBorder: () -> (Unit) = {}
    }

    val tag = "ManagerPhotos"
    /**
     * Assigning this field also registers this instance for its layout changes, so onLayoutChange
     * sees the container's width.
     */
    var layoutContainerListPhoto: LinearLayout? = null
        set(value) {
            field = value
            field?.addOnLayoutChangeListener(this)
        }
    var controllerPhotos: ControllerPhotos? = null
    /**
     * Inflated with no parent; it is added into the container only when the first load completes,
     * with isAddMore false.
     */
    private var layoutListPhotos: LinearLayout? = null
        set(value) {
            field = value
            field?.addOnLayoutChangeListener(this)
        }

    /**
     * Must be assigned before either load callback runs, otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onLoadPhotoCompleted: () -> Unit

    /**
     * Marks that the current gesture's start state has been captured; touchUp clears it.
     */
    var isInitPointTouchDown = false
    /**
     * Smallest width in pixels a handle drag may leave, worked out again on each new gesture.
     */
    var widthMin = 0
    private var widthViewListPhotosOld = 0
    var rootLayoutMaskForTouch: LinearLayout? = null
    var btnLeftMask: LinearLayout? = null
    var btnRightMask: LinearLayout? = null

    var viewSpaceStart: View? = null

    //view duration
    var layoutParentViewBorderItemPhoto: FrameLayout? = null
    var layoutRootViewBorderItemPhoto: FrameLayout? = null
    var txtDurationOfItemPhoto: TextView? = null
    var saveNewWidthOfItemPhoto = 0
    /**
     * Item width captured at the start of the gesture; every move measures against it, not against
     * the previous move.
     */
    var saveWidthWhenTouchDown = 0
    /**
     * Border translation at touch-down; the left handle shifts from it, and the right handle's
     * text is placed from it.
     */
    var saveTranslateX = 0f


    lateinit var pointTouchDown: PointF
    lateinit var saveIDItemPhotoWhenTouchDown: String
    /**
     * First value is the left handle and second is the right; both are false when no drag is
     * active.
     */
    lateinit var saveTouchLeftOrRight: Pair<Boolean, Boolean>
    /**
     * Width of each side handle, 20 dp in pixels; the border is always this much wider than the
     * item on each side.
     */
    var widthViewLeftRightTouch: Float = ExtraUtils.convertDpToPixel(20F, mainEditorActivity)
    var widthTextViewDuration: Float = 0F
    var heightTextViewDuration: Float = 0F

    var paddingStartTextDuration: Float = 0F
    var paddingEndTextDuration: Float = 0F


    init {
        isLockUpdateTitleTime = false
        layoutContainerListPhoto =
            mainEditorActivity.findViewById<LinearLayout>(R.id.layoutContainerListPhoto)
        controllerPhotos = ControllerPhotos(mainEditorActivity)
        controllerPhotos!!.setControllerPhotosListener(this)
        layoutListPhotos =
            View.inflate(mainEditorActivity, R.layout.list_photo, null) as LinearLayout
        rootLayoutMaskForTouch = mainEditorActivity.findViewById(R.id.rootLayoutMaskForTouch)
        btnLeftMask = rootLayoutMaskForTouch?.findViewById(R.id.btnLeftMask)
        btnRightMask = rootLayoutMaskForTouch?.findViewById(R.id.btnRightMask)
        viewSpaceStart = mainEditorActivity.findViewById(R.id.viewSpaceStart)

        layoutParentViewBorderItemPhoto =
            mainEditorActivity.findViewById(R.id.layoutParentViewBorderItemPhoto)
        layoutRootViewBorderItemPhoto =
            mainEditorActivity.findViewById(R.id.layoutRootViewBorderItemPhoto)
        txtDurationOfItemPhoto =
            layoutParentViewBorderItemPhoto?.findViewById(R.id.txtDurationOfItemPhoto)

        // Hides the border and duration text and sizes both handles. It is posted to the UI thread
        // because it changes views and attaches touch listeners.
        mainEditorActivity.runOnUiThread {
            layoutParentViewBorderItemPhoto?.visibility = View.GONE
            txtDurationOfItemPhoto?.visibility = View.GONE
            btnLeftMask?.layoutParams?.width = widthViewLeftRightTouch.toInt()
            btnRightMask?.layoutParams?.width = widthViewLeftRightTouch.toInt()

            btnLeftMask?.setOnTouchListener(this)
            btnRightMask?.setOnTouchListener(this)

        }

        listenerTutorial()

        onItemPhotoClickListener = { itemPhotoView ->
            mainEditorActivity.runOnUiThread {

                // Only items that show a border get the overlay. The border spans the item plus
                // one handle width on each side.
                if (itemPhotoView.isShowBorder) {
                    controllerPhotos?.showIconTransitionPrevious()
                    layoutParentViewBorderItemPhoto?.visibility = View.VISIBLE
                    val widthItemPhotoView = itemPhotoView.layout!!.layoutParams.width

                    val widthBorder =
                        (widthItemPhotoView + widthViewLeftRightTouch * 2).toInt()

                    var params =
                        FrameLayout.LayoutParams(widthBorder, defineHeightItemPhoto)
                    layoutRootViewBorderItemPhoto?.layoutParams = params

                    if (!isLockUpdateTitleTime) {
                        txtDurationOfItemPhoto?.visibility = View.VISIBLE

                        showDuration(widthItemPhotoView)

                        // Places the left handle just before the item. Each frame is
                        // defineWidthItemPhoto/30 pixels wide. With translateXStart 100,
                        // startIndexFrame 60, defineWidthItemPhoto 300 and a 20 px handle: 100 +
                        // 60*10 - 20 = 680.
                        var translationX =
                            translateXStart + itemPhotoView.itemPhotoData.startIndexFrame * (defineWidthItemPhoto.toFloat() / 30) - widthViewLeftRightTouch
                        layoutRootViewBorderItemPhoto?.translationX = translationX
                        params = FrameLayout.LayoutParams(widthBorder, defineHeightItemPhoto)
                        rootLayoutMaskForTouch?.layoutParams = params
                        rootLayoutMaskForTouch?.translationX = translationX
                        txtDurationOfItemPhoto?.translationX =
                            translationX + paddingStartTextDuration
                        txtDurationOfItemPhoto?.translationY =
                            (defineHeightItemPhoto / 2 - heightTextViewDuration / 2)

                        // Limits preview playback to this item's frames, from startIndexFrame
                        // through endIndexFrame - 1.
                        CustomViewMain.indexFrame = itemPhotoView.itemPhotoData.startIndexFrame
                        CustomViewMain.previewEndFrame =
                            itemPhotoView.itemPhotoData.endIndexFrame - 1
                        CustomViewMain.preview = true
                    }
                    controllerPhotos?.hideIconTransitionOfItemPhotoPreviousById(
                        itemPhotoView.itemPhotoData.idItemPhoto
                    )
                }
            }

        }

        onItemPhotoLongClickListener = {
            mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage).visibility = View.VISIBLE
            controllerPhotos?.let {
                if (it.listItemPhoto != null) {
                    mainEditorActivity.imageChangePosition?.showListImage(it.listItemPhoto)
                }
            }
        }


        onHideEditorListener = {

            mainEditorActivity.runOnUiThread {
                txtDurationOfItemPhoto?.visibility = View.GONE
                layoutParentViewBorderItemPhoto?.visibility = View.GONE
                controllerPhotos?.showIconTransitionPrevious()
                CustomViewMain.preview = false
            }


        }

        onUpdateWHLayoutBorder = {


            mainEditorActivity.runOnUiThread {
                // Runs the click handling again for the current item, which resizes and moves the
                // border to match its present width.
                controllerPhotos?.itemPhotoCurrent?.let { itemPhoto -> onItemPhotoClickListener(itemPhoto) }

            }
        }

        pointTouchDown = PointF(0F, 0F)
        saveIDItemPhotoWhenTouchDown = ""
        saveTouchLeftOrRight = Pair(false, false)
        widthTextViewDuration = ExtraUtils.convertDpToPixel(30F, mainEditorActivity)
        heightTextViewDuration = ExtraUtils.convertDpToPixel(16F, mainEditorActivity)

        paddingStartTextDuration =
            widthViewLeftRightTouch + ExtraUtils.convertDpToPixel(2F, mainEditorActivity)
        // Right-side offset for the text: the text width of 30 dp plus a 2 dp gap, so the text
        // ends just inside the right handle.
        paddingEndTextDuration = widthTextViewDuration + ExtraUtils.convertDpToPixel(2F, mainEditorActivity)

    }

    private fun listenerTutorial() {
        onItemClickListener = {

            mainEditorActivity.findViewById<TutorialMainEditView>(R.id.tutorialMainEditView)
                .show(true, "TUTORIAL_TOUCH_TO_MOVE")

        }


    }

    fun init(listPathPhoto: ArrayList<String>) {
        controllerPhotos?.init(listPathPhoto)
    }

    /**
     * Rebuilds the list in the given order. Each layout is first removed from whatever parent
     * holds it, because a View can have only one parent and addView rejects a view that is still
     * attached.
     */
    fun reUpdateView(listItemPhoto: ArrayList<ItemPhoto>) {
        layoutListPhotos?.removeAllViews()
        for (itemPhoto in listItemPhoto) {
            if (itemPhoto.layout?.parent != null) {
                (itemPhoto.layout?.parent as ViewGroup).removeView(itemPhoto.layout)
            }
            layoutListPhotos?.addView(itemPhoto.layout)
            itemPhoto.layout?.requestLayout()
            itemPhoto.layout?.invalidate()
        }
        controllerPhotos?.hideLayoutTransitionEnd()
        controllerPhotos?.iniTransitionWhenRatioVideoChange()
        mainEditorActivity.refreshDraw()
    }

    override fun onLoadListPhotosCompleted(
        listItemPhoto: ArrayList<ItemPhoto>,
        isAddMore: Boolean,
        indexNeedAddParam: Int
    ) {


        mainEditorActivity.findViewById<CustomViewTouch>(R.id.viewTouch)?.setControllerPhotos(controllerPhotos)

        mainEditorActivity.runOnUiThread {

            Log.d("LOC_VP_ITEM", "onLoadPhotoCompleted")
            // Inserts items one after another from the requested index. With index 2 and three
            // items, they land at 2, 3 and 4.
            var indexNeedAdd = indexNeedAddParam
            for (itemPhoto in listItemPhoto) {
                layoutListPhotos?.addView(itemPhoto.layout, indexNeedAdd)
                itemPhoto.layout?.requestLayout()
                itemPhoto.layout?.invalidate()
                indexNeedAdd += 1;
            }


            // Frame indices are recalculated after insertion so later items shift past the new
            // ones.
            controllerPhotos?.reCalculateIndexFrame()

            // On the first load the list layout becomes child 1 of the container. On later loads
            // it is already attached and only needs a relayout.
            if (!isAddMore) {
                layoutContainerListPhoto?.addView(
                    layoutListPhotos,
                    1
                )

                layoutContainerListPhoto?.requestLayout()
                layoutContainerListPhoto?.invalidate()
                onLoadPhotoCompleted()
            } else {
                refreshLayoutPhoto()

                onLoadPhotoCompleted()


            }

            mainEditorActivity.refreshDraw()
            addViewTutorial()
        }
    }

    private fun addViewTutorial() {
        // Only non-template projects with more than one photo get the transition tutorial, which
        // is anchored on the first item's transition button and the first list child.
        if (mainEditorActivity.typeProject != TypeProjectVideo.TEMPLATE) {
            if (controllerPhotos!!.listItemPhoto.size > 1) {

                mainEditorActivity.findViewById<TutorialMainEditView>(R.id.tutorialMainEditView)
                    .show(true, "TUTORIAL_TOUCH_TO_TRANSITION")
                mainEditorActivity.findViewById<TutorialMainEditView>(R.id.tutorialMainEditView).setViewTransition(
                    controllerPhotos!!.listItemPhoto[0].btnTransition!!,
                    layoutListPhotos!![0]
                )
            }
        }
    }

    override fun onDuplicateItemPhoto(itemPhoto: ItemPhoto, indexItemPhoto: Int) {
        mainEditorActivity.runOnUiThread {

            // The insert and the refresh are posted separately. Both use the main message queue,
            // so the insert runs before the refresh and completion callback.
            layoutListPhotos?.post {
                layoutListPhotos?.addView(itemPhoto.layout, indexItemPhoto)
            }

            layoutContainerListPhoto?.post {
                refreshLayoutPhoto()
                onLoadPhotoCompleted()
            }
        }
    }


    fun refreshLayoutPhoto() {
        layoutContainerListPhoto?.post {
            layoutListPhotos?.requestLayout()
            layoutListPhotos?.invalidate()
            layoutContainerListPhoto?.requestLayout()
            layoutContainerListPhoto?.invalidate()
        }
    }

    /**
     * Compares each reported width with the last width stored for that view, so only real width
     * changes reach CustomTimelineVideo.
     */
    override fun onLayoutChange(
        v: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val widthView = right - left
        Log.d(
            tag,
            "v = " + v!!.id.toString() + " layoutContainerListPhoto.id = " + layoutContainerListPhoto?.id.toString() + " onLayoutChange saveWidthLayoutContainerListPhotoChange = " + CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange.toString() + " widthView = " + widthView.toString()
        )
        if (v == layoutContainerListPhoto && CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange != widthView) {
            CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange = widthView
            // The border parent spans the container plus the start offset on both sides. A width
            // of 1200 with translateXStart 360 gives 1920.
            layoutParentViewBorderItemPhoto?.layoutParams?.width =
                (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + translateXStart * 2f).toInt()
            CustomTimelineVideo.onWidthLayoutContainerListPhotoChange(widthView)

        } else if (v == layoutListPhotos && widthViewListPhotosOld != widthView) {
            widthViewListPhotosOld = widthView
            CustomTimelineVideo.onWidthLayoutListPhotoChange(widthView)
        }
    }

    private fun initTouchDown(event: MotionEvent) {
        // ACTION_MOVE also calls this in case DOWN was missed. The flag makes sure the start state
        // is captured only once per gesture.
        if (!isInitPointTouchDown) {
            isInitPointTouchDown = true
            isLockUpdateTitleTime = true
            saveWidthWhenTouchDown = controllerPhotos!!.itemPhotoCurrent!!.widthLayout
            // A lift without a move keeps this width.
            saveNewWidthOfItemPhoto = saveWidthWhenTouchDown

            pointTouchDown = PointF(event.x, event.y)
            // smallest width allowed: 50 ms expressed in frames of 1000/30 ms
            widthMin =
                ((defineWidthItemPhoto * 50F / 30 )/ (1000f / 30f)).roundToInt()

            saveTranslateX = layoutRootViewBorderItemPhoto!!.translationX
            controllerPhotos!!.hideAllIconTransitionWhenTouchChangeDuration()
            // The spacer takes the item height so that, when the left drag widens it, it holds the
            // space the item gives up.
            viewSpaceStart?.layoutParams?.height = defineHeightItemPhoto
            saveIDItemPhotoWhenTouchDown = controllerPhotos!!.itemPhotoCurrent!!.itemPhotoData.idItemPhoto

        }
    }

    private fun touchUp(event: MotionEvent) {

        // Takes the spacer width the left drag set out of the stored container width. This must
        // happen before the spacer is reset to zero.
        CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange -= viewSpaceStart!!.layoutParams!!.width
        viewSpaceStart?.layoutParams?.width = 0
        val widthOneFrame = defineWidthItemPhoto/30
        // snap the new width to a whole number of frames
        saveNewWidthOfItemPhoto = ((saveNewWidthOfItemPhoto / widthOneFrame)) * widthOneFrame
        val duration = saveNewWidthOfItemPhoto / widthOneFrame * (1000f / 30f)

        controllerPhotos!!.itemPhotoCurrent?.setDuration(duration.roundToInt())

        setNewWidth()
        isInitPointTouchDown = false
        isLockUpdateTitleTime = false
        pointTouchDown = PointF(0F, 0F)
        // Rescaling runs after the flags reset, so the posted layout work sees the drag as
        // finished.
        autoChangeWidth()
    }

    /**
     * Chooses the timeline scale from the shortest photo duration. A minimum of at least 500 ms
     * gives 1000, 200 to 499 ms gives 400, and anything lower gives 200. For example, 300 ms
     * selects 400. Pixel widths are worked out again only when this value changes.
     */
    fun autoChangeWidth() {
        val minDurationPhotoNew: Float

        if (controllerPhotos!!.getMinDurationItemPhoto() >= 500) {
            minDurationPhotoNew = 1000f
        } else if (controllerPhotos!!.getMinDurationItemPhoto() >= 200 && controllerPhotos!!.getMinDurationItemPhoto() < 501) {
            minDurationPhotoNew = 400f
        } else {
            minDurationPhotoNew = 200f
        }




        if (ConfigCameraG.minDurationOfPhotoCurrent != minDurationPhotoNew) {
            ConfigCameraG.minDurationOfPhotoCurrent = minDurationPhotoNew
            mainEditorActivity.customTimelineVideo?.defineWidthItemPhoto(mainEditorActivity)
            mainEditorActivity.customTimelineVideo?.managerTitleTime?.translateToPointStart()
        }

        controllerPhotos!!.reCalculateIndexFrame()

        // The follow-up runs 20 ms later, and the maximum-width update 10 ms after that, so the
        // new frame width is laid out first. On a thread without a Looper nothing is posted, the
        // drag state stays set and scrolling stays locked.
        Looper.myLooper()?.let { looper ->
            Handler(looper).postDelayed({
                layoutParentViewBorderItemPhoto?.layoutParams?.width =
                    (CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange + translateXStart * 2F).toInt()
                CustomTimelineVideo.onWidthLayoutContainerListPhotoChange(CustomTimelineVideo.saveWidthLayoutContainerListPhotoChange)
                mainEditorActivity.updateWidthWhenWidthOneFrameChange()
                Handler(Looper.getMainLooper()).postDelayed({
                    val widthNew = mainEditorActivity.calculatorWidth()
                    CustomTimelineVideo.onMaxWidthItemInTimeLineChange(widthNew)
                }, 10)

                saveIDItemPhotoWhenTouchDown = ""
                saveTouchLeftOrRight = Pair(false, false)

                controllerPhotos!!.showAllIconTransitionWhenTouchChangeDuration()

                CustomTimelineVideo.onUnLockScroll()
            }, 20)
        }

    }

    private fun checkInput(): Boolean {
        if (controllerPhotos == null) return false
        return controllerPhotos!!.itemPhotoCurrent != null
    }


    /**
     * Returns true so the handle keeps getting MOVE and UP events. With no current item it returns
     * false and declines the gesture.
     */
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {

        when (v!!.id) {
            R.id.btnLeftMask -> {
                Log.d(tag, "onTouch btnLeft")
                if (!checkInput()) return false

                handleOnTouchLeftMask(event)


            }
            R.id.btnRightMask -> {
                Log.d(tag, "onTouch btnRight")
                if (!checkInput()) return false
                handleOnTouchRightMask(event)
            }
        }

        return true
    }

    private fun handleOnTouchLeftMask(event: MotionEvent?) {
        if (event == null) return
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                mainEditorActivity.runOnUiThread {
                    txtDurationOfItemPhoto?.visibility =
                        View.VISIBLE
                }
                saveTouchLeftOrRight = Pair(true, false)
                CustomTimelineVideo.onLockScroll()
                initTouchDown(event)
            }
            MotionEvent.ACTION_MOVE -> {

                initTouchDown(event)


                // Dragging left makes the item wider. The width is capped at the start width and
                // kept at or above widthMin. With a start width of 200, dragging 50 px right gives
                // 150, a spacer of 50 and a border shifted 50 px right, so the item's right edge
                // stays fixed.
                val distance = -(event.x - pointTouchDown.x)

                saveNewWidthOfItemPhoto = (saveWidthWhenTouchDown + distance).toInt()
                if (saveNewWidthOfItemPhoto > saveWidthWhenTouchDown) {
                    saveNewWidthOfItemPhoto = saveWidthWhenTouchDown
                }
                if (saveNewWidthOfItemPhoto < widthMin) {
                    saveNewWidthOfItemPhoto = widthMin
                }
                val widthSpace = (saveWidthWhenTouchDown - saveNewWidthOfItemPhoto)
                viewSpaceStart?.layoutParams?.width = widthSpace
                val translationX = widthSpace + saveTranslateX
                layoutRootViewBorderItemPhoto?.translationX = translationX
                txtDurationOfItemPhoto?.translationX = translationX + paddingStartTextDuration

                showDuration(saveNewWidthOfItemPhoto)
                setNewWidth()
            }
            MotionEvent.ACTION_UP -> {
                touchUp(event)
            }
            MotionEvent.ACTION_CANCEL -> {
                touchUp(event)
            }
        }
    }

    private fun handleOnTouchRightMask(event: MotionEvent?) {
        if (event == null) return
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mainEditorActivity.runOnUiThread {
                    txtDurationOfItemPhoto?.visibility =
                        View.VISIBLE
                }

                saveTouchLeftOrRight = Pair(false, true)
                CustomTimelineVideo.onLockScroll()
                initTouchDown(event)
            }
            MotionEvent.ACTION_MOVE -> {

                initTouchDown(event)

                // The right handle can grow the item without limit; only widthMin is enforced. The
                // text follows the right edge, offset back by the text width and gap.
                val distance = event.x - pointTouchDown.x
                saveNewWidthOfItemPhoto = (saveWidthWhenTouchDown + distance).toInt()
                if (saveNewWidthOfItemPhoto < widthMin) {
                    saveNewWidthOfItemPhoto = widthMin
                }
                Log.d(tag,"widthMin = "+widthMin.toString())
                Log.d(tag,"saveNewWidthOfItemPhoto = "+saveNewWidthOfItemPhoto.toString())
                val translationX = saveNewWidthOfItemPhoto + widthViewLeftRightTouch
                txtDurationOfItemPhoto?.translationX =
                    saveTranslateX + translationX - paddingEndTextDuration

                showDuration(saveNewWidthOfItemPhoto)

                setNewWidth()
            }
            MotionEvent.ACTION_UP -> {


                touchUp(event)

            }
            MotionEvent.ACTION_CANCEL -> {
                touchUp(event)

            }
        }
    }

    /**
     * Previews the item at the dragged width and sizes the border to the new width plus both
     * handles.
     */
    private fun setNewWidth() {
        val itemPhotoCurrent = controllerPhotos!!.itemPhotoCurrent
        itemPhotoCurrent?.previewWithLayout(saveNewWidthOfItemPhoto)


        refreshLayoutPhoto()

        val widthWhenTouchMove = saveNewWidthOfItemPhoto + widthViewLeftRightTouch*2
        val params = FrameLayout.LayoutParams(widthWhenTouchMove.toInt(), defineHeightItemPhoto)
        layoutRootViewBorderItemPhoto?.layoutParams = params

    }

    private fun showDuration(width: Int) {
        runCatching {
            // Integer division counts whole frames; each frame is 1000/30 ms. The %.3s format cuts
            // the seconds string to three characters. Width 150 at 300 px per 30 frames gives 15
            // frames, which is 500 ms and displays as "0.5s". Any exception, such as division by
            // zero, is swallowed and the text is left unchanged.
            val duration = (width / (defineWidthItemPhoto/30)) * (1000f / 30f)
            val text = String.format("%.3ss",(duration/1000f).toString())
            txtDurationOfItemPhoto?.text = text
        }


    }
}
