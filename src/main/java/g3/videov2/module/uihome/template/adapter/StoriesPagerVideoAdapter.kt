package g3.videov2.module.uihome.template.adapter

import android.content.Context
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import g3.videov2.module.uihome.template.firebase.entities.DataVideo
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.template.view.fragment.StoryVideoViewFragment

/**
 * Pages one StoryVideoViewFragment per item. Init builds one per item to hold its data, and
 * createFragment puts a fresh one on that data in its place.
 */
class StoriesPagerVideoAdapter(
    context: Context, fragmentManager: FragmentManager, lifecycle: Lifecycle,
    private val database: Database, private val templateData: TemplateData,
    private val isForward: Boolean, private val listData: ArrayList<SearchTemplate.SearchData>,
    private val viewAds: LinearLayout?, private var positionClick: Int,
    private val clickAds: (Boolean, Int) -> Unit
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    var fragments: ArrayList<StoryVideoViewFragment> = arrayListOf()
    var size = 0
    val listItem = arrayListOf<StoryVideoViewFragment>()

    var countAds = 1

    private val listPointAds = arrayListOf<Int>()

    init {
        // database.listData must be non-null even when isForward, because it is read before
        // listData replaces the size.
        size = database.listData!!.size
        if (isForward) {
            size = listData.size
        }
        for (i in 0 until size) {
            val video = DataVideo(
                database,
                i, templateData, isForward, listData, TypeStory.TYPE_ITEM, viewAds, positionClick, -1
            )
            fragments.add(StoryVideoViewFragment.newInstance(video))
        }

        // When not forward the order is reversed, so page 0 shows the last item.
        if (!isForward) {
            fragments.reverse()
        }
        loadAds()
    }

    /**
     * Renumbers indexList to each fragment's current page. With three reversed fragments built as
     * 2, 1, 0, they become 0, 1, 2. No ad pages are inserted here.
     */
    fun loadAds() {
        listItem.clear()
        listPointAds.clear()
        for (i in fragments.indices) {
            fragments[i].dataVideo?.indexList = i
            listItem.add(fragments[i])
        }
        fragments.clear()
        fragments.addAll(listItem)
    }

    override fun getItemCount(): Int = fragments.size

    /**
     * Returns a new instance on the page's data each time, since the pager re-creates a page it
     * removed and a fragment instance can be added only once; the page's slot in fragments then
     * holds the live one.
     */
    override fun createFragment(position: Int): Fragment {
        return StoryVideoViewFragment.newInstance(fragments[position].dataVideo!!).also { fragments[position] = it }
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    fun getItem(pos: Int): StoryVideoViewFragment {
        return fragments[pos]
    }

    enum class TypeStory {
        TYPE_ADS, TYPE_ITEM
    }


}
