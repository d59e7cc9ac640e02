/*
 * Draws a list of titles where the row at indexSelected is styled as selected. A tap first reports
 * the row's position to onItemClick and then moves the highlight through updateIndexSelected. That
 * method rebinds only the old and new rows, so onBindViewHolder restyles just those two.
 */
package g3.videov2.module.uihome.template.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.uihome.R

class TitleTemplateVideoAdapter(
    private val listData: ArrayList<String>,
    private val onItemClick: (Int) -> Unit
) :
    RecyclerView.Adapter<TitleTemplateVideoAdapter.ViewHolder>() {
    /**
     * Starts at 0, so the first title is highlighted before any tap. Setting it directly notifies
     * no rows.
     */
    var indexSelected = 0

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtTitle = view.findViewById(R.id.txtTitle) as TextView
        val rootView  = view.findViewById(R.id.rootView) as FrameLayout

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Create a new view, which defines the UI of the list item
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_title_library_template, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        viewHolder.txtTitle.text = listData[position]
        // The lambda captures the bind-time position, and the callback runs before the highlight
        // moves.
        viewHolder.rootView.setOnClickListener {
            onItemClick.invoke(position)
            updateIndexSelected(position)
        }
        // Both branches set background and text color, because a recycled holder keeps the style
        // from its previous row.
        if (position == indexSelected) {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_select_text)
            viewHolder.txtTitle.setTextColor(Color.parseColor("#F6B9F5"))
        } else {
            viewHolder.txtTitle.setBackgroundResource(R.drawable.bg_view_un_select_text)
            viewHolder.txtTitle.setTextColor(Color.parseColor("#86789A"))

        }


    }

    /**
     * The old index must be notified before it is overwritten. Moving from 0 to 3 rebinds row 0 as
     * unselected and row 3 as selected, while passing the current index just rebinds that row
     * twice.
     */
    fun updateIndexSelected(indexSelected: Int) {
        notifyItemChanged(this.indexSelected)
        this.indexSelected = indexSelected
        notifyItemChanged(this.indexSelected)
    }

    override fun getItemCount() = listData.size

    val tag = "TextStickerAdapter"

}
