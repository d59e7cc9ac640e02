/*
 * Shows up to five cached search titles, each with a close icon. Taps on the row or on the icon
 * pass that row's string to the caller's lambdas.
 */
package g3.videov2.module.uihome.template.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R

import kotlinx.android.extensions.LayoutContainer

class TitleCacheSearchAdapter(
    val listData: ArrayList<String>,
    private val onClick: (String) -> Unit,
    private val onClickClose: (String) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LibHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_title_cache_search, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) {
            holder.container(position)
        }
    }


    /**
     * Caps the visible rows at five: a list of 8 titles shows only indices 0 to 4, while a list of
     * 3 shows all 3.
     */
    override fun getItemCount(): Int {
        return if (listData.size <= 5) {
            listData.size
        } else {
            5
        }

    }

    inner class LibHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Called on every bind. Both listeners read listData at the position given here, so they
         * report the string that was at that index when the row was bound.
         */
        fun container(position: Int) {
            containerView.findViewById<TextView>(R.id.txtTitleSearch).text = listData[position]
            itemView.setOnClickListener {
                onClick.invoke(listData[position])
            }
            containerView.findViewById<ImageView>(R.id.imgCloseCacheSearch).setOnClickListener {
                onClickClose.invoke(listData[position])
                // The adapter removes nothing itself. This full redraw only shows whatever
                // onClickClose changed in the shared listData, so it must come after the callback.
                notifyDataSetChanged()
            }
        }
    }

}
