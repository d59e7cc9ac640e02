/*
 * Shows a list of VideoModel rows where each row is either a video tile or an ad slot, using one
 * shared row layout for both. onBindViewHolder passes the item to VideoHolder.container, which
 * branches on typeItem. Ad rows go to loadAds, which moves one of two shared ad views into the
 * row. Video rows go to loadItem, which fills in the text, loads the thumbnail through Glide, sets
 * the pick badge and wires the click handlers. The adapter-wide isSelected flag turns pick mode on
 * for every row, and taps report the bound position back through onSelectVideo and
 * onLongTouchVideo.
 */
package g3.videov2.module.uihome.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import java.util.ArrayList

import kotlinx.android.extensions.LayoutContainer

class GalleryVideoAdapter(
    private var mListData: ArrayList<VideoModel>,
    private val onSelectVideo: (position: Int) -> Unit,
    private val onLongTouchVideo: (position: Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each ad view is a single View shared by every ad row of its parity, so it can sit in only
     * one row at a time. Both are null until setViewAds is called.
     */
    var viewAds1 :LinearLayout? = null
    var viewAds2 :LinearLayout? = null

    /**
     * Pick mode for the whole adapter, separate from each VideoModel's own isSelected. The badge
     * reflects it only when a row is bound, but the click listener reads it at the moment of the
     * tap.
     */
    var isSelected: Boolean = false
    /**
     * There is no viewType, so every holder can be bound as either kind later. For that reason
     * loadItem and loadAds each hide the other kind's part of the row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.gallery_item_video, parent, false)
        )

    }

    /**
     * The casts throw ClassCastException unless both views are LinearLayouts. notifyDataSetChanged
     * rebinds every row so that ad rows take up the new views.
     */
    fun setViewAds(viewAds1 :ViewGroup, viewAds2 :ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mListData[position]
        // onCreateViewHolder only ever creates VideoHolder, so this check always passes.
        if (holder is VideoHolder) {
            holder.container(item, position)
        }
    }

    override fun getItemCount(): Int = mListData.size

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun container(item: VideoModel, position: Int) {
            if(item.typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                Log.d("LOC_VP_ADS", "container")
                loadAds(itemView, position)
            }
            else{
                loadItem(item, position)
            }
        }

        private fun loadItem(item: VideoModel, position: Int) {

            // Undoes what loadAds may have done to this recycled row by showing the tile and
            // hiding the ad container.
            containerView?.findViewById<RelativeLayout>(R.id.galleryItemVideoLayoutItem)?.visibility = View.VISIBLE
            containerView?.findViewById<LinearLayout>(R.id.llAdsMusic)?.visibility = View.GONE
            containerView?.findViewById<TextView>(R.id.galleryItemVideoTvName)?.visibility = View.GONE
            containerView?.findViewById<TextView>(R.id.galleryItemVideoTvName)?.text = item.nameVideo
            containerView?.findViewById<TextView>(R.id.galleryItemVideoTvDuration)?.text =
                UiHomeAppUtils().convertLongDurationToText(item.durationVideo)
            val context = itemView.context

            val imgRound = containerView?.findViewById<RoundedImageView>(R.id.galleryItemVideoImgThumb)
            if (imgRound != null) {
                setImageData(context, imgRound, item.pathVideo)
            }

            // Two levels decide the look. When the adapter is in pick mode and the item is
            // selected, the row gets the pick icon and the accent border; an unselected item gets
            // the un-pick icon and the faint border. Outside pick mode the badge is gone and the
            // border is faint whatever the item flag says.
            if (isSelected) {
                containerView?.findViewById<ImageView>(R.id.galleryItemVideoImgPick)?.visibility =
                    View.VISIBLE
                if (mListData[position].isSelected) {
                    containerView?.findViewById<ImageView>(R.id.galleryItemVideoImgPick)
                        ?.setImageResource(R.drawable.gallery_ic_pick)
                    containerView?.findViewById<RoundedImageView>(R.id.galleryItemVideoImgThumb)?.borderColor =
                        Color.parseColor("#6C6CF4")
                } else {
                    containerView?.findViewById<ImageView>(R.id.galleryItemVideoImgPick)
                        ?.setImageResource(R.drawable.gallery_ic_un_pick)
                    containerView?.findViewById<RoundedImageView>(R.id.galleryItemVideoImgThumb)?.borderColor =
                        Color.parseColor("#1AFFFFFF")
                }
            } else {
                containerView?.findViewById<ImageView>(R.id.galleryItemVideoImgPick)?.visibility =
                    View.GONE
                containerView?.findViewById<RoundedImageView>(R.id.galleryItemVideoImgThumb)?.borderColor =
                    Color.parseColor("#1AFFFFFF")
            }



            // The click handler captures the position that was bound here, and that position is
            // what the callbacks receive.
            containerView?.findViewById<RelativeLayout>(R.id.galleryItemVideoLayoutItem)
                ?.setOnClickListener {
                    if (isSelected.not()) {
                        // Outside pick mode the tap first runs the scale animation, and the
                        // callback is posted 100 ms later on the main thread so the animation can
                        // show. In pick mode the callback fires at once.
                        UiHomeAppUtils().scaleWhenClick(
                            containerView?.findViewById<RelativeLayout>(R.id.galleryItemVideoLayoutItem)!!
                        )
                        Handler(Looper.getMainLooper()).postDelayed({
                            onSelectVideo.invoke(position)
                        }, 100)
                    } else {
                        onSelectVideo.invoke(position)
                    }

                }
            containerView?.findViewById<RelativeLayout>(R.id.galleryItemVideoLayoutItem)
                ?.setOnLongClickListener {
                    onLongTouchVideo.invoke(position)
                    // Returning true consumes the long press, so no ordinary click follows it.
                    true
                }
        }

        private fun loadAds(rowView: View, position: Int){
            containerView?.findViewById<RelativeLayout>(R.id.galleryItemVideoLayoutItem)?.visibility = View.GONE
            // Even positions show the first ad view, odd positions the second
            val viewAds = if (position % 2 == 0) {
                // Clears any child left over from an earlier bind of this row before the shared ad
                // view is attached.
                val containerView2: LinearLayout = rowView.findViewById(R.id.llAdsMusic)
                if (containerView2.childCount > 0) {
                    containerView2.removeAllViews()
                }

                // The ad view may still be attached to another row, and addView throws
                // IllegalStateException for a child that already has a parent. Detaching it first
                // means the row bound last takes the ad and the earlier row loses it.
                if (viewAds1?.parent != null) {
                    (viewAds1?.parent as ViewGroup).removeView(viewAds1)
                }
                viewAds1
            } else {
                val containerView2: LinearLayout = rowView.findViewById(R.id.llAdsMusic)
                if (containerView2.childCount > 0) {
                    containerView2.removeAllViews()
                }
                if (viewAds2?.parent != null) {
                    (viewAds2?.parent as ViewGroup).removeView(viewAds2)
                }
                viewAds2
            }

            // With no ad view, the container stays empty and its visibility is not changed.
            if (viewAds != null) {
                rowView.findViewById<LinearLayout>(R.id.llAdsMusic)
                    .addView(viewAds)
                rowView.findViewById<LinearLayout>(R.id.llAdsMusic).visibility = View.VISIBLE
            }
        }
        /**
         * Loads through a CustomViewTarget bound to the image view, so the bitmap is applied by
         * hand when ready, a new load into a rebound row cancels the row's earlier one, and a
         * cleared load leaves the view.
         */
        private fun setImageData(context: Context, imageView: ImageView, res: String?) {
            Glide.with(context)
                .asBitmap()
                .load(res)
                .priority(Priority.IMMEDIATE)
                .into(object : CustomViewTarget<ImageView, Bitmap>(imageView) {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        imageView.setImageBitmap(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                        imageView.setImageDrawable(placeholder)
                    }
                })
        }
    }
}
