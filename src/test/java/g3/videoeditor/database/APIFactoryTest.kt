/*
 * Tests APIFactory's library loaders against a local file server started for each test, with Hawk
 * wiped first so the only cache state is what a test puts there. Each load takes a success
 * callback and a failure callback, and failures are counted in the shared fails field. After each
 * load the test polls the main looper until the callbacks have run. The tests cover downloads that
 * are delivered and cached under their URL, cached data served until the use count calls for a
 * refresh, and bad or incomplete responses that fail without caching anything.
 */
package g3.videoeditor.database

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.orhanobut.hawk.Hawk
import g3.version2.photos.transition.entities.TransitionsData
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.FileServer

@RunWith(RobolectricTestRunner::class)
class APIFactoryTest {
    private lateinit var factory: APIFactory

    @Before
    fun setUp() {
        // Hawk must be initialised before deleteAll and before the factory touches its cache, and
        // deleteAll gives each test an empty cache.
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        Hawk.deleteAll()
        factory = APIFactory(FileServer.start())
    }

    @After
    fun tearDown() = FileServer.stop()

    /**
     * JUnit makes a new instance for each test method, so each test's count of failure callbacks
     * starts at zero.
     */
    private var fails = 0

    /**
     * Runs queued main-thread tasks every 20 ms until done holds or timeoutMs passes, so callbacks
     * posted from background threads can fire. It never fails on timeout; the assertions that
     * follow do. The final 200 ms sleep and idle give work that arrives right after done turns
     * true a chance to run as well.
     */
    private fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun librariesComeFromServerAndAreCachedUnderTheirUrl() {
        val got = ArrayList<StickerModel>()
        var transitions: TransitionsData? = null
        factory.loadSticker({ got.add(it) }, { fails++ })
        factory.loadTransition({ transitions = it }, { fails++ })
        // Both loads run at once, and the wait ends only when both have delivered.
        waitFor { got.isNotEmpty() && transitions != null }
        // single() also checks that the sticker callback fired exactly once.
        assertEquals(listOf("Sticker 1", "Sticker 2", "Sticker 3"), got.single().listData!!.map { it.name })
        assertEquals(3, Hawk.get<StickerModel>(factory.urlSticker).listData!!.size)
        // A fresh download leaves the use count, stored under "COUNT_" plus the URL, at zero.
        assertEquals(0, Hawk.get<Int>("COUNT_" + factory.urlSticker))
        assertEquals(listOf("Infinite2"), transitions!!.listTrending)
        assertEquals(listOf("Infinite2"), Hawk.get<TransitionsData>(factory.urlTransition).listTrending)
        assertEquals(0, fails)
    }

    @Test
    fun cacheServesLoadsUntilTheCountCallsForARefresh() {
        val got = ArrayList<BackgroundModel>()
        val url = factory.urlBackgroundLibrary
        // Seeding the cache with a one-item "Old" library means any delivery naming "Old" came
        // from the cache and not the server.
        Hawk.put(url, BackgroundModel(arrayListOf(ItemLibraryModel("Old", "old.png"))))
        factory.loadBackgroundLibrary({ got.add(it) }, { fails++ })
        // With done always false, this runs the looper for about 500 ms. That gives a server fetch
        // time to show up if one were made, and the checks below show the cache was not
        // overwritten.
        waitFor(500) { false }
        assertEquals("Old", got.single().listData!![0].name)
        assertEquals("Old", Hawk.get<BackgroundModel>(url).listData!![0].name)
        // Serving from the cache raised the count from absent to 1.
        assertEquals(1, Hawk.get<Int>("COUNT_$url"))

        // Setting the count one below MAX_COUNT_USE_CACHE makes the next load the one that
        // triggers a refresh.
        Hawk.put("COUNT_$url", APIFactory.MAX_COUNT_USE_CACHE - 1)
        factory.loadBackgroundLibrary({ got.add(it) }, { fails++ })
        // Waits until the server's two-item library has replaced the one-item cache.
        waitFor { Hawk.get<BackgroundModel>(url).listData!!.size == 2 }
        // The cached data was delivered; the refresh is cancelled for the callback and only caches.
        assertEquals(listOf("Old", "Old"), got.map { it.listData!![0].name })
        assertEquals("Background 1", Hawk.get<BackgroundModel>(url).listData!![0].name)
        assertEquals(0, Hawk.get<Int>("COUNT_$url"))
        assertEquals(0, fails)
    }

    @Test
    fun failuresReachTheFailCallbackAndCacheNothing() {
        var successes = 0
        // No file exists at this URL on the server, so the load must fail.
        factory.urlSky = FileServer.url + "library/missing.json"
        factory.loadSky({ successes++ }, { fails++ })
        // A text style without listData and a transition library without listTrending fail too.
        factory.urlTextStyle = FileServer.url + "library/transition.json"
        factory.loadTextStyle({ successes++ }, { fails++ })
        factory.urlTransition = FileServer.url + "library/sticker.json"
        factory.loadTransition({ successes++ }, { fails++ })
        // Expects one failure per load, three in all; the assertions still check this if the wait
        // times out.
        waitFor { fails == 3 }
        assertEquals(3, fails)
        assertEquals(0, successes)
        // None of the failing URLs may leave a cache entry behind.
        listOf(factory.urlSky, factory.urlTextStyle, factory.urlTransition).forEach { assertFalse(Hawk.contains(it)) }
    }
}
