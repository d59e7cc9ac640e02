package g3.videov2.module.uihome.fragment

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel

class GalleryGifFragment : GalleryBaseFragment<GifModel>() {
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    override val mAdapter = RowAdapter(R.layout.gallery_item_gif) { view, item ->
        view.findViewById<TextView>(R.id.galleryItemTvName).text = item.nameGif
        Glide.with(view).load(item.pathGif).into(view.findViewById<ImageView>(R.id.galleryItemImgThumb))
    }

    override fun pathOf(item: GifModel): String = item.pathGif
    override fun isPicked(item: GifModel): Boolean = item.isSelected
    override fun setPicked(item: GifModel, picked: Boolean) {
        item.isSelected = picked
    }

    /** The GIF list has no ad rows: the views are only kept. */
    fun setViewAds(viewAds1: LinearLayout, viewAds2: LinearLayout) {
        this.viewAds1 = viewAds1
        this.viewAds2 = viewAds2
    }

    companion object {
        fun newInstance(
            activity: UiHomeActivity,
            list: ArrayList<GifModel>,
            onGalleryInterface: OnGalleryInterface?,
            viewAds1: LinearLayout?,
            viewAds2: LinearLayout?
        ) = GalleryGifFragment().apply {
            init(activity, list)
            this.viewAds1 = viewAds1
            this.viewAds2 = viewAds2
        }
    }
}
