/*
 * Runs the video tab through GalleryVideoAdapter instead of the base RowAdapter. The adapter reads
 * the fragment's own list and sends taps and long presses back to the base click handlers. The
 * fragment tells the adapter when selection mode starts or ends, and it can pass on two ad views.
 */
package g3.videov2.module.uihome.fragment

import android.widget.LinearLayout

import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.adapter.GalleryVideoAdapter
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.VideoModel

class GalleryVideoFragment : GalleryBaseFragment<VideoModel>() {
    /**
     * The adapter gets mListData itself, not a copy, so refills and deletions in the base class
     * show up in it after each notify.
     */
    override val mAdapter = GalleryVideoAdapter(mListData, { onClickItem(it) }, { onLongClickItem(it) })

    override fun pathOf(item: VideoModel): String? = item.pathVideo
    override fun isPicked(item: VideoModel): Boolean = item.isSelected
    override fun setPicked(item: VideoModel, picked: Boolean) {
        item.isSelected = picked
    }

    /**
     * The adapter keeps its own selection flag, so each change of isChoose is copied into it.
     */
    override fun onChooseChanged() {
        mAdapter.isSelected = isChoose
    }

    fun setViewAds(viewAds1: LinearLayout, viewAds2: LinearLayout) {
        mAdapter.setViewAds(viewAds1, viewAds2)
    }

    companion object {
        fun newInstance(
            activity: UiHomeActivity,
            list: ArrayList<VideoModel>,
            onGalleryInterface: OnGalleryInterface?,
            viewAds1: LinearLayout?,
            viewAds2: LinearLayout?
        ) = GalleryVideoFragment().apply {
            init(activity, list)
            // Ad views are set only when both are given; otherwise the adapter keeps none.
            if (viewAds1 != null && viewAds2 != null) setViewAds(viewAds1, viewAds2)
        }
    }
}
