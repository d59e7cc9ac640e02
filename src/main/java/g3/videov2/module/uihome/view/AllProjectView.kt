/*
 * Shows every saved project in a three-column grid and keeps a selection for deleting.
 * mListVideoDelete is the selection, and the view is in selection mode just while it is non-empty,
 * so no separate flag exists. Each change goes through onSelectionChange, which redraws the rows
 * and the Delete button. The home activity shows or hides its delete bar with the count.
 * setMUiHomeActivity must run first, or clicks and the delete bar do nothing.
 */
package g3.videov2.module.uihome.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.activity.deleteSelectedProjects
import g3.videov2.module.uihome.dialog.DeleteDialog
import g3.videov2.module.uihome.entities.HomeProject

/**
 * The full list of saved projects. A tap opens a project; a long press starts selecting, then taps
 * toggle; the home's delete bar shows the count. Its own Delete asks DeleteDialog, then deletes the selection.
 */
class AllProjectView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Stays null until setMUiHomeActivity is called; every use is null-checked.
     */
    private var mUiHomeActivity: UiHomeActivity? = null
    /**
     * The view's own copy of the projects, so the caller may reuse the list it passes.
     */
    private val mListProject = ArrayList<HomeProject>()
    /**
     * The picked projects. HomeProject is a data class, so contains and remove match on equal
     * fields, not identity.
     */
    val mListVideoDelete = ArrayList<HomeProject>()
    private val adapter = ProjectAdapter()

    /**
     * The layout is inflated into this FrameLayout, so the views below can be found on it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.home_view_all_project, this, true)
        findViewById<RecyclerView>(R.id.allProjectRv).let {
            it.layoutManager = GridLayoutManager(context, 3)
            it.adapter = adapter
        }
        findViewById<View>(R.id.allProjectBtnBack).setOnClickListener { backHome() }
        // Deleting is confirmed by the dialog first. On confirm the activity shows loading and
        // then runs deleteSelectedProjects.
        findViewById<View>(R.id.allProjectBtnDelete).setOnClickListener {
            mUiHomeActivity?.let { act ->
                DeleteDialog(act) {
                    act.showLoading(true)
                    act.deleteSelectedProjects()
                }.show()
            }
        }
    }

    fun setMUiHomeActivity(activity: UiHomeActivity) {
        mUiHomeActivity = activity
    }

    /**
     * The old picks may not exist in the new list, so the selection is dropped. An empty list
     * hides the view.
     */
    fun setListProject(listProject: ArrayList<HomeProject>) {
        mListProject.clear()
        mListProject.addAll(listProject)
        // The delete bar is hidden only if there was a selection to drop.
        if (mListVideoDelete.isNotEmpty()) {
            mListVideoDelete.clear()
            mUiHomeActivity?.hideLayoutDelete()
        }
        onSelectionChange()
        if (mListProject.isEmpty()) show(false)
    }

    fun show(isShow: Boolean) {
        visibility = if (isShow) VISIBLE else GONE
    }

    /** Leaves the list: the selection is cleared and the home shows again. */
    fun backHome() {
        // Clearing only when the selection is non-empty avoids a needless redraw and bar update.
        if (mListVideoDelete.isNotEmpty()) {
            mListVideoDelete.clear()
            onSelectionChange()
            mUiHomeActivity?.hideLayoutDelete()
        }
        show(false)
    }

    /** Back while the list shows closes it; otherwise onBack runs. */
    fun onBackView(onBack: () -> Unit) {
        // Lets the activity's back handling close this list before doing its own step.
        if (visibility == VISIBLE) backHome() else onBack()
    }

    private fun toggleSelect(item: HomeProject) {
        // remove returns false when the item is not picked, so one call both unpicks and picks.
        if (!mListVideoDelete.remove(item)) mListVideoDelete.add(item)
        onSelectionChange()
        // Unpicking the last item ends selection mode and hides the delete bar; otherwise the bar
        // shows the new count.
        if (mListVideoDelete.isEmpty()) {
            mUiHomeActivity?.hideLayoutDelete()
        } else {
            mUiHomeActivity?.visibleLayoutDelete(mListVideoDelete.size)
        }
    }

    private fun onSelectionChange() {
        // The Delete button shows only while something is picked.
        findViewById<View>(R.id.allProjectBtnDelete).visibility = if (mListVideoDelete.isEmpty()) GONE else VISIBLE
        adapter.notifyDataSetChanged()
    }

    private inner class ProjectAdapter : RecyclerView.Adapter<ProjectAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val imgThumb: ImageView = view.findViewById(R.id.homeItemProjectImgThumb)
            val tvName: TextView = view.findViewById(R.id.homeItemProjectTvName)
            val imgPick: ImageView = view.findViewById(R.id.homeItemProjectImgPick)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.home_item_project, parent, false)
            // The row is forced to full width so that each cell fills its grid column.
            view.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            return Holder(view)
        }

        override fun getItemCount(): Int = mListProject.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = mListProject[position]
            holder.tvName.text = item.name
            Glide.with(holder.imgThumb).load(item.path).placeholder(R.drawable.home_bg_project_thumb).into(holder.imgThumb)
            // The pick marks show on all rows once any item is picked.
            holder.imgPick.visibility = if (mListVideoDelete.isEmpty()) GONE else VISIBLE
            holder.imgPick.setImageResource(
                if (mListVideoDelete.contains(item)) R.drawable.gallery_ic_pick else R.drawable.gallery_ic_un_pick
            )
            holder.itemView.setOnClickListener {
                // With nothing picked a tap opens the project through the home listener; during
                // selection it toggles the item.
                if (mListVideoDelete.isEmpty()) {
                    mUiHomeActivity?.mOnHomeListener?.onClickItemProject(item)
                } else {
                    toggleSelect(item)
                }
            }
            // A long press toggles too, so a long press on a picked item unpicks it.
            holder.itemView.setOnLongClickListener {
                toggleSelect(item)
                true
            }
        }
    }
}
