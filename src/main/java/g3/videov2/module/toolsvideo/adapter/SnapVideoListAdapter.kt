/*
 * listSnap is the caller's own list. The remove button deletes from it directly, tells
 * RecyclerView which row went and then calls onRemoved, so the caller sees the shorter list
 * without copying it back.
 */
package g3.videov2.module.toolsvideo.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.entities.SnapVideoModel

/** Thumbnails of the snaps, each mWidthItem px wide with a button removing it; onRemoved runs after a removal. */
class SnapVideoListAdapter(
    private val listSnap: ArrayList<SnapVideoModel>,
    private val mWidthItem: Int,
    private val onRemoved: () -> Unit
) : RecyclerView.Adapter<SnapVideoListAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageSnap: ImageView = view.findViewById(R.id.snapVideoItemImage)
        val btnRemove: TextView = view.findViewById(R.id.snapVideoItemBtnRemove)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.snap_video_item_layout, parent, false)
        // Width and height both become mWidthItem, which makes each cell square whatever size the
        // item layout declares.
        view.layoutParams.width = mWidthItem
        view.layoutParams.height = mWidthItem
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.imageSnap.setImageBitmap(listSnap[position].bitmap)
        holder.btnRemove.setOnClickListener {
            // Read at tap time because earlier removals shift the rows and make the bound position
            // stale; NO_POSITION means the row is already leaving.
            val index = holder.adapterPosition
            if (index != RecyclerView.NO_POSITION) {
                listSnap.removeAt(index)
                notifyItemRemoved(index)
                onRemoved()
            }
        }
    }

    override fun getItemCount(): Int = listSnap.size
}
