/*
 * Runs the music tab, a one-column list of audio rows showing each file's name and its duration as
 * text. The base fragment drives selection, toggling each item's isSelected flag, and deletes the
 * picked files. A tap outside selection opens nothing.
 */
package g3.videov2.module.uihome.fragment

import android.widget.TextView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

class GalleryMp3Fragment : GalleryBaseFragment<MusicModel>() {
    /**
     * A single column, so each row takes the full width.
     */
    override val spanCount = 1

    override val mAdapter = RowAdapter(R.layout.gallery_item_mp3) { view, item ->
        view.findViewById<TextView>(R.id.galleryItemTvName).text = item.nameMusic
        // The duration in milliseconds becomes clock text, so 65000 shows as "01:05".
        view.findViewById<TextView>(R.id.galleryItemTvDuration).text =
            UiHomeAppUtils().convertLongDurationToText(item.durationMusic)
    }

    override fun pathOf(item: MusicModel): String = item.pathMusic
    override fun isPicked(item: MusicModel): Boolean = item.isSelected
    override fun setPicked(item: MusicModel, picked: Boolean) {
        item.isSelected = picked
    }

    /** The editor takes no music file, so a tap outside selection opens nothing. */
    override fun openItem(item: MusicModel) {}

    companion object {
        fun newInstance(activity: UiHomeActivity, list: ArrayList<MusicModel>, onGalleryInterface: OnGalleryInterface?) =
            GalleryMp3Fragment().apply { init(activity, list) }
    }
}
