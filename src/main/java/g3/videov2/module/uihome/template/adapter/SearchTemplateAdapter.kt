/*
 * Shows trending search terms as rows, each with the term's name and an icon, and passes the
 * tapped term's name to onClick. Each bind sets the text and icon, then attaches a
 * ContainerClickListener through LibClickAnimUtils. That listener reads the adapter's listData at
 * the position captured when the row was bound.
 */
package g3.videov2.module.uihome.template.adapter

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.firebase.entities.SearchTrending

import kotlinx.android.extensions.LayoutContainer

class SearchTemplateAdapter(
    val listData: ArrayList<SearchTrending>,
    internal val onClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_trending, parent, false)
        return LibHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) {
            holder.container(position)
        }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    inner class LibHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        LayoutContainer {
        override val containerView: View?
            get() = itemView

        fun container(position: Int) {
            val title = listData[position].name
            containerView!!.findViewById<TextView>(R.id.txtTitleSearchTrending).text = title
            // Rows at positions 2, 5 and 7 get the thunder icon and all other rows the fire icon.
            // With fewer than 8 items, the later positions never occur.
            if (position == 2 || position == 5 || position == 7) {
                containerView!!.findViewById<ImageView>(R.id.imgSearchTrending)
                    .setImageResource(R.drawable.ic_thunder_trending)
            } else {
                containerView!!.findViewById<ImageView>(R.id.imgSearchTrending)
                    .setImageResource(R.drawable.ic_fire_trending)
            }
            // A new listener is attached on every bind, so a recycled row reports the term at its
            // latest bound position.
            LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(itemView,
                ContainerClickListener(
                    this@SearchTemplateAdapter,
                    position
                ))
        }

    }

    /**
     * Holds the adapter and the position from bind time. If listData changes without a rebind, a
     * tap reads whatever name now sits at that index, and an index past the end throws.
     */
    private inner class ContainerClickListener internal constructor(
        private val adapter: SearchTemplateAdapter,
        private val position: Int
    ) : OnCustomClickListener {
        override fun onCustomClick(v: View?, event: MotionEvent?) {
            adapter.onClick.invoke(adapter.listData[position].name)
        }
    }

}
