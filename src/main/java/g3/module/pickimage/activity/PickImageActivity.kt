package g3.module.pickimage.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videoeditor.R
import java.io.File

/**
 * Lists the pictures in the device's picture folders (newest first); the user selects up to
 * mMaxImage of them, in order, and Done returns their paths in [KEY_LIST_PATH_PICK_IMAGE].
 */
open class PickImageActivity : AppCompatActivity() {
    companion object {
        const val KEY_LIST_PATH_PICK_IMAGE = "KEY_LIST_PATH_PICK_IMAGE"
        private const val SPAN_COUNT = 3
    }

    private var mMaxImage = 30
    private val listPathImage = ArrayList<String>()
    private val listPathSelected = ArrayList<String>()

    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(R.layout.pick_image_item, parent, false)
            view.layoutParams.height = resources.displayMetrics.widthPixels / SPAN_COUNT
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val path = listPathImage[position]
            Glide.with(holder.itemView).load(path).centerCrop().into(holder.itemView.findViewById(R.id.imgPickImage))
            val txtNumber = holder.itemView.findViewById<TextView>(R.id.txtPickImageNumber)
            val indexSelected = listPathSelected.indexOf(path)
            txtNumber.visibility = if (indexSelected >= 0) View.VISIBLE else View.GONE
            txtNumber.text = (indexSelected + 1).toString()
            holder.itemView.setOnClickListener { onClickImage(holder.adapterPosition) }
        }

        override fun getItemCount(): Int = listPathImage.size
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pick_image_activity)
        setMaxImage()
        listPathImage.addAll(findImages())
        findViewById<RecyclerView>(R.id.rcPickImage).also {
            it.layoutManager = GridLayoutManager(this, SPAN_COUNT)
            it.adapter = adapter
        }
        findViewById<View>(R.id.btnBackPickImage).setOnClickListener { finish() }
        findViewById<View>(R.id.btnDonePickImage).setOnClickListener {
            if (listPathSelected.isEmpty()) {
                Toast.makeText(this, R.string.pick_image_none, Toast.LENGTH_SHORT).show()
            } else {
                setResult(RESULT_OK, Intent().putStringArrayListExtra(KEY_LIST_PATH_PICK_IMAGE, ArrayList(listPathSelected)))
                finish()
            }
        }
        updateCount()
    }

    /** Subclasses set the limit here (with [setMMaxImage]); it runs before the list is shown. */
    open fun setMaxImage() {}

    fun setMMaxImage(maxImage: Int) {
        mMaxImage = maxImage
    }

    private fun findImages(): List<String> {
        val folders = listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM).map { Environment.getExternalStoragePublicDirectory(it) }
        return folders.flatMap { folder -> folder.walkTopDown().filter { it.isFile && it.extension.lowercase() in listOf("jpg", "jpeg", "png", "webp") }.toList() }
            .distinct().sortedByDescending(File::lastModified).map { it.absolutePath }
    }

    private fun onClickImage(position: Int) {
        if (position < 0) return
        val path = listPathImage[position]
        if (listPathSelected.remove(path)) {
            adapter.notifyDataSetChanged()
        } else if (listPathSelected.size < mMaxImage) {
            listPathSelected.add(path)
            adapter.notifyItemChanged(position)
        } else {
            Toast.makeText(this, getString(R.string.pick_image_max, mMaxImage), Toast.LENGTH_SHORT).show()
        }
        updateCount()
    }

    private fun updateCount() {
        findViewById<TextView>(R.id.txtCountPickImage).text = "${listPathSelected.size}/$mMaxImage"
    }
}
