/*
 * Tests the home's "top app" section, which lists apps from JSON served by the local file server.
 * The section caches the response under HAWK_TOP_APP_DATA and leaves out apps that are already
 * installed. With HAWK_TOP_APP_RELOAD at 1, the cached list is shown even with the server stopped,
 * and an empty cached list hides the section. Offline launches show and cache nothing, and
 * TopAppDataFactory passes HTTP errors to its error callback.
 */
package g3.videov2.direct.activity

import android.content.Context
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.orhanobut.hawk.Hawk
import g3.videov2.direct.activity.HomeTestUtil.idle
import g3.videov2.direct.activity.HomeTestUtil.launchHome
import g3.videov2.direct.activity.HomeTestUtil.waitUntil
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import g3.videov2.module.uihome.retrofit.remote.TopAppDataFactory
import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import server.FileServer

@RunWith(RobolectricTestRunner::class)
class TopAppTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = HomeTestUtil.initHawk()

    private fun section(home: DirectUiHomeActivity) = home.findViewById<View>(R.id.uiHomeLayoutTopApp)
    private fun list(home: DirectUiHomeActivity) = home.findViewById<RecyclerView>(R.id.uiHomeRvTopApp)

    @Test
    fun serverListShowsAppsNotInstalledIsCachedAndOpensStore() {
        // With one of the three listed packages installed, two apps show while the cache keeps all
        // three.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "g3.demo.musiccutter" })
        val home = launchHome()
        // The load ends on the main thread, so this polls until the adapter has the two apps.
        assertTrue(waitUntil { list(home).adapter?.itemCount == 2 })
        assertTrue(section(home).isShown)
        assertEquals(3, Hawk.get<TopAppResponseModel>("HAWK_TOP_APP_DATA").listApp!!.size)
        idle(100)
        // After filtering, position 1 is the recorder app, and clicking it opens its store page.
        list(home).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("market://details?id=g3.demo.recorder", shadowOf(home).nextStartedActivity.dataString)
    }

    @Test
    fun cachedListIsUsedWhenNoReloadIsDueAndAnEmptyOneHidesTheSection() {
        // Stopping the server means the items can come only from the cache.
        FileServer.stop()
        Hawk.put("HAWK_TOP_APP_RELOAD", 1)
        Hawk.put("HAWK_TOP_APP_DATA", TopAppResponseModel(listOf(TopAppDataModel("Cached", "g3.demo.cached", ""))))
        val home = launchHome()
        assertEquals(1, list(home).adapter!!.itemCount)
        assertTrue(section(home).isShown)
        // An empty cached list hides the section on the next launch.
        Hawk.put("HAWK_TOP_APP_DATA", TopAppResponseModel(emptyList()))
        assertFalse(section(launchHome()).isShown)
    }

    @Test
    fun offlineOrFailedLoadShowsNothing() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the home neither shows the section nor stores anything.
        shadowOf(manager).setActiveNetworkInfo(null)
        val home = launchHome()
        // A real sleep and then looper time let any background work finish before the checks.
        Thread.sleep(500)
        idle(500)
        assertFalse(section(home).isShown)
        assertFalse(Hawk.contains("HAWK_TOP_APP_DATA"))

        var error: Throwable? = null
        // Calling the factory directly with a missing file gives the error callback a retrofit
        // HttpException with code 404.
        TopAppDataFactory().getDataTopApp(CompositeDisposable(), FileServer.url, "missing.json", {}, { error = it })
        assertTrue(waitUntil { error != null })
        assertEquals(404, (error as HttpException).code())
    }
}
