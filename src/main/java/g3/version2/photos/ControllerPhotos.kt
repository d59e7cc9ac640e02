package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import g3.version2.photos.transition.objectdata.basic.Infinite2
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import kotlin.jvm.internal.Ref

/** The items of the timeline, in order, and their frames (30 a second). */
class ControllerPhotos(val mainEditorActivity: MainEditorActivity) {
    companion object {
        const val TYPE_TRANSITION_INFINITE2 = "Infinite2"
    }

    val listItemPhoto = ArrayList<ItemPhoto>()
    var itemPhotoCurrent: ItemPhoto? = null
    private var controllerPhotosListener: ControllerPhotosListener? = null

    fun setControllerPhotosListener(controllerPhotosListener: ControllerPhotosListener) {
        this.controllerPhotosListener = controllerPhotosListener
    }

    /** New items for [listPathPhoto]: photos get the default duration, videos their own length. */
    fun init(listPathPhoto: ArrayList<String>) {
        load(listPathPhoto.map { ItemPhotoData().apply { pathPhoto = it } }, true, {})
    }

    /** New items for [listPathPhoto], put into the timeline at [index]. */
    fun addMore(listPathPhoto: ArrayList<String>, index: Int, onLoaded: () -> Unit) {
        load(listPathPhoto.map { ItemPhotoData().apply { pathPhoto = it } }, true, onLoaded, index)
    }

    /** Items of a saved project, with their durations, transitions and masks. */
    fun initDataFromProject(listItemPhotoData: ArrayList<ItemPhotoData>, finished: () -> Unit) {
        load(listItemPhotoData, false, ControllerPhotosOnInitDataFromProjectLoadDone(this, finished))
    }

    /** Loads the items off the UI thread; with an [indexAddMore] they go there, into a timeline already shown. */
    private fun load(listData: List<ItemPhotoData>, isNew: Boolean, onLoaded: () -> Unit, indexAddMore: Int = -1) {
        Thread {
            val items = listData.map { data ->
                ItemPhoto(mainEditorActivity, this, data).also {
                    it.loadData()
                    if (isNew && it.isVideo) data.durationPhoto = it.itemVideoData!!.durationVideo / 1000
                }
            }
            mainEditorActivity.runOnUiThread {
                items.forEach { it.createLayout() }
                val index = if (indexAddMore >= 0) indexAddMore else listItemPhoto.size
                listItemPhoto.addAll(index, items)
                reCalculateIndexFrame()
                controllerPhotosListener?.onLoadListPhotosCompleted(ArrayList(items), indexAddMore >= 0, index)
                iniTransitionWhenRatioVideoChange()
                onLoaded()
            }
        }.start()
    }

    fun getTotalFrame(): Int = listItemPhoto.lastOrNull()?.itemPhotoData?.endIndexFrame ?: 0

    fun getItemPhotoAtFrame(indexFrame: Int): ItemPhoto? =
        listItemPhoto.firstOrNull { indexFrame >= it.itemPhotoData.startIndexFrame && indexFrame < it.itemPhotoData.endIndexFrame }

    fun reCalculateIndexFrame() {
        var indexFrame = 0
        for (itemPhoto in listItemPhoto) {
            itemPhoto.itemPhotoData.startIndexFrame = indexFrame
            indexFrame += itemPhoto.itemPhotoData.qtyFrame
            itemPhoto.itemPhotoData.endIndexFrame = indexFrame
        }
    }

    fun getMinDurationItemPhoto(): Int = listItemPhoto.minOfOrNull { it.itemPhotoData.durationPhoto } ?: 1000

    /** A tap selects the item (border, duration, preview); a tap on the selected item closes the border. */
    fun onClickItemPhoto(itemPhoto: ItemPhoto) {
        if (itemPhoto === itemPhotoCurrent && itemPhoto.isShowBorder) {
            itemPhoto.isShowBorder = false
            ManagerPhotos.onHideEditorListener()
            return
        }
        itemPhotoCurrent?.isShowBorder = false
        itemPhotoCurrent = itemPhoto
        itemPhoto.isShowBorder = true
        ManagerPhotos.onItemPhotoClickListener(itemPhoto)
        ManagerPhotos.onItemClickListener()
    }

