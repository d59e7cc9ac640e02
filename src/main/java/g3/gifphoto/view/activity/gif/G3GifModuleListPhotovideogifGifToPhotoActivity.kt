package g3.gifphoto.view.activity.gif

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.apputils.ModuleListPhotoBaseRxUtil
import java.io.File

/**
 * Lists the frames in the folder given by "path_edit_video_manager". The user picks up to
 * "CONSTANT_IMAGE_MANAGER" of them; their number shows the pick order, and Done returns the
 * paths in that order as "INTENT_EDIT_VIDEO_IMAGE_VALUE".
 */
class G3GifModuleListPhotovideogifGifToPhotoActivity : AppCompatActivity() {

    private val mListFrame = ArrayList<String>()
    private val mListPicked = ArrayList<String>()
    private var mMaxPick = 0
    private val mAdapter = FrameAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g3_gif_module_listphotovideogif_activity_gif_to_photo)
        mMaxPick = intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0)
        findViewById<RecyclerView>(R.id.g3GifToPhotoRcvFrame).adapter = mAdapter
        findViewById<ImageView>(R.id.g3GifToPhotoIvBack).setOnClickListener { finish() }
        findViewById<TextView>(R.id.g3GifToPhotoTvDone).setOnClickListener {
            setResult(RESULT_OK, Intent().putStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE", mListPicked))
            finish()
        }
        updateTitle()
        val folder = File(intent.getStringExtra("path_edit_video_manager").toString())
        ModuleListPhotoBaseRxUtil().observableCreate<ArrayList<String>>({ emitter ->
            // Frame names are zero-padded numbers, so name order is frame order.
            val frames = folder.listFiles { file -> file.name.endsWith(".png") }.orEmpty().sortedBy { it.name }
            emitter.onNext(ArrayList(frames.map { it.absolutePath }))
        }, { frames ->
            mListFrame.addAll(frames)
            mAdapter.notifyDataSetChanged()
            findViewById<ProgressBar>(R.id.g3GifToPhotoProgressLoading).visibility = View.GONE
        }, { it.printStackTrace() })
    }

    private fun updateTitle() {
        findViewById<TextView>(R.id.g3GifToPhotoTvTitle).text =
            getString(R.string.g3_gif_module_listphotovideogif_pick_frames, mListPicked.size, mMaxPick)
    }

    private fun onClickFrame(path: String) {
        if (mListPicked.remove(path)) {
            // Later picks move up one number.
            mAdapter.notifyDataSetChanged()
        } else if (mListPicked.size >= mMaxPick) {
            Toast.makeText(this, getString(R.string.g3_gif_module_listphotovideogif_pick_max, mMaxPick), Toast.LENGTH_SHORT).show()
        } else {
            mListPicked.add(path)
            mAdapter.notifyItemChanged(mListFrame.indexOf(path))
        }
        updateTitle()
    }

    private inner class FrameAdapter : RecyclerView.Adapter<FrameAdapter.ViewHolder>() {
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val imgFrame: ImageView = view.findViewById(R.id.g3ItemFrameIvFrame)
            val tvNumber: TextView = view.findViewById(R.id.g3ItemFrameTvNumber)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.g3_gif_module_listphotovideogif_item_frame, parent, false)
            // Three square frames a row.
            view.layoutParams.height = parent.width / 3
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val path = mListFrame[position]
            Glide.with(this@G3GifModuleListPhotovideogifGifToPhotoActivity).load(File(path)).into(holder.imgFrame)
            val number = mListPicked.indexOf(path) + 1
            holder.tvNumber.visibility = if (number > 0) View.VISIBLE else View.GONE
            holder.tvNumber.text = number.toString()
            holder.itemView.setOnClickListener { onClickFrame(path) }
        }

        override fun getItemCount() = mListFrame.size
    }
}
