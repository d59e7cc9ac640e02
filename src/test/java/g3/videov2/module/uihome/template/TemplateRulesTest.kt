/*
 * Checks template rules without any screen. It covers where TemplateFragment puts ad rows and how
 * each row maps back to server order, and how Constants.prettyCount shortens large counts. It also
 * covers RxSearchObservable.deAccent on accented text and whether IpManage reports the same
 * address the JVM's own interface list gives.
 */
package g3.videov2.module.uihome.template

import android.os.Looper
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.location.IpManage
import g3.videov2.module.uihome.template.search.RxSearchObservable
import g3.videov2.module.uihome.template.view.fragment.TemplateFragment
import g3.videov2.module.uihome.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.Inet4Address
import java.net.NetworkInterface
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TemplateRulesTest {
    @Test
    fun adSlotsFollowItemOneThenEverySixthAndIndicesMapToServerOrder() {
        // 14 items plus 3 ad rows give 17 rows: one ad after the first item, then one after every
        // six more, at rows 1, 8 and 15.
        val items = (0 until 14).map { i -> ListDatum().apply { description = "d$i" } }
        val fragment = TemplateFragment.newInstance(Database("Love", 0, items), TemplateData("http://h/"), null, null)
        fragment.loadAds()
        val rows = fragment.listItem
        assertEquals(17, rows.size)
        assertEquals(listOf(1, 8, 15), rows.indices.filter { rows[it].typeItem == ListDatum.TypeTemplate.TYPE_ADS })
        // Newest first: row 0 is the last server item, numbered 13 on the server and 0 without ads.
        assertEquals("d13", rows[0].description)
        assertEquals(13, rows[0].indexServer)
        assertEquals(0, rows[0].indexNoAds)
        // Row 2 is the second item counting without ads, and server item 12.
        assertEquals(listOf(1, 12), listOf(rows[2].indexNoAds, rows[2].indexServer))
        // The last row is item 13 without ads and server item 0, the oldest.
        assertEquals(listOf(13, 0), listOf(rows[16].indexNoAds, rows[16].indexServer))
    }

    @Test
    fun prettyCountShortensThousandsWithoutRoundingUp() {
        // Counts are cut down rather than rounded: 1999 shows as 1.9K, and Int.MAX_VALUE,
        // 2147483647, as 2.1B.
        assertEquals(listOf("0", "999", "1K", "1.9K", "2.3M", "2.1B"),
            listOf(0, 999, 1000, 1999, 2_340_000, Int.MAX_VALUE).map { Constants.prettyCount(it).toString() })
    }

    @Test
    fun deAccentStripsMarksAndDStroke() {
        val rx = RxSearchObservable(org.robolectric.RuntimeEnvironment.getApplication(), object : RxSearchObservable.OnChangeTextSearch {
            override fun onSuccess(listSearch: ArrayList<g3.videov2.module.uihome.template.view.SearchTemplate.SearchData>) {}
            override fun onCloseImage(isClose: Boolean) {}
        })
        // The stroked capital D comes out as a lowercase d here, while the other letters keep
        // their case and lose their marks.
        assertEquals("da Nang", rx.deAccent("Đà Nẵng"))
        assertEquals("Tieng Viet cafe", rx.deAccent("Tiếng Việt café"))
    }

    @Test
    fun ipManageReportsFirstNonLoopbackIpv4OrError() {
        // The expected address is the first non-loopback IPv4 on this host; when none exists, the
        // error callback must fire instead.
        val expected = NetworkInterface.getNetworkInterfaces().toList().flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress
        var result: String? = null
        var failed = false
        IpManage().getLocationIp({ result = it }, { failed = true })
        // The lookup finishes asynchronously, so this polls up to 100 rounds of 20 ms real sleep
        // and 20 ms looper time.
        repeat(100) {
            if (result == null && !failed) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
        }
        if (expected == null) assertTrue(failed) else assertEquals(expected, result)
    }
}
