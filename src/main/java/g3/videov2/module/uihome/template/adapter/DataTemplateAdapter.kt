/*
 * Drives a RecyclerView of template entries, each showing either a thumbnail with description,
 * hashtags, counts and an access-type icon, or a shared ad view. Rows are filled when attached to
 * the window, not when bound: onViewAttachedToWindow sends ad rows to loadAds and the rest to
 * loadItem. Two ad layouts handed in through setViewAds are moved between rows by position parity.
 * Thumbnails are sized from screen width and item ratio, then loaded with Glide, and their targets
 * are kept in listGlide so detaching can mark them. Clicks report indexNoAds and indexServer to
 * onItemClick.
 */
package g3.videov2.module.uihome.template.adapter

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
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
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.ViewTarget
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.utils.Constants

import kotlinx.android.extensions.LayoutContainer

class DataTemplateAdapter(
    private val startLink: String,
    private val database: Database,
    private val listItem: ArrayList<ListDatum>,
    private val onItemClick: (index: Int, indexServer: Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Ad layouts shared by every ad row; if setViewAds has not run, ad rows get no ad view.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Read in loadItem, where an ADS item whose media link is already stored here loses its
     * watch-video icon.
     */
    private var hawkUtils: HawkUtils<String>? = HawkUtils("CACHE_VIDEO_TMP")
    /**
     * One Glide target per image view, kept up by setImageData and swept by
     * onViewDetachedFromWindow.
     */
    val listGlide = arrayListOf<ViewTarget<ImageView, Drawable>>()

    /**
     * The casts throw ClassCastException unless both groups are LinearLayouts.
     */
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LibHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_data_template, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) {
            holder.container(position)
        }
    }

    /**
     * Returns 0 whenever database.listData is null or empty, even if listItem has entries;
     * otherwise 12 items give 12 rows.
     */
    override fun getItemCount(): Int = if (database.listData.isNullOrEmpty()) 0 else listItem.size

    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {
        override val containerView: View
            get() = itemView

        /**
         * Row content is set in onViewAttachedToWindow instead.
         */
        fun container(position: Int) {

        }
    }

    /**
     * Hides item content and moves one shared ad view into llAdsMusic: even positions take
     * viewAds1 and odd ones viewAds2, so position 3 gets viewAds2.
     */
    private fun loadAds(viewHolder: View, position: Int) {
        viewHolder.findViewById<RelativeLayout>(R.id.viewItem).visibility = View.GONE
        var viewAd: LinearLayout? = null
        if (position % 2 == 0) {
            viewAd = viewAds1
            if (viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).childCount > 0) {
                viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).removeAllViews()
            }
            // A view can have only one parent, so the ad is taken from the row that last held it
            // before addView, which would otherwise throw IllegalStateException.
            if (viewAd?.parent != null) {
                (viewAd.parent as ViewGroup).removeView(viewAd)
            }
        } else {
            viewAd = viewAds2
            if (viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).childCount > 0) {
                viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).removeAllViews()
            }
            if (viewAd?.parent != null) {
                (viewAd.parent as ViewGroup).removeView(viewAd)
            }
        }
        if (viewAd != null) {
            viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).visibility = View.VISIBLE
            viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).addView(viewAd)
        }
    }

    /**
     * Fills a content row from listItem at the holder's position; hashtag, favorite and view must
     * be non-null, since the !! operators throw otherwise.
     */
    private fun loadItem(itemView: View, holder: RecyclerView.ViewHolder) {
        itemView.findViewById<RelativeLayout>(R.id.viewItem).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.llAdsMusic).visibility = View.GONE

        val fetchItem = listItem[holder.position]
        var linkThumb = ""
        var linkMedia = ""

        // For the "All" folder each item supplies its own folder and indexAmazon; otherwise the
        // database folder and indexServer are used, so folder "x" with indexServer 4 gives
        // startLink + "x/5/cover.jpg".
        if (database.nameFolder == "All") {
            linkThumb = startLink + fetchItem.nameFolder + "/" + (fetchItem.indexAmazon + 1) + "/cover.jpg"
            linkMedia = startLink + fetchItem.nameFolder + "/" + (fetchItem.indexAmazon + 1) + "/video.mp4"

        } else {
            linkThumb =
                startLink + database.nameFolder + "/" + (fetchItem.indexServer + 1) + "/cover.jpg"
            linkMedia =
                startLink + database.nameFolder + "/" + (fetchItem.indexServer + 1) + "/video.mp4"
        }

        // Each hashtag is appended as " #name", so description "Hi" with tags a and b becomes "Hi
        // #a #b".
        var tmpDes = fetchItem.description ?: ""
        for (index in fetchItem.hashtag?.indices!!) {
            tmpDes += " #" + fetchItem.hashtag!![index].name
        }
        itemView.findViewById<TextView>(R.id.txtDes).setText(tmpDes)
        itemView.findViewById<TextView>(R.id.titleSize).setText(itemView.context.getString(R.string.video_template)+" "+(fetchItem?.indexServer!!+1))
        itemView.findViewById<TextView>(R.id.hearVideo).setText(fetchItem.favorite?.size.toString())
        Constants.prettyCount(fetchItem.favorite?.size!!).toString()
        itemView.findViewById<TextView>(R.id.viewVideo).setText(
            Constants.prettyCount(fetchItem?.view!!).toString()
        )

        setImageData(
            itemView.context,
            itemView.findViewById<RoundedImageView>(R.id.imgIconFilter),
            linkThumb,
            fetchItem
        )

        // Reports the item's own indexes, not the adapter position.
        itemView.setOnClickListener {
            onItemClick(fetchItem.indexNoAds, fetchItem.indexServer)
        }
        //type icon view
        when (fetchItem.type) {
            "ADS" -> {
                // The watch-video icon shows only to a non-VIP user whose media link is not yet in
                // hawkUtils.
                if (!hawkUtils?.isItemExist(linkMedia)!! && !Constants.isVip()) {
                    itemView.findViewById<ImageView>(R.id.imgViewType).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.imgViewType)
                        .setImageResource(R.drawable.ic_watch_video)
                } else {
                    itemView.findViewById<ImageView>(R.id.imgViewType).visibility = View.GONE
                }
            }
            "FREE" -> {
                itemView.findViewById<ImageView>(R.id.imgViewType).visibility = View.GONE
            }
            "VIP" -> {
                // VIP items show the VIP icon only to non-VIP users.
                if (Constants.isVip()) {
                    itemView.findViewById<ImageView>(R.id.imgViewType).visibility = View.GONE
                } else {
                    itemView.findViewById<ImageView>(R.id.imgViewType).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.imgViewType)
                        .setImageResource(R.drawable.ic_vip_template)
                }
            }
        }

    }

    /**
     * Width is 45% of screen width less 20dp, and height is width * b / a for a ratio "a/b"; on a
     * 1080px screen where 20dp is 60px, ratio 9/16 gives width 459 and height 816. The context
     * must be an Activity, and the ratio must hold two numbers around a slash.
     */
    private fun setImageData(context: Context, imageView: ImageView, res: String, item:ListDatum) {
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
        val widthItem = (displayMetrics.widthPixels - Constants.convertDpToPixel(20F, context)) * 0.45

        val arrSize = item.ratio.toString().split("/").toTypedArray()
        val percent = arrSize[1].toFloat() / arrSize[0].toFloat()



        val heightItem = (widthItem * percent.toDouble()).toInt()
        imageView.layoutParams.width = widthItem.toInt()
        imageView.layoutParams.height = heightItem
        Log.d("LOC_VP_SIZE", "width=${widthItem.toInt()}")
        Log.d("LOC_VP_SIZE", "heightItem=${heightItem}")

        // Images are kept in Glide's disk cache but not its memory cache, and each image view's
        // latest target is recorded in listGlide in place of its earlier one.
        val target = Glide.with(context)
            .load(res)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .into(imageView)
        listGlide.removeAll { it.view == imageView }
        listGlide.add(target)
    }


    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        if (holder is LibHolder) {
            // TYPE_ADS rows receive a shared ad view; all other rows receive item content.
            if (listItem[holder.position].typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                loadAds(holder.itemView, holder.position)
            } else {
                loadItem(holder.itemView, holder)

            }


        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Every recorded target is marked on each detach, not only the detaching holder's;
        // clearOnDetach makes Glide clear a target's request when its view leaves the window and
        // restart it on reattach.
        for (i in 0 until listGlide.size) {
            listGlide[i].clearOnDetach()
        }
    }
}
