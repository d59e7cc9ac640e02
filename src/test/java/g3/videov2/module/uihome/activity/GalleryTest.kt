/*
 * Drives the home screen's gallery tab under Robolectric. Each test writes files into the app's
 * gallery, photo and music folders, each with a later modification time than the last. It then
 * taps My gallery and polls until the scan hides the loading layout and gives the pager an
 * adapter. The helpers lay out each tab's RecyclerView at a fixed size so every row gets a bound
 * view holder, then read names and drive long clicks, clicks and the delete bar. The last test
 * binds GalleryVideoAdapter in a bare RecyclerView to check what a reused row shows.
 */
package g3.videov2.module.uihome.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.adapter.GalleryVideoAdapter
import g3.videov2.module.uihome.entities.VideoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.time.Duration

/** The home's gallery tab: scan of the app's folders, the four tabs, selection, delete, open. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {
    /**
     * Rebuilt by setUp before every test; all view lookups and tab helpers read from this
     * activity.
     */
    private lateinit var home: DirectUiHomeActivity
    /**
     * Counter shared by every put call in one test; each call bumps it, so the order of put calls
     * decides the newest-first order the assertions expect.
     */
    private var age = 0L

    @Before
    fun setUp() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Home is started with the exact intent the splash activity launched, so it gets whatever
        // the splash puts in that intent rather than a bare one.
        home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
    }

    /** A file in [dir], each one newer than the one before; videos get [durationMs] registered. */
    private fun put(dir: String, name: String, durationMs: Long? = 5000): File {
        // mkdirs creates the folder on first use; writing the name gives each file non-empty
        // content.
        val file = File(dir, name).apply { parentFile!!.mkdirs(); writeText(name) }
        // Each call adds 60 seconds to a fixed base, so the third put in a test gets base + 120000
        // ms and sorts after the second.
        file.setLastModified(1_600_000_000_000 + 60_000 * age++)
        // Null skips the metadata, which the scan tests use for images, gifs and a video the scan
        // should not list.
        if (durationMs != null) {
            // The duration is registered under both the file Uri string and the absolute path, so
            // the scan finds it whichever form it gives the retriever.
            ShadowMediaMetadataRetriever.addMetadata(Uri.fromFile(file).toString(), METADATA_KEY_DURATION, "$durationMs")
            ShadowMediaMetadataRetriever.addMetadata(file.absolutePath, METADATA_KEY_DURATION, "$durationMs")
        }
        return file
    }

    /**
     * Advances the main looper clock by ms, times times over, running any posted or delayed work
     * that falls due.
     */
    private fun idle(ms: Long = 20, times: Int = 1) = repeat(times) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)) }

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        // A down event and an up event 50 ms later at (1,1) go through the view's own touch
        // handling, unlike performClick.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
        idle()
    }

    /** Taps My gallery and waits for the scan (on the io thread) to fill the pager. */
    private fun openGallery(): ViewPager {
        tap(home.findViewById(R.id.btnMyGalleryGif))
        val pager = home.findViewById<ViewPager>(R.id.galleryViewPager)
        // The scan runs off the main thread, so each of up to 200 rounds advances the looper and
        // also sleeps in real time to let the worker finish.
        repeat(200) {
            if (home.findViewById<View>(R.id.uiHomeLayoutLoading).visibility == View.GONE && pager.adapter != null) {
                // Extra idling after the adapter appears lets the pager's fragments create their
                // views before callers call requireView on them.
                idle(100, 3)
                return pager
            }
            idle(50)
            Thread.sleep(10)
        }
        // Reached after 200 rounds, about 10 s of looper time and 2 s of real sleep.
        throw AssertionError("gallery not loaded")
    }

    /**
     * requireView throws if the returned fragment has no view yet; the forced measure and layout
     * at 800 by 2000 bind rows so view holders can be looked up.
     */
    private fun list(pager: ViewPager, tab: Int): RecyclerView =
        (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(tab).requireView()
            .findViewById<RecyclerView>(R.id.galleryRecyclerView).also { it.measure(800, 2000); it.layout(0, 0, 800, 2000) }

    /**
     * Every adapter position must have a bound holder inside the 2000-pixel layout, or the !!
     * throws; the few rows these tests make fit.
     */
    private fun names(pager: ViewPager, tab: Int): List<String> = list(pager, tab).let { rv ->
        (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView.let(::name) }
    }

    /**
     * Video rows and other rows use different name views; the elvis takes whichever one the row's
     * layout has.
     */
    private fun name(row: View): String =
        (row.findViewById<TextView>(R.id.galleryItemTvName) ?: row.findViewById(R.id.galleryItemVideoTvName)).text.toString()

    /**
     * On video rows, clicks and long clicks go to an inner item layout; other rows use the item
     * view itself.
     */
    private fun row(pager: ViewPager, tab: Int, pos: Int): View = list(pager, tab).findViewHolderForAdapterPosition(pos)!!.itemView
        .let { it.findViewById<View>(R.id.galleryItemVideoLayoutItem) ?: it }

    private val deleteBar get() = home.findViewById<View>(R.id.uiHomeBottomLayoutDelete)
    private val count get() = home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString()

    @Test
    fun galleryListsTheFoldersNewestFirstAndDeletesTheSelectedVideo() {
        // Puts in this order make older.mp4 older than newer.mp4, so the Video tab lists newer.mp4
        // first.
        val older = put(ConfigCameraG.fullPathFolderGalleryApp, "older.mp4")
        put(ConfigCameraG.fullPathFolderGalleryApp, "anim.gif", null)
        put(ConfigCameraG.fullPathFolderGalleryAppPhoto, "shot.png", null)
        put(ConfigCameraG.fullPathFolderGalleryAppMusic, "song.mp3", 65_000)
        // 3_723_000 ms is 3723 s, or 1 h 2 min 3 s, which the row shows as 1:02:03; the song's
        // 65_000 ms shows as 01:05.
        put(ConfigCameraG.fullPathFolderGalleryApp, "newer.mp4", 3_723_000)

        val pager = openGallery()
        // Tab indices 0 to 3 are GIF, Video, Music and Photo, and every later tab number follows
        // this order.
        assertEquals(listOf("GIF", "Video", "Music", "Photo"), (0..3).map { pager.adapter!!.getPageTitle(it).toString() })
        assertEquals(listOf("anim.gif"), names(pager, 0))
        assertEquals(listOf("newer.mp4", "older.mp4"), names(pager, 1))
        assertEquals("1:02:03", row(pager, 1, 0).findViewById<TextView>(R.id.galleryItemVideoTvDuration).text.toString())
        assertEquals(listOf("song.mp3"), names(pager, 2))
        assertEquals("01:05", list(pager, 2).findViewHolderForAdapterPosition(0)!!.itemView
            .findViewById<TextView>(R.id.galleryItemTvDuration).text.toString())
        assertEquals(listOf("shot.png"), names(pager, 3))

        pager.currentItem = 1
        idle()
        // Position 1 on the Video tab is older.mp4; a long click starts selection with that one
        // row.
        row(pager, 1, 1).performLongClick()
        idle(100, 3)
        assertEquals(View.VISIBLE, deleteBar.visibility)
        assertEquals("1", count)
        // Delete removes the file from disk, drops its row and leaves selection mode.
        tap(home.findViewById(R.id.uiHomeBottomBtnDelete))
        idle(100, 3)
        assertFalse(older.exists())
        assertEquals(listOf("newer.mp4"), names(pager, 1))
        assertEquals(View.GONE, deleteBar.visibility)
    }

    @Test
    fun scanKeepsKnownSuffixesAndPlayableVideosAndRescansWithoutDuplicates() {
        val dir = ConfigCameraG.fullPathFolderGalleryApp
        put(dir, "a.mov")
        // The mixed-case suffix is expected not to appear in any tab, so suffix matching is
        // case-sensitive here.
        put(dir, "upper.MP4")
        // A zero duration and, on the next line, no duration at all are both expected to keep the
        // file out of the Video tab.
        put(dir, "empty.mp4", 0)
        put(dir, "unknown.mp4", null)
        put(dir, "notes.txt")
        put(dir, "b.mp4")
        put(ConfigCameraG.fullPathFolderGalleryAppPhoto, "p1.jpg", null)
        put(ConfigCameraG.fullPathFolderGalleryAppPhoto, "p2.jpeg", null)
        // A png in the video folder still lands on the Photo tab and, being put last, lists first.
        put(dir, "c.png", null)

        var pager = openGallery()
        assertEquals(listOf("b.mp4", "a.mov"), names(pager, 1))
        assertEquals(listOf("c.png", "p2.jpeg", "p1.jpg"), names(pager, 3))
        assertEquals(emptyList<String>(), names(pager, 0) + names(pager, 2))

        put(dir, "d.gif", null)
        // Going back to the home tab and requesting a reload before reopening forces a second
        // scan.
        home.selectTabHome()
        home.setReloadGallery()
        pager = openGallery()
        // The Video tab still has exactly two rows, so a rescan replaces earlier results rather
        // than appending to them.
        assertEquals(listOf("b.mp4", "a.mov"), names(pager, 1))
        assertEquals(listOf("d.gif"), names(pager, 0))
        assertEquals(3, names(pager, 3).size)
    }

    @Test
    fun selectionTogglesAndClearsAndATapOutsideItOpensTheEditor() {
        val dir = ConfigCameraG.fullPathFolderGalleryAppPhoto
        val p1 = put(dir, "p1.png", null)
        put(dir, "p2.png", null)
        put(ConfigCameraG.fullPathFolderGalleryAppMusic, "m.mp3")
        val pager = openGallery()
        pager.currentItem = 3
        idle()

        row(pager, 3, 0).performLongClick()
        // Once a long click has started selection, a plain click on another row adds it, so the
        // count becomes 2.
        row(pager, 3, 1).performClick()
        idle()
        assertEquals("2", count)
        // Clicking an already selected row removes it from the selection.
        row(pager, 3, 0).performClick()
        idle()
        assertEquals("1", count)
        // Deselecting the last selected row ends selection mode and hides the delete bar.
        row(pager, 3, 1).performClick()
        idle(100, 3)
        assertEquals(View.GONE, deleteBar.visibility)

        row(pager, 3, 0).performLongClick()
        // Changing tab while rows are selected hides the delete bar.
        pager.currentItem = 2
        idle(100, 3)
        assertEquals(View.GONE, deleteBar.visibility)
        row(pager, 2, 0).performLongClick()
        idle(100, 3)
        assertEquals(View.VISIBLE, deleteBar.visibility)
        // Back ends selection mode and also clears the row's pick mark.
        home.onBackPressed()
        idle(100, 3)
        assertEquals(View.GONE, deleteBar.visibility)
        assertEquals(View.GONE, row(pager, 2, 0).findViewById<View>(R.id.galleryItemImgPick).visibility)

        row(pager, 2, 0).performClick()
        // With no selection active, a Music row click here starts no activity.
        assertNull(shadowOf(home).nextStartedActivity)
        pager.currentItem = 3
        idle()
        // Photo row 1 is p1.png, since p2.png was put later; the click opens MainEditorActivity
        // with its path.
        row(pager, 3, 1).performClick()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf(p1.absolutePath), next.getStringArrayListExtra("KEY_LIST_PATH_EDITOR"))
        // Opening a photo in the editor leaves the file in place.
        assertTrue(p1.exists())
    }

    @Test
    fun aRowReboundToAnotherVideoDropsTheThumbnailItShowedBefore() {
        val red = File(ConfigCameraG.fullPathFolderGalleryApp, "red.png").apply { parentFile!!.mkdirs() }
        // An 8 by 8 red PNG gives the thumbnail loader a real image to decode.
        red.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val videos = arrayListOf(VideoModel("red", red.path, 1000))
        // With no item animator, notifyItemChanged rebinds the same holder in place instead of
        // animating through a second holder.
        val rv = RecyclerView(home).apply { layoutManager = LinearLayoutManager(home); itemAnimator = null; adapter = GalleryVideoAdapter(videos, {}, {}) }
        home.addContentView(rv, ViewGroup.LayoutParams(-1, -1))
        fun thumb() = rv.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.galleryItemVideoImgThumb)
        // Thumbnails load asynchronously, so this polls up to 200 rounds until the first row has a
        // drawable.
        repeat(200) { if (thumb()?.drawable == null) { idle(50); Thread.sleep(10) } }
        assertNotNull(thumb()!!.drawable)
        videos[0] = VideoModel("gone", File(red.parent, "gone.png").path, 1000) // its thumbnail cannot load
        rv.adapter!!.notifyItemChanged(0)
        idle(100, 3)
        // The rebound holder must not keep showing the red image from the previous item.
        assertNull(thumb()!!.drawable)
    }
}
