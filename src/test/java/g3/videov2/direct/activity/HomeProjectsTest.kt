/*
 * Tests the home's project list, which comes from the Hawk list stored under
 * MainEditorActivity.HAWK_LIST_PROJECT. With no projects only "create now" shows. With projects,
 * the home row shows at most ten plus one extra item that opens the full list. Both views allow
 * selecting by long click and deleting after a confirm dialog, which rewrites the stored list.
 * Tests seed the list with record, act through the views and read the stored keys back.
 */
package g3.videov2.direct.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.direct.activity.HomeTestUtil.idle
import g3.videov2.direct.activity.HomeTestUtil.launchHome
import g3.videov2.direct.activity.HomeTestUtil.tap
import g3.videov2.direct.activity.HomeTestUtil.waitUntil
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.HomeProject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeProjectsTest {
    @Before
    fun setUp() = HomeTestUtil.initHawk()

    /**
     * Stores count projects keyed P1 to Pcount; for example, record(3) stores P1, P2 and P3.
     */
    private fun record(count: Int) = Hawk.put(MainEditorActivity.HAWK_LIST_PROJECT,
        ArrayList((1..count).map { HomeProject("P$it", "/v/$it.mp4", "Video $it", "00:0$it", "2024-01-01") }))

    private fun keys() = Hawk.get<List<HomeProject>>(MainEditorActivity.HAWK_LIST_PROJECT).map { it.key }

    /**
     * Scrolls the position into view and idles so its holder is bound. The !! fails the test if it
     * is still not laid out.
     */
    private fun RecyclerView.item(position: Int): View {
        scrollToPosition(position)
        idle(100)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun confirmDelete() {
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.homeDialogDeleteBtnOk).performClick()
    }

    @Test
    fun noProjectShowsCreateNow() {
        val home = launchHome()
        assertTrue(home.findViewById<View>(R.id.uiHomeLayoutCreateNow).isShown)
        assertFalse(home.findViewById<View>(R.id.llViewProject).isShown)
    }

    @Test
    fun projectsOpenInEditorAndOneIsDeletedAfterConfirming() {
        record(3)
        val home = launchHome()
        val row = home.findViewById<RecyclerView>(R.id.rcViewProjectHome)
        assertEquals(3, row.adapter!!.itemCount)
        assertFalse(home.findViewById<View>(R.id.uiHomeLayoutCreateNow).isShown)
        // Clicking the second item opens the editor with project key P2.
        row.item(1).performClick()
        assertEquals("P2", shadowOf(home).nextStartedActivity.getStringExtra("KEY_PROJECT_EDITOR"))

        tap(home.findViewById(R.id.btnViewAllProject))
        val all = home.findViewById<View>(R.id.allProjectView)
        assertTrue(all.isShown)
        // A long click on the full list's first item starts selection with one item, and the
        // delete bar shows "1".
        all.findViewById<RecyclerView>(R.id.allProjectRv).item(0).performLongClick()
        assertEquals("1", home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString())
        Thread.sleep(1_100) // the home ignores a delete confirmed within 1 s (wall clock) of its last one
        tap(home.findViewById(R.id.uiHomeBottomBtnDelete))
        confirmDelete()
        // Deletion finishes through background work, so this polls until both the stored list and
        // the home row have lost P1.
        assertTrue(waitUntil { keys() == listOf("P2", "P3") && row.adapter!!.itemCount == 2 })
        // Gives the delete bar time to hide.
        idle(600)
        assertFalse(home.findViewById<View>(R.id.uiHomeBottomLayoutDelete).isShown)
    }

    @Test
    fun homeRowShowsTenAndMoreAndTheFullListDeletesItsSelection() {
        record(12)
        val home = launchHome()
        val row = home.findViewById<RecyclerView>(R.id.rcViewProjectHome)
        // Twelve projects give eleven items: ten projects plus the extra one at position 10, whose
        // click opens the full list of all twelve.
        assertEquals(11, row.adapter!!.itemCount)
        row.item(10).performClick()
        val all = home.findViewById<View>(R.id.allProjectView)
        assertTrue(all.isShown)
        val list = all.findViewById<RecyclerView>(R.id.allProjectRv)
        assertEquals(12, list.adapter!!.itemCount)
        list.item(0).performLongClick()
        // The long click selects P1, and a plain click in selection mode adds P12.
        list.item(11).performClick()
        all.findViewById<View>(R.id.allProjectBtnDelete).performClick()
        confirmDelete()
        idle(300)
        // P1 and P12 are gone, the full list closes, and the row shows ten remaining projects.
        assertEquals((2..11).map { "P$it" }, keys())
        assertFalse(all.isShown)
        assertEquals(10, row.adapter!!.itemCount)
    }
}
