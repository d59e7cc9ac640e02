/*
 * Shows a list of SettingScreenRecordModel entries as single-choice rows. Each row's label is the
 * item text, and its check icon and text colour follow isSelected. Tapping a row or its icon goes
 * through setSelectedItem. That clears every flag in the list, marks the tapped item, reports it
 * to the OnItemClicked listener and redraws the list. The adapter changes the caller's list
 * objects in place, so the caller sees the new selection in the same models.
 */
package g3.bip.screenrecordermodule.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel

class BaseStringAdapter(private val listData: ArrayList<SettingScreenRecordModel>) : RecyclerView.Adapter<BaseStringAdapter.SimpleViewHolder>() {
    /**
     * Set through setOnClick. setSelectedItem dereferences it with !!, so it must be set before
     * the first tap that changes the selection.
     */
    private var onClick: OnItemClicked? = null

    class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textView: TextView
        var selectedApp: ImageView
        var app: ViewGroup

        init {
            textView = itemView.findViewById(R.id.appName)
            selectedApp = itemView.findViewById(R.id.appChecked)
            app = itemView.findViewById(R.id.app)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.content_list_setting_item_record_screen, parent, false)
        return SimpleViewHolder(view)
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val currentData = listData[holder.adapterPosition]
        holder.textView.text = currentData.item
        if (currentData.isSelected) {
            holder.selectedApp.setImageResource(R.drawable.ic_screen_record_pick)
            holder.textView.setTextColor(Color.parseColor("#FFFFFF"))
        } else {
            holder.selectedApp.setImageResource(R.drawable.ic_recording_no_pick)
            holder.textView.setTextColor(Color.parseColor("#A1A1D5"))
        }
        // The listeners read adapterPosition when the click happens, not the position bound here,
        // so they act on whatever row the holder shows at that moment.
        holder.app.setOnClickListener { setSelectedItem(holder.adapterPosition) }
        holder.selectedApp.setOnClickListener { setSelectedItem(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return listData.size
    }

    fun setOnClick(onClick: OnItemClicked?) {
        this.onClick = onClick
    }

    private fun setSelectedItem(position: Int) {
        val item = listData[position]
        // Tapping the item that is already selected does nothing: no listener call and no redraw.
        if (!item.isSelected) {
            resetSelected()
            item.isSelected = true
            onClick!!.onItemClick(item)
            // A full refresh is used because the previously selected row, wherever it is, must
            // also lose its check icon.
            notifyDataSetChanged()
        }
    }

    private fun resetSelected() {
        for (item in listData) {
            item.isSelected = false
        }
    }

    interface OnItemClicked {
        fun onItemClick(item: SettingScreenRecordModel)
    }
}
