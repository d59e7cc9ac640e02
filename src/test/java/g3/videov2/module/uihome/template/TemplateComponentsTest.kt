/*
 * Exercises the template screens' views and adapters inside a home activity whose Hawk storage is
 * initialised first. Hawk must be ready because several components read and write Hawk keys, such
 * as the recent-search list and the cached video list. Each test builds one component directly,
 * attaches it to the activity content, then polls the main looper with idle until a wanted view
 * holder or visibility appears. Rows come from item, which fixes the description, one hashtag, the
 * like count, views, downloads and ratio, so the expected labels can be worked out.
 * Constants.keyboardVisible is global, so it is reset after each test.
 */
package g3.videov2.module.uihome.template

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.adapter.DataTemplateSearchAdapter
import g3.videov2.module.uihome.template.adapter.SearchTemplateAdapter
import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter
import g3.videov2.module.uihome.template.adapter.TitleSearchAdapter
import g3.videov2.module.uihome.template.adapter.TitleTemplateVideoAdapter
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import g3.videov2.module.uihome.template.firebase.entities.Hashtag
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.SearchTrending
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.template.view.fragment.StoryVideoViewFragment
import g3.videov2.module.uihome.template.view.fragment.TemplateFragment
import g3.videov2.module.uihome.utils.Constants
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TemplateComponentsTest {
    /**
     * Base path passed in as TemplateData; the story test expects the cached video path to begin
     * with it.
     */
    private val start = "http://127.0.0.1:9/tmp/"
    /**
     * Lazy, so the activity is built on its first use in a test, right after Hawk is initialised.
     */
    private val home: DirectUiHomeActivity by lazy {
        Hawk.init(RuntimeEnvironment.getApplication()).build() // done by the app's splash before home opens
        Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().get()
    }

    @After
    fun keyboardDown() { Constants.keyboardVisible = false }

    /**
     * Up to 50 rounds of 20 ms looper time plus 10 ms real sleep, returning early once until
     * holds; it never fails itself, so a timeout shows up as the caller's assertion failing.
     */
    private fun idle(until: () -> Boolean = { false }) {
        repeat(50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (until()) return
            Thread.sleep(10)
        }
    }

    /**
     * likes entries named other0, other1 and so on make the like count; view 1500 shows as 1.5K
     * and download 2_500_000 as 2.5M.
     */
    private fun item(type: String, likes: Int = 2) = ListDatum().apply {
        this.type = type; description = "Cat"; hashtag = arrayListOf(Hashtag("pet"))
        favorite = ArrayList((0 until likes).map { Favorite("other$it") }); view = 1500; download = 2_500_000; ratio = "9/16"
    }

    private fun View.tap() {
        val t = SystemClock.uptimeMillis()
        // Down and up carry the same time, so the view sees a tap through its touch handling.
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /**
     * Reads the centre pixel of the image; this needs a BitmapDrawable, and any other drawable
     * type throws on the cast.
     */
    private fun ImageView.color() = (drawable as BitmapDrawable).bitmap.let { it.getPixel(it.width / 2, it.height / 2) }
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun templateFragmentShowsItemRowsAdSlotsAndTypeBadges() {
        // The fragment lists the four items newest first and inserts one ad row at position 1,
        // giving 5 rows.
        val items = listOf("FREE", "ADS", "VIP", "FREE").map { item(it) }
        val ads1 = LinearLayout(home)
        val ads2 = LinearLayout(home)
        // ads2 is the view the ad row is expected to host; ads1 is not checked here.
        val fragment = TemplateFragment.newInstance(Database("Love", 0, items), TemplateData(start), ads1, ads2)
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.rcDataTemp)
        idle { grid.findViewHolderForAdapterPosition(3) != null }
        assertEquals(5, grid.adapter!!.itemCount)
        val first = grid.row(0)
        // Row 0 is the last server item, index 3, so its title is numbered 4.
        assertEquals("Template 4", first.text(R.id.titleSize))
        assertEquals("Cat #pet", first.text(R.id.txtDes))
        // Two likes show as 2, and 1500 views as 1.5K.
        assertEquals(listOf("2", "1.5K"), listOf(first.text(R.id.hearVideo), first.text(R.id.viewVideo)))
        // Row 0 is a FREE item and shows no type badge.
        assertEquals(View.GONE, first.findViewById<View>(R.id.imgViewType).visibility)
        val ad = grid.row(1)
        assertEquals(View.GONE, ad.findViewById<View>(R.id.viewItem).visibility)
        assertSame(ads2, ad.findViewById<LinearLayout>(R.id.llAdsMusic).getChildAt(0))
        // Row 2 is the ADS item and row 3 the VIP item, and each badge has its own colour.
        assertEquals(Color.parseColor("#F1C40F"), grid.row(2).findViewById<ImageView>(R.id.imgViewType).color())
        assertEquals(Color.parseColor("#2E86DE"), grid.row(3).findViewById<ImageView>(R.id.imgViewType).color())
    }

    @Test
    fun searchShowsFiveRecentSearchesFollowsTypingAndStoresQueryOnGo() {
        val search = SearchTemplate(home, Robolectric.buildAttributeSet().build())
        // Seven stored searches, of which the recent list shows only five.
        Hawk.put(SearchTemplate.CACHE_SEARCH_TITLE, arrayListOf("a", "b", "c", "d", "e", "f", "g"))
        home.addContentView(search, ViewGroup.LayoutParams(-1, -1))
        search.show(true)
        val recent = search.findViewById<RecyclerView>(R.id.rcViewSearchCache)
        idle { recent.findViewHolderForAdapterPosition(4) != null }
        assertTrue(search.isShow())
        assertEquals(5, recent.adapter!!.itemCount)
        // Closing the first entry removes "a"; the stored list keeps all six other entries even
        // though only five show.
        recent.row(0).findViewById<View>(R.id.imgCloseCacheSearch).performClick()
        idle { recent.findViewHolderForAdapterPosition(0)?.itemView?.text(R.id.txtTitleSearch) == "b" }
        assertEquals(listOf("b", "c", "d", "e", "f", "g"), Hawk.get<List<String>>(SearchTemplate.CACHE_SEARCH_TITLE))

        val edit = search.findViewById<EditText>(R.id.edtSearchHd)
        val close = search.findViewById<View>(R.id.imgCloseSearch)
        val titles = search.findViewById<View>(R.id.rcViewTitleSearch)
        edit.setText("love")
        assertEquals(View.GONE, close.visibility) // keyboard hidden: typing is ignored
        // With the keyboard flag set, typing shows the close button and the title suggestions
        // after the search reacts.
        Constants.keyboardVisible = true
        edit.setText("love")
        idle { titles.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, close.visibility)
        // Whitespace-only text counts as empty: the close button hides and the trending block
        // shows again.
        edit.setText(" ")
        assertEquals(View.GONE, close.visibility)
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.llViewSearchTrending).visibility)

        // On Go the query is trimmed, so "cats" is stored at the front of the recent list, ahead
        // of "b".
        edit.setText(" cats ")
        val out = System.out
        // Standard output is captured around the editor action and restored in finally, even if
        // the action throws.
        val printed = java.io.ByteArrayOutputStream().also { System.setOut(java.io.PrintStream(it)) }
        try { edit.onEditorAction(EditorInfo.IME_ACTION_GO) } finally { System.setOut(out) }
        assertEquals("", printed.toString()) // the search's catch prints any exception
        assertEquals(listOf("cats", "b"), Hawk.get<List<String>>(SearchTemplate.CACHE_SEARCH_TITLE).take(2))
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.rcViewDataSearch).visibility)
        // The back button hides the whole search view.
        search.findViewById<View>(R.id.imgBackSearchTemplate).performClick()
        assertFalse(search.isShow())
    }

    @Test
    fun storyPagesShowCountsToggleLikeAndOfferTheButtonOfTheirType() {
        // The like button records the device's Android id, so setting it makes the stored Favorite
        // predictable.
        Settings.Secure.putString(home.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val items = listOf(item("FREE"), item("VIP"), item("ADS", likes = 1))
        val pager = ViewPager2(home)
        home.addContentView(pager, ViewGroup.LayoutParams(-1, -1))
        val adapter = StoriesPagerVideoAdapter(home, home.supportFragmentManager, home.lifecycle,
            Database("Pets", 3, items), TemplateData(start), false, arrayListOf(), null, 0) { _, _ -> }
        pager.adapter = adapter
        // Jumps to page i without smooth scrolling, waits until the view-count label has text,
        // then returns that page fragment's view.
        fun page(i: Int): View {
            pager.setCurrentItem(i, false)
            idle { adapter.getItem(i).view?.findViewById<TextView>(R.id.imgViewVideo)?.text?.isNotEmpty() == true }
            return adapter.getItem(i).requireView()
        }
        // Pages run newest first: ADS, VIP, FREE.
        val visibleButtons = (0..2).map { i ->
            listOf(R.id.btnVideoUser, R.id.btnAdsVideo, R.id.btnAdsVip).filter { page(i).findViewById<View>(it).visibility == View.VISIBLE }
        }
        assertEquals(listOf(listOf(R.id.btnAdsVideo), listOf(R.id.btnAdsVip), listOf(R.id.btnVideoUser)), visibleButtons)

        val story = page(0)
        // Page 0 is the ADS item with one like, so it shows 1.5K views, 2.5M downloads and 1 like.
        assertEquals(listOf("1.5K", "2.5M", "1"), listOf(R.id.imgViewVideo, R.id.imgDownloadView, R.id.imgSizeFavorite).map { story.text(it) })
        val like = story.findViewById<ImageView>(R.id.image_view_option_like)
        assertEquals(Color.WHITE, like.color())
        // A like appends Favorite("device-1") to the item and turns the icon a different colour; a
        // second click removes it and restores white.
        like.performClick()
        assertEquals("2", story.text(R.id.imgSizeFavorite))
        assertEquals(Favorite("device-1"), items[2].favorite!!.last())
        assertEquals(Color.parseColor("#FF2D55"), like.color())
        like.performClick()
        assertEquals("1", story.text(R.id.imgSizeFavorite))
        assertEquals(Color.WHITE, like.color())

        story.findViewById<View>(R.id.txtViewUser).tap() // ADS: the rewarded video unlocks this template
        idle { story.findViewById<View>(R.id.btnVideoUser).visibility == View.VISIBLE }
        assertEquals(View.GONE, story.findViewById<View>(R.id.btnAdsVideo).visibility)
        // The stored path is start, then the category name and the 3 given to Database, then
        // video.mp4.
        assertEquals(listOf(start + "Pets/3/video.mp4"), Hawk.get<List<String>>("CACHE_VIDEO_TMP"))
    }

    @Test
    fun listAdaptersShowWhatTheyAreGivenAndReportTaps() {
        // Every adapter callback adds its payload here in order, and the final assertion checks
        // the whole sequence.
        val clicks = arrayListOf<Any>()
        val box = LinearLayout(home).apply { orientation = LinearLayout.VERTICAL }
        home.addContentView(box, ViewGroup.LayoutParams(-1, -1))
        // Each adapter gets its own RecyclerView stacked in box, 300 pixels tall unless told
        // otherwise.
        fun list(a: RecyclerView.Adapter<*>, height: Int = 300) = RecyclerView(home).also {
            it.layoutManager = LinearLayoutManager(home); it.adapter = a; box.addView(it, LinearLayout.LayoutParams(-1, height))
        }
        val titles = TitleTemplateVideoAdapter(arrayListOf("Love", "Birthday", "Travel")) { clicks.add(it) }
        val titleList = list(titles)
        val trends = list(SearchTemplateAdapter(ArrayList(listOf("a", "b", "c").map { SearchTrending(it) })) { clicks.add(it) })
        val names = list(TitleSearchAdapter(arrayListOf(SearchTemplate.SearchData(nameTitle = "love cats"))) { clicks.add(it) })
        val ads1 = LinearLayout(home)
        val ads2 = LinearLayout(home)
        // Three search rows: a FREE card, an ad slot and a VIP card.
        val found = DataTemplateSearchAdapter(start, listOf(), arrayListOf(
            SearchTemplate.SearchData("Pets", 0, 4, "cat", 0, listDatum = item("FREE")),
            SearchTemplate.SearchData(typeItem = ListDatum.TypeTemplate.TYPE_ADS),
            SearchTemplate.SearchData("Pets", 0, 5, "dog", 1, listDatum = item("VIP")))) { clicks.add(it) }
        found.setViewAds(ads1, ads2)
        val results = list(found, 1500)
        // Waits until the results list has bound its ad row and the trend list its third row.
        idle { results.findViewHolderForAdapterPosition(1) != null && trends.findViewHolderForAdapterPosition(2) != null }

        // Selecting title 2 gives it the selected text colour, while row 0 keeps the unselected
        // colour.
        titleList.row(2).findViewById<View>(R.id.rootView).performClick()
        idle()
        assertEquals(2, titles.indexSelected)
        assertEquals(Color.parseColor("#F6B9F5"), titleList.row(2).findViewById<TextView>(R.id.txtTitle).currentTextColor)
        assertEquals(Color.parseColor("#86789A"), titleList.row(0).findViewById<TextView>(R.id.txtTitle).currentTextColor)
        // Trend icons differ by position, so rows 0 and 2 have different colours.
        assertEquals(Color.parseColor("#F9E79F"), trends.row(2).findViewById<ImageView>(R.id.imgSearchTrending).color())
        assertEquals(Color.parseColor("#E74C3C"), trends.row(0).findViewById<ImageView>(R.id.imgSearchTrending).color())
        // Tapping trend row 1 reports its text, "b".
        trends.row(1).tap()
        names.row(0).performClick()
        assertEquals("Template 1", results.row(0).text(R.id.titleSize))
        assertSame(ads2, results.row(1).findViewById<LinearLayout>(R.id.llAdsMusic).getChildAt(0))
        results.row(0).performClick()
        // Title selection reports index 2, the trend "b", the suggestion its full title, and the
        // first result 0.
        assertEquals(listOf<Any>(2, "b", "love cats", 0), clicks)
    }

    @Test
    fun templateListComesBackAfterTheScreenIsRecreated() {
        // This test builds its own activity instead of using home, so it initialises Hawk itself.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        val screen = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup()
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, TemplateFragment.newInstance(Database("Love", 0, listOf(item("FREE"), item("VIP"))), TemplateData(start), null, null), "t")
            .commitNow()
        // recreate destroys and rebuilds the activity; the fragment restored by tag must rebuild
        // its rows from the saved arguments.
        screen.recreate()
        val grid = (screen.get().supportFragmentManager.findFragmentByTag("t") as TemplateFragment).requireView().findViewById<RecyclerView>(R.id.rcDataTemp)
        idle { grid.findViewHolderForAdapterPosition(2) != null }
        // Two items plus one ad row make 3 rows, and row 2 is the first server item, numbered 1.
        assertEquals(3, grid.adapter?.itemCount)
        assertEquals("Template 1", grid.row(2).text(R.id.titleSize))
    }

    @Test
    fun searchRowThatShowedAnAdShowsItsCardWhenReused() {
        val rows = arrayListOf(SearchTemplate.SearchData(typeItem = ListDatum.TypeTemplate.TYPE_ADS),
            SearchTemplate.SearchData("Pets", 0, 4, "cat", 0, listDatum = item("FREE")))
        val adapter = DataTemplateSearchAdapter(start, listOf(), rows) {}
        adapter.setViewAds(LinearLayout(home), LinearLayout(home))
        // One holder of view type 0 is bound first to the ad row and then to the card row, just as
        // RecyclerView reuses holders.
        val holder = adapter.createViewHolder(RecyclerView(home).apply { layoutManager = LinearLayoutManager(home) }, 0)
        adapter.bindViewHolder(holder, 0)
        adapter.bindViewHolder(holder, 1)
        // After rebinding to a card, the card must show again and the ad container must hide.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.viewItem).visibility)
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.llAdsMusic).visibility)
    }
}
