/*
 * addFragment appends to two parallel lists that stay index-aligned, so getItem and getPageTitle
 * read the same position. Only the visible page reaches the resumed state. Pages must be added
 * before the adapter is attached, since addFragment does not notify it.
 */
package g3.videov2.module.uihome.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** The gallery pages, in the order they are added, each with its tab title. */
class GalleryViewPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mListFragment = ArrayList<Fragment>()
    private val mListTitle = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        mListFragment.add(fragment)
        mListTitle.add(title)
    }

    override fun getItem(position: Int): Fragment = mListFragment[position]

    override fun getCount(): Int = mListFragment.size

    override fun getPageTitle(position: Int): CharSequence = mListTitle[position]
}
