package g3.bip.screenrecordermodule.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.bip.screenrecordermodule.R

/** Rows of apps with icon and label; the marked app shows the pick icon. A tap is only reported. */
class AppsListFragmentAdapter(private val apps: ArrayList<Apps>?) : RecyclerView.Adapter<AppsListFragmentAdapter.AppViewHolder>() {
    private var onClick: OnItemClicked? = null

    class AppViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.appIcon)
        val name: TextView = itemView.findViewById(R.id.appName)
        val checked: ImageView = itemView.findViewById(R.id.appChecked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder =
        AppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.content_list_app_item_record_screen, parent, false))

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps!![position]
        holder.icon.setImageDrawable(app.icon)
        holder.name.text = app.label
        holder.checked.setImageResource(if (app.isSelectedApp) R.drawable.ic_screen_record_pick else R.drawable.ic_recording_no_pick)
        holder.name.setTextColor(Color.parseColor(if (app.isSelectedApp) "#FFFFFF" else "#A1A1D5"))
        holder.itemView.setOnClickListener { onClick?.onItemClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int = apps?.size ?: 0

    fun setOnClick(onClick: OnItemClicked) {
        this.onClick = onClick
    }

    interface OnItemClicked {
        fun onItemClick(position: Int)
    }
}
