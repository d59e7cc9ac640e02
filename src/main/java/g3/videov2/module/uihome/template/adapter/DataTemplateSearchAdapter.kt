/*
 * Binds search results into a RecyclerView where each row is either a template card or an ad slot,
 * chosen per item by its typeItem. Every row inflates the same layout, so binding switches between
 * the card (viewItem) and the ad container (llAdsMusic) and resets whichever one the previous bind
 * used. Cover and video links are built from startLink plus the item's folder and a 1-based index.
 * A card's click reports indexNoAds rather than the adapter position. Ad rows share just two ad
 * views, set through setViewAds, which move between holders as rows bind.
 */
package g3.videov2.module.uihome.template.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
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
import com.makeramen.roundedimageview.RoundedImageView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.utils.Constants

import kotlinx.android.extensions.LayoutContainer

class DataTemplateSearchAdapter(
    private val startLink: String,
    private val database: List<Database>,
    private val listSearch: ArrayList<SearchTemplate.SearchData>,
    private val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared ad views: even ad rows get viewAds1 and odd ad rows get viewAds2. Both stay null
     * until setViewAds is called, and while null, ad rows show no ad.
     */
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    /**
     * Looked up in loadItem with an ADS template's video link; a stored link hides the watch-video
     * badge.
     */
    private var hawkUtils: HawkUtils<String>? = HawkUtils("CACHE_VIDEO_TMP")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_data_template, parent, false)
        return LibHolder(view)
    }

    /**
     * Both arguments must be LinearLayouts, or the casts throw ClassCastException. Rows already
     * bound keep their old content until they are bound again.
     */
    fun setViewAds(
        viewAds1: ViewGroup,
        viewAds2: ViewGroup
    ) {
        this.viewAds1 = viewAds1 as LinearLayout
        this.viewAds2 = viewAds2 as LinearLayout
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) {
            holder.container(position)
        }
    }

    /**
     * Same as listSearch.size, so an empty list gives 0 rows.
     */
    override fun getItemCount(): Int {
        return if (listSearch.isNotEmpty()) {
            listSearch.size
        } else {
            0
        }
    }

    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View
            get() = itemView

        fun container(position: Int) {
            // typeItem alone decides the row kind; listDatum.type only picks the badge inside
            // loadItem.
            if (listSearch.get(position).typeItem == ListDatum.TypeTemplate.TYPE_ADS) {
                loadAds(itemView, position)
            } else {
                loadItem(itemView, position)
            }
        }

        private fun loadItem(itemView: View, position: Int) {
            // This holder may last have shown an ad, so the card is shown again and the ad
            // container hidden.
            containerView.findViewById<RelativeLayout>(R.id.viewItem).visibility = View.VISIBLE
            containerView.findViewById<LinearLayout>(R.id.llAdsMusic).visibility = View.GONE
            // positionListData is 0-based but the folders are 1-based. With nameFolder "a" and
            // positionListData 0, the link ends in a/1/cover.jpg and the video link below ends in
            // a/1/video.mp4.
            val coverLink =
                startLink + "${listSearch.get(position).nameFolder}/${listSearch[position].positionListData.plus(
                    1
                )}/cover.jpg"
            val videoLink =
                "${startLink}${listSearch.get(position).nameFolder}/${listSearch[position].positionListData.plus(
                    1
                )}/video.mp4"

            // The description is followed by each hashtag name as " #name", so description "Fun"
            // with tags x and y gives "Fun #x #y". listDatum and its hashtag list must be non-null
            // here, or the !! below throws.
            var info = listSearch[position].listDatum?.description ?: ""

            listSearch[position].listDatum?.hashtag!!.let { list ->
                for (item in list.indices) {
                    info += " #" + list[item].name
                }
            }

            containerView.findViewById<TextView>(R.id.txtDes).text = info
            // Rows are numbered by adapter position plus one, so ad rows count in the numbering.
            containerView.findViewById<TextView>(R.id.titleSize).text =
                itemView.context.getString(R.string.video_template) + " " + (position + 1)
            containerView.findViewById<TextView>(R.id.hearVideo).text =
                listSearch.get(position).listDatum?.favorite?.size.toString()
            listSearch.get(position).listDatum?.let {
                Constants.prettyCount(it.favorite?.size!!)
            }
            // The view count goes through Constants.prettyCount, while the heart count above shows
            // the raw size of the favorite list.
            containerView.findViewById<TextView>(R.id.viewVideo).text =
                Constants.prettyCount(listSearch.get(position).listDatum?.view!!).toString()

            Glide.with(itemView.context).load(coverLink)
                .into(containerView.findViewById<ImageView>(R.id.imgIconFilter))

            // Sizes the image to the screen and loads the cover again with disk caching. Glide
            // cancels the earlier request into the same view, so this load is the one that shows.
            setImageData(
                itemView.context, containerView.findViewById<RoundedImageView>(R.id.imgIconFilter),
                coverLink, listSearch[position].listDatum!!
            )

            itemView.setOnClickListener {
                // Reports the item's index in the list without ad rows, so the caller can map it
                // to data that holds no ads.
                onItemClick(listSearch[position].indexNoAds)
            }

            // ADS shows the watch-video icon unless the video link is cached or the user is VIP.
            // FREE hides the badge. VIP shows the VIP icon only to non-VIP users.
            when (listSearch.get(position).listDatum?.type) {
                "ADS" -> {
                    if (!hawkUtils?.isItemExist(videoLink)!! && !Constants.isVip()) {
                        containerView.findViewById<ImageView>(R.id.imgViewType).visibility =
                            View.VISIBLE
                        containerView.findViewById<ImageView>(R.id.imgViewType)
                            .setImageResource(R.drawable.ic_watch_video)
                    } else {
                        containerView.findViewById<ImageView>(R.id.imgViewType).visibility =
                            View.GONE
                    }
                }
                "FREE" -> {
                    containerView.findViewById<ImageView>(R.id.imgViewType).visibility = View.GONE
                }
                "VIP" -> {
                    if (Constants.isVip()) {
                        containerView.findViewById<ImageView>(R.id.imgViewType).visibility =
                            View.GONE
                    } else {
                        containerView.findViewById<ImageView>(R.id.imgViewType).visibility =
                            View.VISIBLE
                        containerView.findViewById<ImageView>(R.id.imgViewType)
                            .setImageResource(R.drawable.ic_vip_template)
                    }
                }
            }
        }

        private fun loadAds(viewHolder: View, position: Int) {
            // Even positions take viewAds1 and odd positions take viewAds2, so ad rows at 3 and 8
            // get viewAds2 and viewAds1.
            viewHolder.findViewById<RelativeLayout>(R.id.viewItem).visibility = View.GONE
            val viewAds: LinearLayout? = when (position % 2 == 0) {
                true -> {
                    viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).apply {
                        // Clears whatever ad this recycled row held before, so the container holds
                        // at most one ad view.
                        if (this.childCount > 0) {
                            this.removeAllViews()
                        }
                    }

                    // A view can have only one parent, and addView throws if it already has one.
                    // The shared ad view is therefore detached from the row that last showed it,
                    // which leaves that row with an empty ad container.
                    if (viewAds1?.parent != null) {
                        (viewAds1?.parent as ViewGroup).removeView(viewAds1)
                    }
                    this@DataTemplateSearchAdapter.viewAds1
                }
                false -> {
                    viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).apply {
                        if (this.childCount > 0) {
                            this.removeAllViews()
                        }
                    }
                    if (viewAds2?.parent != null) {
                        (viewAds2?.parent as ViewGroup).removeView(viewAds2)
                    }
                    this@DataTemplateSearchAdapter.viewAds2
                }
            }

            // With no ad view set, the container stays empty and its visibility is left unchanged.
            if (viewAds != null) {
                viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).addView(viewAds)
                viewHolder.findViewById<LinearLayout>(R.id.llAdsMusic).visibility = View.VISIBLE
            }
        }


        private fun setImageData(
            context: Context,
            imageView: ImageView,
            res: String,
            item: ListDatum
        ) {
            // The context must be an Activity, since the cast throws otherwise.
            val displayMetrics = DisplayMetrics()
            val activity = context as Activity
            activity.windowManager
                .defaultDisplay
                .getMetrics(displayMetrics)

            val deviceWidth: Int = displayMetrics.widthPixels
            // Card width is 45% of the screen width, and height follows the template's ratio given
            // as "width/height". On a 1080 px screen with ratio "9/16", width is 486 and height is
            // 16/9 × 486 = 864. A ratio without "/" makes imgRatio[1] throw.
            val width = deviceWidth * 0.45
            val imgRatio = item.ratio.toString().split("/")
            val ratio = imgRatio[1].toFloat() / imgRatio[0].toFloat()
            imageView.layoutParams.width = width.toInt()
            imageView.layoutParams.height = (ratio * width).toInt()

            // Covers are stored on disk with DiskCacheStrategy.ALL but kept out of Glide's memory
            // cache.
            Glide.with(activity)
                .load(res)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true).into(imageView)
        }

    }
}
