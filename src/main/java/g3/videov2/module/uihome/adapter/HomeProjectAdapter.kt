/*
 * Each cell's width is set once when its holder is created. Binding then fills either the fixed
 * more cell or the project's name and a thumbnail that Glide loads from its path. Every tap hands
 * the bound item to onClickItem, the more entry included, so the caller tells them apart.
 */
package g3.videov2.module.uihome.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.HomeProject

/** The home row of saved projects, about three and a half per screen width; the entry with no key is "more". */
class HomeProjectAdapter(
    private val listProject: ArrayList<HomeProject>,
    private val widthScreen: Int,
    private val onClickItem: (HomeProject) -> Unit
) : RecyclerView.Adapter<HomeProjectAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgThumb: ImageView = view.findViewById(R.id.homeItemProjectImgThumb)
        val tvName: TextView = view.findViewById(R.id.homeItemProjectTvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_project, parent, false)
        // Example: widthScreen 1080 gives 1080 / 3.5 = 308.57, truncated to 308 px.
        view.layoutParams.width = (widthScreen / 3.5f).toInt()
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = listProject.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listProject[position]
        // Both key and path must be empty; an entry with only an empty key still loads its path as
        // a project.
        if (item.key.isEmpty() && item.path.isEmpty()) {
            holder.tvName.setText(R.string.home_project_more)
            holder.imgThumb.setImageResource(R.drawable.home_bg_project_more)
        } else {
            holder.tvName.text = item.name
            Glide.with(holder.imgThumb).load(item.path).placeholder(R.drawable.home_bg_project_thumb).into(holder.imgThumb)
        }
        holder.itemView.setOnClickListener { onClickItem(item) }
    }
}
