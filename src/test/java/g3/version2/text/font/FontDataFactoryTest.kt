/*
 * Runs the font and text data loaders against a local file server started before each test and
 * stopped after it. One test loads the font list and bubble JSON, then downloads the listed font
 * file into a temporary folder, tracking progress. The other checks that a missing JSON and a
 * missing font reach their error callbacks. Callbacks land on the main looper, so results are
 * awaited by draining it.
 */
package g3.version2.text.font

import android.os.Looper
import g3.version2.text.entities.ModelTextBubble
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.FileServer

@RunWith(RobolectricTestRunner::class)
class FontDataFactoryTest {
    private lateinit var url: String
    /**
     * Each test instance gets its own temporary folder for downloads.
     */
    private val folder = Files.createTempDirectory("fonts").toFile()

    @Before
    fun setUp() {
        // start() returns the base URL that all request paths below are appended to.
        url = FileServer.start()
    }

    @After
    fun tearDown() = FileServer.stop()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun fontListLoadsAndItsFileDownloadsWithProgress() {
        val factory = FontDataFactory()
        var fonts: ArrayList<FontItemModel>? = null
        var bubble: ModelTextBubble? = null
        // The raw font data is passed on to readDataFont, whose list callback sets fonts; both
        // loads run at once.
        factory.getDataFont(CompositeDisposable(), url, "text/font.json", { factory.readDataFont(it) { list -> fonts = list } }, {})
        factory.readBubble(CompositeDisposable(), url, "text/bubble.json", { bubble = it }, {})
        waitFor { fonts != null && bubble != null }
        // The stub JSON lists one font, and its bubble data has two entries.
        assertEquals("DejaVu Sans Mono Oblique", fonts!!.single().name)
        assertEquals(2, bubble!!.listData!!.size)

        val progress = ArrayList<Int>()
        var path: String? = null
        // The download is saved as name plus extension in the folder, and its path is reported.
        TextOnDownloadFile.downloadFileFromServer(url + fonts!![0].url, folder.path, "font", ".ttf",
            { path = it }, { progress.add(it) }, {})
        waitFor { path != null }
        assertEquals(File(folder, "font.ttf").path, path)
        // The downloaded size must equal the served file's size.
        assertEquals(File("stubs/server/files/font/dejavu_sans_mono_oblique.ttf").length(), File(folder, "font.ttf").length())
        assertEquals(100, progress.last())
        // Progress must end at 100 and never go down.
        assertTrue(progress.zipWithNext().all { (a, b) -> a <= b })
    }

    @Test
    fun missingDataAndMissingFileReachTheErrorCallbacks() {
        var error: Throwable? = null
        var failed = false
        // A missing JSON file surfaces as Retrofit's HttpException in the error callback.
        FontDataFactory().readTextTemplate(CompositeDisposable(), url, "text/missing.json", {}, { error = it })
        // A missing font reaches the failure callback and leaves no font file behind.
        TextOnDownloadFile.downloadFileFromServer(url + "font/missing.ttf", folder.path, "missing", ".ttf",
            {}, {}, { failed = true })
        waitFor { error != null && failed }
        assertTrue(error is retrofit2.HttpException)
        assertTrue(failed && !File(folder, "missing.ttf").exists())
    }
}
