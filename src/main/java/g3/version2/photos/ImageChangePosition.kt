/*
 * The list is a copy of the timeline items, so dragging reorders only that copy; the timeline
 * changes only when Done hands the new order to the activity.
 */
package g3.version2.photos

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity

/** The change-position list: the items' thumbnails, dragged into a new order, applied with Done. */
class ImageChangePosition(private val mainEditorActivity: MainEditorActivity) {
    private val layout = mainEditorActivity.findViewById<LinearLayout>(R.id.llViewChangePositionImage)
    private val listItemPhoto = ArrayList<ItemPhoto>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Each thumbnail is a square as tall as a timeline item, with a gap of an eighth of
            // that side: at 168 px the gap is 21 px.
            val size = CustomTimelineVideo.defineHeightItemPhoto
            val imageView = ImageView(parent.context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                layoutParams = RecyclerView.LayoutParams(size, size).apply { marginEnd = size / 8 }
            }
            return object : RecyclerView.ViewHolder(imageView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as ImageView).setImageBitmap(listItemPhoto[position].bitmapThumb)
            // The order changes by dragging; a tap on a thumbnail does nothing.
            holder.itemView.setOnClickListener { ItemPhotoOnTouch() }
        }

        override fun getItemCount(): Int = listItemPhoto.size
    }

    init {
        val recyclerView = layout.findViewById<RecyclerView>(R.id.rcViewChangePositionImage)
        recyclerView.layoutManager = LinearLayoutManager(mainEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        // Drags go only left or right. With swipe directions set to 0, swiping is off and onSwiped
        // never runs.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // Runs at each step of a drag as the item passes a neighbour, so the list and the
                // adapter move together one place at a time.
                moveItem(from.adapterPosition, to.adapterPosition)
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }).attachToRecyclerView(recyclerView)
        layout.findViewById<View>(R.id.btnDoneChangePosition).setOnClickListener {
            layout.visibility = View.GONE
            // A new list goes to the activity, so a later showListImage clearing this one does not
            // change the order it was given.
            mainEditorActivity.changePositionItemPhoto(ArrayList(listItemPhoto))
        }
    }

    /**
     * Replaces the whole list and rebinds every thumbnail.
     */
    fun showListImage(list: ArrayList<ItemPhoto>) {
        listItemPhoto.clear()
        listItemPhoto.addAll(list)
        adapter.notifyDataSetChanged()
    }

    fun moveItem(from: Int, to: Int) {
        // Removing first shifts the later items: for [A, B, C] from 0 to 2, removing A leaves [B,
        // C], and adding it at 2 gives [B, C, A], as notifyItemMoved expects.
        listItemPhoto.add(to, listItemPhoto.removeAt(from))
        adapter.notifyItemMoved(from, to)
    }
}
