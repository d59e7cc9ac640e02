package g3.gifphoto.view.adapter

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import g3.gifphoto.modulelistphotovideogif.R

/** Thumbnail strip under the trim view; every item is [widthItem] px wide. */
class G3GifModuleListPhotovideogifVideoTrimmerAdapter(
    private val listBitmap: ArrayList<Bitmap>,
    private val widthItem: Int
) : RecyclerView.Adapter<G3GifModuleListPhotovideogifVideoTrimmerAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgFrame: ImageView = view.findViewById(R.id.g3ItemTrimmerIvFrame)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.g3_gif_module_listphotovideogif_item_video_trimmer, parent, false)
        view.layoutParams.width = widthItem
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.imgFrame.setImageBitmap(listBitmap[position])
    }

    override fun getItemCount() = listBitmap.size
}
