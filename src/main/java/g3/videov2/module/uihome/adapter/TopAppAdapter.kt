package g3.videov2.module.uihome.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.TopAppDataModel

/** The "more apps" row: icon and name; a tap opens the app's store page, then tells onClickItem. */
class TopAppAdapter(
    private val listApp: ArrayList<TopAppDataModel>,
    private val onClickItem: (TopAppDataModel) -> Unit
) : RecyclerView.Adapter<TopAppAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgIcon: ImageView = view.findViewById(R.id.homeItemTopAppImgIcon)
        val tvName: TextView = view.findViewById(R.id.homeItemTopAppTvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_item_top_app, parent, false))

    override fun getItemCount(): Int = listApp.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listApp[position]
        holder.tvName.text = item.name
        // If the icon cannot be loaded the placeholder stays, since no error image is set.
        Glide.with(holder.imgIcon).load(item.icon).placeholder(R.drawable.home_bg_top_app_icon).into(holder.imgIcon)
        // The listener captures item, not a position, so a tap reports the app bound to that row
        // at the time.
        holder.itemView.setOnClickListener {
            it.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)))
            onClickItem(item)
        }
    }
}
