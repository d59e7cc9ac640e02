package g3.videov2.module.uihome.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity

import java.io.File

/**
 * One gallery tab: a list of files of one kind. A long press starts selection, then taps toggle
 * items and the home's delete bar shows the count; outside selection a tap opens the file.
 */
abstract class GalleryBaseFragment<T> : Fragment(R.layout.gallery_fragment_list) {
    protected var mUiHomeActivity: UiHomeActivity? = null
    protected val mListData = ArrayList<T>()
    protected var isChoose = false
    protected abstract val mAdapter: RecyclerView.Adapter<*>
    protected open val spanCount = 3

    protected abstract fun pathOf(item: T): String?
    protected abstract fun isPicked(item: T): Boolean
    protected abstract fun setPicked(item: T, picked: Boolean)

    /** Called when selection mode starts or ends. */
    protected open fun onChooseChanged() {}

    protected open fun openItem(item: T) {
        MainEditorActivity.startActivityMainEditor(requireActivity(), arrayListOf(pathOf(item)!!), "", "")
    }

    internal fun init(activity: UiHomeActivity, list: ArrayList<T>) {
        mUiHomeActivity = activity
        mListData.addAll(list)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.galleryRecyclerView).apply {
            layoutManager = GridLayoutManager(context, spanCount)
            adapter = mAdapter
        }
    }

    /** The fragment keeps its own copy, so the home may clear and refill the list it passes. */
    fun setDataAdapter(list: ArrayList<T>) {
        mListData.clear()
        mListData.addAll(list)
        mAdapter.notifyDataSetChanged()
    }

    protected fun onClickItem(position: Int) {
        val item = mListData.getOrNull(position) ?: return
        if (isChoose) {
            setPicked(item, !isPicked(item))
            updateChoose()
        } else {
            openItem(item)
        }
    }

    protected fun onLongClickItem(position: Int) {
        val item = mListData.getOrNull(position) ?: return
        if (!isChoose) {
            isChoose = true
            onChooseChanged()
        }
        setPicked(item, true)
        updateChoose()
    }

    /** Unpicking the last item ends selection in every tab and hides the delete bar. */
    private fun updateChoose() {
        val count = mListData.count { isPicked(it) }
        if (count == 0) {
            mUiHomeActivity?.resetViewDelete()
            return
        }
        mAdapter.notifyDataSetChanged()
        mUiHomeActivity?.visibleLayoutDelete(count)
    }

    fun hideChooseDelete() {
        isChoose = false
        mListData.forEach { setPicked(it, false) }
        onChooseChanged()
        mAdapter.notifyDataSetChanged()
    }

    /** Deletes the picked files; an item leaves the list once its file is gone. */
    fun deleteFileChoose() {
        if (!isChoose) return
        mListData.removeAll { isPicked(it) && File(pathOf(it)!!).run { delete() || !exists() } }
        hideChooseDelete()
        mUiHomeActivity?.hideLayoutDelete()
    }

    /** Rows of the GIF, photo and music tabs: the fragment binds each row itself. */
    protected inner class RowAdapter(private val layout: Int, private val bind: (View, T) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = mListData[position]
            bind(holder.itemView, item)
            holder.itemView.findViewById<ImageView>(R.id.galleryItemImgPick).apply {
                visibility = if (isChoose) View.VISIBLE else View.GONE
                setImageResource(if (isPicked(item)) R.drawable.gallery_ic_pick else R.drawable.gallery_ic_un_pick)
            }
            holder.itemView.setOnClickListener { onClickItem(holder.adapterPosition) }
            holder.itemView.setOnLongClickListener {
                onLongClickItem(holder.adapterPosition)
                true
            }
        }

        override fun getItemCount(): Int = mListData.size
    }
}
