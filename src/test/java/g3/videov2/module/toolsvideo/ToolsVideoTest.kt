/*
 * Runs the video tool activities on a real four-second 320x240, 25 fps test clip with a sine tone,
 * made by the ffmpeg command line before each test. Robolectric's shadow retriever reports only
 * registered metadata, so the clip's 4000 ms duration is registered by hand. Each test launches a
 * tool with the clip path, taps save, and waits in real time while idling the looper until the
 * tool opens the editor, finishes or shows a toast. Outputs are checked with ffprobe and with
 * 16x12 grey thumbnails compared by mean absolute difference, so frame order can be tested without
 * exact pixel matches.
 */
package g3.videov2.module.toolsvideo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import g3.videoeditor.activity.MainEditorActivity
import g3.videov2.direct.activity.tool.DirectReverseVideoActivity
import g3.videov2.direct.activity.tool.DirectRotateVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.entities.SnapVideoModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class ToolsVideoTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var video: String

    @Before
    fun makeVideo() {
        video = File(tmp.root, "in.mp4").absolutePath
        // The lavfi inputs are synthetic test sources, -shortest ends the file at the shorter
        // stream, and -y overwrites any existing output.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4",
            "-f", "lavfi", "-i", "sine=frequency=440:duration=4", "-shortest", "-pix_fmt", "yuv420p", video)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), METADATA_KEY_DURATION, "4000")
    }

    /**
     * Reads all of stdout before waitFor, so a full pipe cannot stall the process; stderr is not
     * read, and -loglevel error keeps it short.
     */
    private fun run(vararg cmd: String): ByteArray {
        val p = ProcessBuilder(*cmd).start()
        return p.inputStream.readBytes().also { p.waitFor() }
    }

    /**
     * nw=1:nk=1 prints bare values, one per line, without section wrappers or key names.
     */
    private fun probe(path: String, entries: String) =
        String(run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", path)).trim()

    private fun duration(path: String) = probe(path, "format=duration").toDouble()

    /** Every frame as a 16x12 gray thumbnail. */
    private fun frames(path: String) =
        run("ffmpeg", "-loglevel", "error", "-i", path, "-vf", "scale=16:12,format=gray", "-f", "rawvideo", "-")
            .toList().chunked(192)

    /**
     * Masking with 255 reads each byte as 0 to 255, and the integer division gives the mean
     * difference per pixel. For example, two frames that differ by 10 in every pixel give 10.
     */
    private fun diff(a: List<Byte>, b: List<Byte>) = a.indices.sumOf { abs((a[it].toInt() and 255) - (b[it].toInt() and 255)) } / a.size

    private fun <T : Activity> launch(cls: Class<T>, path: String = video, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.putExtra(BasePlayVideoActivity.INTENT_PATH_VIDEO, path)).setup().get()

    private fun tap(v: View) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
    }

    private fun save(a: Activity) = tap(a.findViewById(R.id.baseVideoBtnSave))

    /**
     * Fails with "timed out" after 60 s of real time. Each turn advances the looper 50 ms and
     * sleeps 50 ms, so both background encoding and posted callbacks make progress.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
    }

    /** Waits until the tool opens the editor, checks that it did, and returns the editor's intent. */
    private fun waitEditor(a: Activity): Intent {
        var started: Intent? = null
        // nextStartedActivity removes what it returns, so the lambda keeps the first non-null
        // intent in started.
        waitUntil { started = shadowOf(a).nextStartedActivity; started != null }
        assertEquals(MainEditorActivity::class.java.name, started!!.component!!.className)
        return started!!
    }

    @Test
    fun trimOneToThreeSecondsGivesTwoSecondsAndOpensEditor() {
        val a = launch(DirectTrimmerActivity::class.java)
        // The seek bars work in milliseconds, so a start of 1000 displays as "00:01.0".
        a.findViewById<SeekBar>(R.id.trimmerSeekBarStart).progress = 1000
        a.findViewById<SeekBar>(R.id.trimmerSeekBarEnd).progress = 3000
        assertEquals("00:01.0", a.findViewById<TextView>(R.id.trimmerTvStart).text.toString())
        save(a)
        waitEditor(a)
        // Trimming 1 s to 3 s leaves 2.0 s, within 0.15 s.
        assertEquals(2.0, duration(a.mPathOut), 0.15)
    }

    @Test
    fun reverseKeepsLengthAndSwapsFirstAndLastFrames() {
        val a = launch(DirectReverseVideoActivity::class.java)
        save(a)
        waitEditor(a)
        assertEquals(4.0, duration(a.mPathOut), 0.15)
        val input = frames(video)
        val output = frames(a.mPathOut)
        // The output's first frame matches the input's last frame (difference under 2) and differs
        // from the input's first frame (over 5), so the clip was reversed rather than copied.
        assertTrue(diff(output.first(), input.last()) < 2)
        assertTrue(diff(output.last(), input.first()) < 2)
        assertTrue(diff(output.first(), input.first()) > 5)
        // The temporary file used while reversing is removed once it is done.
        assertFalse(File(a.mPathTemp).exists())
    }

    @Test
    fun rotateOnceTurnsPreviewAndGives240x320() {
        val a = launch(DirectRotateVideoActivity::class.java)
        tap(a.findViewById(R.id.rotateVideoBtnRotate))
        // One rotation turns the preview surface 90 degrees, and the saved video swaps 320x240 to
        // 240x320.
        assertEquals(90f, a.mVideoView!!.videoSurfaceView!!.rotation)
        save(a)
        waitEditor(a)
        assertEquals("240\n320", probe(a.mPathOut, "stream=width,height").lines().take(2).joinToString("\n"))
    }

    @Test
    fun videoToGifFastSplitsRangeIntoNumberedFramesForEditor() {
        val a = launch(DirectVideoToGifActivity::class.java)
        // A 0 to 2000 ms range with the fast choice gives ten frames named img00001.jpg to
        // img00010.jpg.
        a.findViewById<SeekBar>(R.id.trimmerSeekBarEnd).progress = 2000
        save(a)
        tap(a.mDialogChoseQuality!!.findViewById(R.id.nextVideoToGif))
        val paths = waitEditor(a).getStringArrayListExtra("KEY_LIST_PATH_EDITOR")!!
        assertEquals(List(10) { "img%05d.jpg".format(it + 1) }, paths.map { File(it).name })
        // Frames are in time order: the testsrc picture changes steadily, so each is nearer its neighbour.
        val frames = paths.map { frames(it).first() }
        assertTrue(diff(frames[0], frames[1]) < diff(frames[0], frames[9]))
    }

    @Test
    fun videoToGifSlowGivesTenFramesPerSecondBackToCallerAndKeepsEarlierRuns() {
        val runs = List(2) {
            // With INTENT_VIDEO_PATH_ADD_EDIT set, the tool returns its frames to the caller under
            // KEY_SELECT_TO_VIDEO with RESULT_OK instead of opening the editor.
            val a = launch(DirectVideoToGifActivity::class.java, intent = Intent().putExtra("INTENT_VIDEO_PATH_ADD_EDIT", video))
            a.findViewById<SeekBar>(R.id.trimmerSeekBarEnd).progress = 2000
            save(a)
            // The slow choice on a 2 s range gives 20 frames, ten per second.
            tap(a.mDialogChoseQuality!!.findViewById(R.id.btnSlow))
            tap(a.mDialogChoseQuality!!.findViewById(R.id.nextVideoToGif))
            waitUntil { a.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
            shadowOf(a).resultIntent.getStringArrayListExtra("KEY_SELECT_TO_VIDEO")!!.map { File(it) }
        }
        assertEquals(20, runs[0].size)
        // Each run writes its own folder: the first run's frames stay where they were.
        assertTrue(runs[0].all { it.exists() } && runs[0].map { it.parent }.toSet().intersect(runs[1].map { it.parent }.toSet()).isEmpty())
    }

    @Test
    fun rangeIsLimitedToMaxTrimAndAtLeastOneSecond() {
        val long = File(tmp.root, "long.mp4").path
        // Only the registered 8000 ms duration matters for the range logic; no file is written at
        // this path.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(long), METADATA_KEY_DURATION, "8000")
        val a = launch(DirectVideoToGifActivity::class.java, long)
        val start = a.findViewById<SeekBar>(R.id.trimmerSeekBarStart)
        val end = a.findViewById<SeekBar>(R.id.trimmerSeekBarEnd)
        // For an 8000 ms clip the end starts at 5000, so the range starts five seconds long.
        assertEquals(5000, end.progress)
        // Moving the end to 8000 drags the start to 3000 to keep the range at five seconds.
        end.progress = 8000
        assertEquals(3000 to 8000, start.progress to end.progress)
        // A start of 7800 would leave 200 ms, so mStartTime is held at 7000, one second before the
        // end.
        start.progress = 7800
        assertEquals(7000 to 8000, a.mStartTime.toInt() to a.mEndTime.toInt())
        // Moving the start back to 0 pulls the end to 5000.
        start.progress = 0
        assertEquals(0 to 5000, start.progress to end.progress)
    }

    @Test
    fun snapSavesEachPictureAsJpgAndNeedsOne() {
        val a = launch(DirectSnapVideoActivity::class.java)
        // Saving with no snaps shows the no-image toast and goes no further.
        save(a)
        assertEquals(a.getString(R.string.txt_no_imagesnap_save), ShadowToast.getTextOfLatestToast())
        // The output goes into the temporary folder, and two solid bitmaps, one red and one blue,
        // are added straight to listImageSnap.
        a.mPathOut = tmp.root.path + "/snaps/"
        repeat(2) { i ->
            a.listImageSnap.add(SnapVideoModel().apply { bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).apply { eraseColor(if (i == 0) Color.RED else Color.BLUE) } })
        }
        save(a)
        waitEditor(a)
        assertEquals(2, a.listPathImage.size)
        // ffprobe reports the mjpeg codec, so each saved picture is a JPEG.
        a.listPathImage.forEach { assertEquals("mjpeg", probe(it, "stream=codec_name")) }
    }

    @Test
    fun backOnRenderCancelsRunAndFailureShowsError() {
        val a = launch(DirectReverseVideoActivity::class.java)
        save(a)
        // Save opens the render dialog; back and then OK in the confirm dialog cancel the render.
        val dialog = a.mDialogRender!!
        tap(dialog.findViewById(R.id.renderLayoutBack))
        tap(dialog.findViewById(R.id.renderDialogSureBtnOk))
        waitUntil { !dialog.isShowing }
        assertNull(shadowOf(a).nextStartedActivity)
        // A cancelled render leaves no output, opens no editor and shows no toast.
        assertFalse(File(a.mPathOut).exists())
        assertNull(ShadowToast.getLatestToast())

        // An empty input file makes the render fail, which shows the error toast and does not open
        // the editor.
        val broken = launch(DirectTrimmerActivity::class.java, tmp.newFile("broken.mp4").path)
        save(broken)
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals(a.getString(R.string.tools_video_error_render), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(broken).nextStartedActivity)
    }
}
