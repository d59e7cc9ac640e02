/*
 * Renders the editor's timeline to a real MP4 and checks it with ffprobe and ffmpeg, which must be
 * on the PATH. Each test sets the quality and premium flag it needs and presses save. It then
 * waits for the render dialog, and after that for the archive popup, a toast or the dialog
 * closing. PlayBilling.isPurchased is static, so tearDown resets it after every test.
 */
package g3.videoeditor.activity

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.SettingModel
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import playbilling.PlayBilling
import java.io.File

/** Save renders the timeline into an MP4 in the gallery folder and records the project for home. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class SaveVideoTest {
    @Before
    fun setUp() {
        Hawk.init(ApplicationProvider.getApplicationContext()).build()
        ConfigCameraG.minDurationOfPhotoCurrent = 1000f
    }

    @After
    fun tearDown() {
        PlayBilling.isPurchased = false
    }

    private fun quality(text: String) =
        Hawk.put("HAWK_SETTING", SettingModel(ApplicationProvider.getApplicationContext()).apply { mQualityText = text })

    /**
     * Returns an empty list rather than null when the gallery path is missing or is a plain file.
     */
    private fun videos() = File(ConfigCameraG.fullPathFolderGalleryApp).listFiles { f -> f.name.endsWith(".mp4") }?.toList().orEmpty()

    /** Width, height and duration of the file, then whether R, G, B are high at its centre at 1.5 s. */
    private fun probe(path: String): List<String> {
        fun run(vararg command: String) = ProcessBuilder(*command).start().inputStream.readBytes()
        // csv=p=0 prints width, height and duration on one line, such as 720,720,3.000000.
        val info = String(run("ffprobe", "-v", "error", "-show_entries", "stream=width,height,duration", "-of", "csv=p=0", path)).trim().split(",")
        val pixel = run("ffmpeg", "-v", "error", "-ss", "1.5", "-i", path, "-frames:v", "1", "-vf", "crop=2:2", "-f", "rawvideo", "-pix_fmt", "rgb24", "-")
        // Kotlin bytes are signed, so 0xFF turns -56 back into 200 before the comparison with 128.
        return info + (0..2).map { ((pixel[it].toInt() and 0xFF) > 128).toString() }
    }

    private fun save(editor: MainEditorActivity) {
        editor.findViewById<View>(R.id.btnSaveEditor).performClick()
        // waitUntil keeps the looper and the workers running until the render dialog is up.
        waitUntil { editor.mDialogRender?.isShowing == true }
    }

    @Test
    fun savesThreeOneSecondPhotosAsA720SquareVideoAndRecordsTheProject() {
        quality("720p")
        val editor = openEditor(threePhotos())
        val controller = editor.controllerPhotos!!
        controller.listItemPhoto.forEach { it.setDuration(1000) }
        // Recomputes the start frames so they follow the new durations.
        controller.reCalculateIndexFrame()
        editor.findViewById<View>(R.id.btnRatioEditor).performClick()
        tap(editor.findViewById(R.id.btnCanvas1_1))
        save(editor)
        waitUntil { editor.mPopupArchiveProject?.isShowing == true }
        val video = videos().single()
        val info = probe(video.path)
        // At 1.5 s the second photo, the green one shown from 1 s to 2 s, is on screen, so only G
        // is high. The duration is skipped here and checked with a tolerance below.
        assertEquals(listOf("720", "720", "false", "true", "false"), info.take(2) + info.drop(3))
        assertEquals(3.0, info[2].toDouble(), 0.1)
        val projects: List<HomeProject> = Hawk.get(MainEditorActivity.HAWK_LIST_PROJECT)
        assertEquals(video.path, projects.single().path)
        assertEquals(3, Hawk.get<ProjectEditorData>(projects.single().key).listItemPhotoData.size)
        // After saving, the editor is back at the preview resolution.
        assertEquals(editor.videoPreview, editor.videoResolution)

        // After 2.1 s the popup shows its ad area, and the editor's own ad layout stays empty.
        idle(2100)
        assertEquals(View.VISIBLE, editor.mPopupArchiveProject!!.findViewById<View>(R.id.layoutAdsArchive).visibility)
        assertEquals(0, editor.findViewById<LinearLayout>(R.id.layoutAds).childCount)
        // About 5 s later the editor finishes by itself.
        idle(5100)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun cancellingTheRenderLeavesNoVideoAndTheEditorOpen() {
        val editor = openEditor(threePhotos())
        save(editor)
        val dialog = editor.mDialogRender!!
        // Back asks for confirmation, and OK cancels the render.
        tap(dialog.findViewById(R.id.renderLayoutBack))
        tap(dialog.findViewById(R.id.renderDialogSureBtnOk))
        waitUntil { !dialog.isShowing && editor.videoResolution == editor.videoPreview }
        idle(500)
        // No file is left, the editor stays open and no archive popup exists.
        assertEquals(listOf(true, false, null), listOf(videos().isEmpty(), editor.isFinishing, editor.mPopupArchiveProject))
    }

    @Test
    fun aFailedEncodeIsReportedAndLeavesNoVideo() {
        // A plain file at the gallery folder's path makes the encode fail.
        File(ConfigCameraG.fullPathFolderGalleryApp).apply { parentFile!!.mkdirs() }.writeText("a file where the folder goes")
        val editor = openEditor(arrayListOf(photo("a.png", 64, 64, Color.WHITE)))
        save(editor)
        waitUntil { !editor.mDialogRender!!.isShowing }
        assertEquals(editor.getString(R.string.editor_save_fail), ShadowToast.getTextOfLatestToast())
        assertEquals(null, editor.mPopupArchiveProject)
    }

    @Test
    fun aTemplateExportsAt720AndAPremiumUserKeepsTheAd() {
        quality("1080p")
        PlayBilling.isPurchased = true
        // A template exports at 720 even with the 1080p setting.
        val editor = openEditor(arrayListOf(photo("a.png", 100, 100, Color.WHITE)), typeProject = "TEMPLATE")
        save(editor)
        waitUntil { editor.mPopupArchiveProject?.isShowing == true }
        assertEquals(listOf("720", "720"), probe(videos().single().path).take(2))
        idle(2100)
        // A premium user sees no ad area in the popup.
        assertEquals(View.GONE, editor.mPopupArchiveProject!!.findViewById<View>(R.id.layoutAdsArchive).visibility)
    }
}
