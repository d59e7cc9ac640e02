/*
 * Keeps the mask list in step with the photo selected on the timeline. Whenever the popup shows,
 * the list's highlight is read from that photo's indexMask. A tap writes the tapped position back
 * into that field and redraws the preview. Apply-for-all copies the current photo's index to every
 * photo in the controller's list, redraws and closes the popup. Index 0 is the "none" entry, which
 * the preview draws with no mask.
 */
package g3.version2.popup

import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.version2.BaseUI
import g3.version2.editor.customview.mask.DataMask
import g3.version2.editor.customview.mask.MaskAdapter
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import mylibsutil.util.ExtraUtils

/** The mask list for the selected photo: a tap masks it ("none" removes the mask); apply gives its mask to all photos. */
class PopupMask(private val mainEditorActivity: MainEditorActivity, layoutParent: FrameLayout?, idTitle: Int, idLayout: Int) :
    BaseUI(mainEditorActivity, layoutParent, idTitle, idLayout) {
    /**
     * Created in onCreate; the null-safe calls cover any use before that.
     */
    private var maskAdapter: MaskAdapter? = null

    override fun onCreate() {
        // Thumbnails are 64 dp square, converted once to pixels for both sides.
        val size = ExtraUtils.convertDpToPixel(64f, mainEditorActivity).toInt()
        // A tap on a list entry reports its position to selectMask.
        maskAdapter = MaskAdapter(size, size, DataMask.listMask) { selectMask(it) }
        layout!!.findViewById<RecyclerView>(R.id.rcViewMask).apply {
            layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = maskAdapter
        }
    }

    override fun show() {
        super.show()
        fillData()
    }

    override fun fillData() {
        // With no current photo the highlight falls back to 0, the "none" entry.
        maskAdapter?.setSelectPosition(mainEditorActivity.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.indexMask ?: 0)
    }

    private fun selectMask(position: Int) {
        // Without a selected photo a tap changes nothing, not even the highlight.
        val itemPhoto = mainEditorActivity.controllerPhotos?.itemPhotoCurrent ?: return
        itemPhoto.itemPhotoData.indexMask = position
        maskAdapter?.setSelectPosition(position)
        mainEditorActivity.refreshDraw()
    }

    override fun onApplyForAll() {
        super.onApplyForAll()
        // super.onApplyForAll() has already run; with no current photo nothing more is applied and
        // the popup stays open.
        val indexMask = mainEditorActivity.controllerPhotos?.itemPhotoCurrent?.itemPhotoData?.indexMask ?: return
        mainEditorActivity.controllerPhotos?.listItemPhoto?.forEach { it.itemPhotoData.indexMask = indexMask }
        mainEditorActivity.refreshDraw()
        hide()
    }
}
