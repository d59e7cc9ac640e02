package g3.videov2.module.uihome.fragment

import android.widget.LinearLayout

import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel

/** The GIF tab lists its items as the photo tab does. */
class GalleryGifFragment : GalleryPhotoFragment() {
    /** The GIF list has no ad rows, so the ad views are not used. */
    fun setViewAds(viewAds1: LinearLayout, viewAds2: LinearLayout) {}

    companion object {
        fun newInstance(
            activity: UiHomeActivity,
            list: ArrayList<GifModel>,
            onGalleryInterface: OnGalleryInterface?,
            viewAds1: LinearLayout?,
            viewAds2: LinearLayout?
        ) = GalleryGifFragment().apply { init(activity, list) }
    }
}
