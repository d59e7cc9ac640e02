/*
 * Lists search suggestions built from SearchTemplate.SearchData items. Each row shows its
 * nameTitle and passes that title to onClick when tapped.
 */
package g3.videov2.module.uihome.template.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.view.SearchTemplate

import kotlinx.android.extensions.LayoutContainer

class TitleSearchAdapter(
    val listData: ArrayList<SearchTemplate.SearchData>,
    private val onClick: (String) -> Unit


) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LibHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_title_search, parent, false)
        )

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is LibHolder) {
            holder.container(position)
        }
    }


    /**
     * Unlike the cached-search adapter, every item in listData is shown, with no cap.
     */
    override fun getItemCount(): Int = listData.size

    inner class LibHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * Runs on each bind and replaces the click listener. When tapped, the listener reads
         * listData at this position rather than the view's text.
         */
        fun container(position: Int) {
            containerView.findViewById<TextView>(R.id.txtTitleSearch).text = listData[position].nameTitle
            itemView.setOnClickListener {
                onClick.invoke(listData[position].nameTitle)
            }
        }
    }

}