    fun deleteItemPhoto(itemPhoto: ItemPhoto) {
        listItemPhoto.remove(itemPhoto)
        (itemPhoto.layout?.parent as? ViewGroup)?.removeView(itemPhoto.layout)
        itemPhoto.release()
        if (itemPhotoCurrent === itemPhoto) itemPhotoCurrent = null
        reCalculateIndexFrame()
    }

    /** Photos take [duration]; videos keep their own length. */
    fun applyDurationForAll(duration: Int) {
        listItemPhoto.filter { !it.isVideo }.forEach { it.setDuration(duration) }
        reCalculateIndexFrame()
    }

    fun duplicateItemPhoto(itemPhoto: ItemPhoto) {
        val copy = ItemPhoto(mainEditorActivity, this, itemPhoto.itemPhotoData.copy())
        Thread {
            copy.loadData()
            mainEditorActivity.runOnUiThread {
                copy.createLayout()
                val index = listItemPhoto.indexOf(itemPhoto) + 1
                listItemPhoto.add(index, copy)
                reCalculateIndexFrame()
                controllerPhotosListener?.onDuplicateItemPhoto(copy, index)
                hideLayoutTransitionEnd()
            }
        }.start()
    }

    /** The transition button of [itemPhoto]: Infinite2 into the next item, or off when it is on. */
    fun applyTransition(itemPhoto: ItemPhoto) {
        val index = listItemPhoto.indexOf(itemPhoto)
        if (index < 0 || index >= listItemPhoto.size - 1) return
        if (itemPhoto.itemPhotoData.typeTransition.isNotEmpty()) {
            itemPhoto.itemPhotoData.typeTransition = ""
            initTransition(itemPhoto)
            mainEditorActivity.refreshDraw()
            return
        }
        itemPhoto.itemPhotoData.typeTransition = TYPE_TRANSITION_INFINITE2
        val listNeedCutBody = arrayListOf(itemPhoto, listItemPhoto[index + 1])
        cutBodyAll(listNeedCutBody, this, Ref.IntRef().apply { element = listNeedCutBody.size }) {
            initTransition(itemPhoto)
            mainEditorActivity.refreshDraw()
        }
    }

    private fun initTransition(itemPhoto: ItemPhoto) {
        val next = listItemPhoto.getOrNull(listItemPhoto.indexOf(itemPhoto) + 1)
        val isOn = itemPhoto.itemPhotoData.typeTransition.isNotEmpty() && next != null
        itemPhoto.btnTransition?.setImageResource(if (isOn) R.drawable.editor_ic_transition_selected else R.drawable.editor_ic_transition)
        if (!isOn || itemPhoto.bitmap == null || next!!.bitmap == null) {
            itemPhoto.objectTransition = null
            return
        }
        val size = Video.widthHeightVideo
        val canvasTransition = Canvas(Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888))
        itemPhoto.objectTransition = Infinite2().also {
            it.init(itemPhoto, itemPhoto.itemPhotoData.typeTransition, itemPhoto.bitmap, next.bitmap, canvasTransition, false)
        }
    }

    /** Transitions are laid out for the frame size, so they are prepared again for a new ratio or order. */
    fun iniTransitionWhenRatioVideoChange() {
        listItemPhoto.forEach { initTransition(it) }
    }

    private fun setVisibilityIconTransition(itemPhoto: ItemPhoto, isShow: Boolean) {
        itemPhoto.btnTransition?.visibility = if (isShow && itemPhoto !== listItemPhoto.lastOrNull()) View.VISIBLE else View.INVISIBLE
    }

    fun showIconTransitionPrevious() {
        listItemPhoto.forEach { setVisibilityIconTransition(it, true) }
    }

    /** The border of the selected item covers the button of the item before it. */
    fun hideIconTransitionOfItemPhotoPreviousById(id: String) {
        val index = listItemPhoto.indexOfFirst { it.itemPhotoData.idItemPhoto == id }
        if (index > 0) setVisibilityIconTransition(listItemPhoto[index - 1], false)
    }

    /** The last item has nothing to go into. */
    fun hideLayoutTransitionEnd() {
        showIconTransitionPrevious()
    }

    fun hideAllIconTransitionWhenTouchChangeDuration() {
        listItemPhoto.forEach { setVisibilityIconTransition(it, false) }
    }

    fun showAllIconTransitionWhenTouchChangeDuration() {
        showIconTransitionPrevious()
    }
}
