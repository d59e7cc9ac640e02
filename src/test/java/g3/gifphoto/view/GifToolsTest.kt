/*
 * Checks the GIF and video tools end to end under Robolectric, using real media files that the
 * ffmpeg command line makes in a temporary folder. Outputs are measured with ffprobe. Because
 * Robolectric decodes no media, each video's duration and one frame are also registered with the
 * shadow metadata retriever. Background work is awaited by draining the main looper and sleeping
 * in turns. Views are driven by synthetic touches whose x positions are worked out from each
 * control's 16 dp padding and its width. The tests cover speed-changed GIF-to-video renders, whole
 * and trimmed video-to-GIF conversion, frame picking, duration text, timers, the shared Rx helper
 * and the failure toasts.
 */
package g3.gifphoto.view

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.activity.G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity
import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifToPhotoActivity
import g3.gifphoto.view.activity.video.G3GifModuleListPhotovideogifGifVideoActivity
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifConvertDurationUtils
import g3.gifphoto.view.apputils.ModuleListPhotoBaseRxUtil
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.gifphoto.view.apputils.UIHomeFileUtil
import g3.gifphoto.view.customview.G3GifModuleListPhotovideogifCustomTimeLineTrimView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
import pl.droidsonroids.gif.GifDrawable
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GifToolsTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * Stderr is merged into stdout and read to the end before waitFor, so a chatty process cannot
     * block on a full pipe; the output text is returned.
     */
    private fun run(vararg cmd: String): String {
        val p = ProcessBuilder(*cmd).redirectErrorStream(true).start()
        return String(p.inputStream.readBytes()).also { p.waitFor() }
    }

    /**
     * Runs with -count_frames so that nb_read_frames is filled in; nw=1:nk=1 prints the bare value
     * with no section or key.
     */
    private fun probe(path: String, entry: String) =
        run("ffprobe", "-v", "error", "-count_frames", "-show_entries", entry, "-of", "default=nw=1:nk=1", path).trim()

    /** A GIF of [frames] frames, 100 ms each. */
    private fun gif(frames: Int) = File(tmp.root, "in$frames.gif").absolutePath.also {
        // At testsrc rate 10 each frame lasts 100 ms, so 10 frames make a 1 s GIF.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10", "-frames:v", "$frames", it)
    }

    /** A 4 s, 10 fps MP4 with a key frame every second (so stream-copy cuts are exact), registered as the shadows' media. */
    private fun video(): String = File(tmp.root, "in.mp4").absolutePath.also {
        // -g 10 at 10 fps puts a key frame every second, and -bf 0 removes B-frames, so cuts on
        // whole seconds fall on key frames.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=10:duration=4", "-g", "10", "-bf", "0", "-pix_fmt", "yuv420p", it)
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(it), METADATA_KEY_DURATION, "4000")
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(it), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
    }

    /**
     * Advances the virtual clock of the main looper, running every task that falls due within ms.
     */
    private fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Makes up to 1200 rounds of 50 ms virtual time plus 10 ms real sleep, so at least 12 s of
     * real time, before failing the test.
     */
    private fun waitUntil(done: () -> Boolean) {
        repeat(1200) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    /** Touch down at the first x, move through the others, lift at the last. */
    private fun drag(v: View, vararg xs: Float) = xs.forEachIndexed { i, x ->
        val action = if (i == 0) MotionEvent.ACTION_DOWN else if (i == xs.lastIndex) MotionEvent.ACTION_UP else MotionEvent.ACTION_MOVE
        // Every event is placed halfway down the view, and each event has the same zero
        // timestamps.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, v.height / 2f, 0))
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun gifScreen(path: String) = Robolectric.buildActivity(
        G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity::class.java, Intent().putExtra("PATH_GIF_TO_VIDEO", path)
    ).setup()

    /** Puts the speed ruler on [value] tenths of the normal rate (its ticks run 1..30). */
    private fun ruler(a: Activity, value: Int) {
        // The ruler's 30 ticks are spread evenly between 16 dp paddings. For example, a 1000 px
        // wide view at density 1 puts value 20 at 16 + 968·19/29 ≈ 650 px. Value 0 falls one tick
        // left of the first.
        val v = a.findViewById<View>(R.id.g3SpeedCustomDurationViewSpeed)
        val pad = 16 * v.resources.displayMetrics.density
        val x = pad + (v.width - 2 * pad) * (value - 1) / 29
        // Down and up at the same x make a tap on that tick.
        drag(v, x, x)
    }

    private fun videoScreen(video: String, mode: Int = 0) = Robolectric.buildActivity(
        G3GifModuleListPhotovideogifGifVideoActivity::class.java,
        Intent().putExtra("INTENT_VIDEO_URI", video).putExtra("CONSTANT_IMAGE_MANAGER", mode)
    ).setup().get()

    /** Drags the trim handles from the whole range onto [start, end] seconds of a [duration] s video. */
    private fun trim(a: Activity, duration: Int, start: Int, end: Int) {
        // hw is the handle width, 16 dp, and x(s) maps seconds onto the track between the handles.
        // Each handle is grabbed half a handle outside its track end. Example: for a 4 s video in
        // a 400 px view at density 1, x(1) = 16 + 368/4 = 108, so the left handle moves from 8 to
        // 100.
        val v = a.findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(R.id.g3CutVideoCusTomTimeLineTrimView)
        val hw = 16 * v.resources.displayMetrics.density
        fun x(s: Int) = hw + (v.width - 2 * hw) * s / duration
        drag(v, x(0) - hw / 2, x(start) - hw / 2, x(start) - hw / 2)
        drag(v, x(duration) + hw / 2, x(end) + hw / 2, x(end) + hw / 2)
        // The view must report whole seconds matching the requested range.
        assertEquals(start, v.getTimeStart())
        assertEquals(end, v.getTimeEnd())
    }

    private fun saveVideoScreen(a: G3GifModuleListPhotovideogifGifVideoActivity) {
        a.findViewById<View>(R.id.g3CutVideoIvSave).performClick()
        // The progress dialog must appear right away, and the save is done once it has closed.
        assertTrue(a.mProcessDialog!!.isShowing)
        waitUntil { !a.mProcessDialog!!.isShowing }
    }

    /**
     * Takes the file in the output folder whose name sorts last.
     */
    private fun newestGif() = File(UIHomeFileUtil().getPathFolder()).listFiles()!!.maxByOrNull { it.name }!!.path

    @Test
    fun gifToVideoPlaysAndMakesAVideoWhoseLengthFollowsTheRuler() {
        val controller = gifScreen(gif(10))
        val a = controller.get()
        // 10 frames of 100 ms give 1 s at 10 fps.
        assertEquals("Duration 00:01.00 · 100.00 ms a frame · 10.00 fps", text(a, R.id.g3SpeedTvDuration))
        val gif = a.findViewById<ImageView>(R.id.g3GifToVideoGifImageView).drawable as GifDrawable
        assertEquals(10, gif.numberOfFrames)
        // After 250 ms of virtual time the GIF has passed its frame changes at 100 and 200 ms, so
        // it shows frame 2.
        idle(250)
        assertEquals(2, gif.currentFrameIndex)
        val play = a.findViewById<ImageView>(R.id.imgPlayGif)
        play.performClick()
        assertEquals(R.drawable.tools_video_ic_pause, shadowOf(play.drawable).createdFromResId)
        // While paused, 300 ms more leave the frame where it was.
        idle(300)
        assertEquals(2, gif.currentFrameIndex)
        play.performClick()
        assertTrue(gif.isPlaying)
        assertEquals(R.drawable.tools_video_ic_play, shadowOf(play.drawable).createdFromResId)

        // Tick 20 is 20 tenths, 2x speed: each frame drops to 50 ms, so the GIF lasts 0.5 s at 20
        // fps.
        ruler(a, 20)
        assertEquals("Duration 00:00.50 · 50.00 ms a frame · 20.00 fps", text(a, R.id.g3SpeedTvDuration))
        assertEquals(2f, gif.speed)
        a.findViewById<View>(R.id.g3ACTGifToVideoTvSaveGif).performClick()
        assertTrue(a.mDialogRender!!.isShowing)
        waitUntil { !a.mDialogRender!!.isShowing }
        // The render must write exactly one file, which keeps all 10 frames but plays in 0.5 s,
        // within 50 ms.
        val out = File(UIHomeConstantUtil.pathVideo).listFiles()!!.single().path
        assertEquals("10", probe(out, "stream=nb_read_frames"))
        assertEquals(0.5, probe(out, "format=duration").toDouble(), 0.05)
        controller.pause().stop().destroy()
    }

    @Test
    fun gifScreenFpsKeepsFractionsOfASecondAndCountsAtLeastOne() {
        // 25 frames of 100 ms last 2.5 s, so 10 fps and 100 ms a frame.
        val c25 = gifScreen(gif(25))
        val a = c25.get()
        assertEquals("Duration 00:02.50 · 100.00 ms a frame · 10.00 fps", text(a, R.id.g3SpeedTvDuration))
        // The max-time label shows whole seconds, so 2.5 s reads 00:02.
        assertEquals("00:02", text(a, R.id.txtMaxTime))
        // The ruler's slowest end is 0.1x of the GIF's own rate.
        ruler(a, 0)
        // At 0.1x, each 100 ms frame becomes 1000 ms, so the 25 frames last 25 s at 1 fps.
        assertEquals("Duration 00:25.00 · 1000.00 ms a frame · 1.00 fps", text(a, R.id.g3SpeedTvDuration))
        c25.pause().stop().destroy()
        // 5 frames last 0.5 s, counted as 1 s.
        val c5 = gifScreen(gif(5))
        // With the length rounded up to 1 s, the 5 frames get 1000/5 = 200 ms each, so 5 fps.
        assertEquals("Duration 00:01.00 · 200.00 ms a frame · 5.00 fps", text(c5.get(), R.id.g3SpeedTvDuration))
        assertEquals("00:01", text(c5.get(), R.id.txtMaxTime))
        c5.pause().stop().destroy()
    }

    @Test
    fun videoToGifConvertsTheWholeVideoDirectlyAndATrimmedRangeAfterCutting() {
        val a = videoScreen(video())
        val strip = a.findViewById<RecyclerView>(R.id.g3LayoutTRimGifRcvVideoTrimmerCustomTimeLine)
        // The screen is ready once the thumbnail strip holds eight items; the spinner must be
        // hidden by then.
        waitUntil { strip.adapter!!.itemCount == 8 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.g3LayoutTRimGifProgeressBarLoading).visibility)
        assertEquals("00:04", text(a, R.id.g3CutVideoTvTimeTrim))
        assertEquals("00:04", text(a, R.id.g3CutVideoTvTimeEnd))

        // With the whole range kept, the GIF is made from the source directly, so no cut file
        // appears and the GIF lasts about 4 s.
        saveVideoScreen(a)
        val cut = File(a.filesDir, "CutVideo/out.mp4")
        assertFalse(cut.exists())
        assertEquals(4.0, probe(newestGif(), "format=duration").toDouble(), 0.2)

        // Narrowing the range to 1..3 s changes the trim label to the 2 s length.
        trim(a, 4, 1, 3)
        assertEquals("00:02", text(a, R.id.g3CutVideoTvTimeTrim))
        Thread.sleep(5)
        saveVideoScreen(a)
        // A trimmed range is first cut to CutVideo/out.mp4, and the GIF then lasts about 2 s.
        assertTrue(cut.exists())
        assertEquals(2.0, probe(newestGif(), "format=duration").toDouble(), 0.25)
    }

    @Test
    fun videoToFramesOpensThePickerAndHandsBackThePickedFramesInPickOrder() {
        // Opens the screen with CONSTANT_IMAGE_MANAGER set to 108, where saving launches the frame
        // picker instead of writing a GIF.
        val a = videoScreen(video(), 108)
        trim(a, 4, 1, 3)
        a.findViewById<View>(R.id.g3CutVideoIvSave).performClick()
        // The picker is launched only after the frames are extracted, so the test waits for the
        // start request.
        waitUntil { shadowOf(a).peekNextStartedActivityForResult() != null }
        val open = shadowOf(a).nextStartedActivityForResult
        assertEquals(1106, open.requestCode)
        assertEquals(10, open.intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0))
        val frames = File(open.intent.getStringExtra("path_edit_video_manager")!!).list()!!.sorted()
        // The 2 s trimmed range at 10 fps yields 20 frame files.
        assertEquals(20, frames.size)

        // The picker is opened with the very intent the editor sent.
        val picker = Robolectric.buildActivity(G3GifModuleListPhotovideogifGifToPhotoActivity::class.java, open.intent).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.g3GifToPhotoRcvFrame)
        waitUntil { grid.adapter!!.itemCount == frames.size && grid.childCount > 0 }
        fun cell(i: Int) = grid.findViewHolderForAdapterPosition(i)!!.itemView
        // Each pick is followed by a looper drain so that the badges redraw.
        fun pick(i: Int) = cell(i).performClick().also { idle() }
        // The picks go in the order 4, 1, 7, so frame 7 carries badge 3.
        pick(4); pick(1); pick(7)
        assertEquals("3", cell(7).findViewById<TextView>(R.id.g3ItemFrameTvNumber).text.toString())
        // Tapping 4 again unpicks it: its badge hides and the later picks move up, so frame 7
        // shows 2. The title counts 2 of a cap of 10.
        pick(4)
        assertEquals(View.GONE, cell(4).findViewById<View>(R.id.g3ItemFrameTvNumber).visibility)
        assertEquals("2", cell(7).findViewById<TextView>(R.id.g3ItemFrameTvNumber).text.toString())
        assertEquals("Pick frames (2/10)", text(picker, R.id.g3GifToPhotoTvTitle))
        picker.findViewById<View>(R.id.g3GifToPhotoTvDone).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        val picked = shadowOf(picker).resultIntent.getStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE")!!
        // The result lists the paths in pick order, 1 then 7, not in grid order.
        assertEquals(listOf(frames[1], frames[7]), picked.map { File(it).name })

        // The picker's result is handed back to the editor, which finishes and passes the same
        // list on as its own result.
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals(picked, shadowOf(a).resultIntent.getStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE"))
    }

    @Test
    fun pickerTakesAtMostTheGivenNumberOfFrames() {
        val dir = tmp.newFolder("Split")
        // Writes four PNG frames named with a nine-digit counter into the folder.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=32x24:rate=10", "-frames:v", "4", "$dir/img%09d.png")
        // With CONSTANT_IMAGE_MANAGER 2 the picker caps picks at 2, as the toast and title below
        // show.
        val picker = Robolectric.buildActivity(G3GifModuleListPhotovideogifGifToPhotoActivity::class.java,
            Intent().putExtra("path_edit_video_manager", dir.path).putExtra("CONSTANT_IMAGE_MANAGER", 2)).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.g3GifToPhotoRcvFrame)
        waitUntil { grid.childCount == 4 }
        (0..2).forEach { grid.findViewHolderForAdapterPosition(it)!!.itemView.performClick(); idle() }
        assertEquals("You can pick up to 2 frames", ShadowToast.getTextOfLatestToast())
        assertEquals("Pick frames (2/2)", text(picker, R.id.g3GifToPhotoTvTitle))
    }

    @Test
    fun durationFormats() {
        val f = G3GifModuleListPhotovideogifConvertDurationUtils
        // 75250 ms is 1 min 15 s and 250 ms, shown as hundredths: 01:15.25.
        assertEquals("01:15.25", f.convertMillisecondFormat(75250))
        assertEquals("00:05", f.convertDurationText(5).toString())
        // 3725 s is 1 h 2 min 5 s. convertDurationText leaves hours out when zero and does not pad
        // them, while convertDurationFormat always pads all three fields.
        assertEquals("1:02:05", f.convertDurationText(3725).toString())
        assertEquals("01:02:05", f.convertDurationFormat(3725))
    }

    @Test
    fun videoScreenStopsItsTimerAtDestroyAndOpensWithoutAVideo() {
        val c = Robolectric.buildActivity(G3GifModuleListPhotovideogifGifVideoActivity::class.java, Intent().putExtra("INTENT_VIDEO_URI", video())).setup()
        // Reads the activity's private handler field by reflection to check its pending messages.
        val timer = G3GifModuleListPhotovideogifGifVideoActivity::class.java.getDeclaredField("handler").apply { isAccessible = true }.get(c.get()) as Handler
        assertTrue(timer.hasMessages(0))
        c.pause().stop().destroy()
        // After destroy, no message with what = 0 is left queued.
        assertFalse(timer.hasMessages(0))
        // With no video there is no player: play, pause and close do nothing.
        val empty = Robolectric.buildActivity(G3GifModuleListPhotovideogifGifVideoActivity::class.java).setup()
        empty.get().findViewById<View>(R.id.g3GifPlayVideoExoPlay).performClick()
        empty.pause().stop().destroy()
    }

    @Test
    fun oneRxHelperRunsEachOfItsTasks() {
        // One helper instance runs tasks of different lengths, including a task started after the
        // earlier ones have finished; each must deliver its value.
        val rx = ModuleListPhotoBaseRxUtil()
        val done = mutableListOf<Int>()
        rx.observableCreate<Int>({ it.onNext(1) }, { done.add(it) }, {})
        rx.observableCreate<Int>({ Thread.sleep(200); it.onNext(2) }, { done.add(it) }, {})
        waitUntil { done.size == 2 }
        rx.observableCreate<Int>({ it.onNext(3) }, { done.add(it) }, {})
        waitUntil { done.size == 3 }
    }

    @Test
    fun videoScreenFailuresShowToasts() {
        // A text file with registered metadata and a frame lets the screen open, while real
        // playback and conversion fail.
        val bad = tmp.newFile("bad.mp4").apply { writeText("not a video") }.path
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(bad), METADATA_KEY_DURATION, "4000")
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(bad), 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val a = videoScreen(bad)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("This video cannot be played.", ShadowToast.getTextOfLatestToast())
        // Saving is expected to close the dialog and report the failure in a toast.
        saveVideoScreen(a)
        assertEquals("Could not make the file. Please try again.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun gifToVideoFailureShowsAToast() {
        // A file that is no GIF closes the screen with the toast.
        val notGif = Robolectric.buildActivity(G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity::class.java,
            Intent().putExtra("PATH_GIF_TO_VIDEO", tmp.newFile("bad.gif").path)).create()
        // Only create() is run, and the screen finishes inside it when the file is not a GIF.
        assertTrue(notGif.get().isFinishing)
        assertEquals("Could not make the file. Please try again.", ShadowToast.getTextOfLatestToast())
        notGif.destroy()
        // Clears the toast, so the wait below reacts only to a new one.
        ShadowToast.reset()
        // The video cannot be written where a file blocks its folder.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM).mkdirs()
        // A plain file named VideoMaker in DCIM stops that folder from being created.
        File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/VideoMaker").writeText("")
        val c = gifScreen(gif(3))
        c.get().findViewById<View>(R.id.g3ACTGifToVideoTvSaveGif).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not make the file. Please try again.", ShadowToast.getTextOfLatestToast())
        // After the failure, the render dialog must be closed as well.
        assertFalse(c.get().mDialogRender!!.isShowing)
        c.pause().stop().destroy()
    }
}
