/*
 * Runs the photo tab, a three-column grid of images, each showing its name and a Glide thumbnail
 * loaded from its path. Picking works through each item's isSelected flag. A tap outside selection
 * opens the file in the editor through the base fragment's openItem.
 */
package g3.videov2.module.uihome.fragment

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.GifModel

/**
 * Declared open so that the GIF tab can reuse this grid unchanged.
 */
open class GalleryPhotoFragment : GalleryBaseFragment<GifModel>() {
    override val mAdapter = RowAdapter(R.layout.gallery_item_gif) { view, item ->
        view.findViewById<TextView>(R.id.galleryItemTvName).text = item.nameGif
        // Glide scales the thumbnail from the file path itself, so no preview file is needed.
        Glide.with(view).load(item.pathGif).into(view.findViewById<ImageView>(R.id.galleryItemImgThumb))
    }

    override fun pathOf(item: GifModel): String = item.pathGif
    override fun isPicked(item: GifModel): Boolean = item.isSelected
    override fun setPicked(item: GifModel, picked: Boolean) {
        item.isSelected = picked
    }

    companion object {
        fun newInstance(activity: UiHomeActivity, list: ArrayList<GifModel>, onGalleryInterface: OnGalleryInterface?) =
            GalleryPhotoFragment().apply { init(activity, list) }
    }
}
