/*
 * Checks the Infinite2 transition that the photo editor builds between two photos. Two
 * solid-colour PNGs are written and the editor is started through its public launcher, and its
 * intent is replayed into a Robolectric activity. The first photo's transition button is then
 * clicked and the test waits until the resulting object exists. With no faces the zoom point is
 * the frame centre. A face with a left-eye contour moves point4 onto that contour, and any face
 * without one is passed over.
 */
package g3.version2.photos.transition.objectdata.basic

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.os.Looper
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceContour
import com.google.mlkit.vision.face.FaceDetection
import g3.videoeditor.Video
import g3.videoeditor.activity.MainEditorActivity
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Infinite2Test {
    /**
     * Alternates main-looper drains with 20 ms sleeps until the condition holds or 15 s pass; it
     * returns quietly on timeout, and the assertions that follow report the failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun openTransition(): Pair<MainEditorActivity, Infinite2> {
        // Each photo is 160×120 and filled with one colour, so any pixel shows which photo a
        // bitmap came from.
        val dir = Files.createTempDirectory("photos").toFile()
        val paths = arrayListOf(Color.RED, Color.BLUE).mapIndexed { i, color ->
            val file = File(dir, "p$i.png")
            val bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.path
        }
        // A bare activity serves only as the context for the launcher, and the started intent is
        // taken from the application shadow.
        val home = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        MainEditorActivity.startActivityMainEditor(home, ArrayList(paths), "", "")
        val intent: Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val editor = Robolectric.buildActivity(MainEditorActivity::class.java, intent).setup().get()
        // The photo list fills in asynchronously; both items and the first one's transition button
        // must exist before the click.
        waitFor { editor.controllerPhotos?.listItemPhoto?.size == 2 && editor.controllerPhotos!!.listItemPhoto[0].btnTransition != null }
        val first = editor.controllerPhotos!!.listItemPhoto[0]

        first.btnTransition!!.performClick()
        waitFor { first.objectTransition != null }
        // Fails with a ClassCastException if the button prepares some other transition type.
        return editor to first.objectTransition as Infinite2
    }

    @Test
    fun transitionButtonPreparesInfinite2BetweenTwoPhotos() {
        val (editor, transition) = openTransition()
        // The face detector stand-in finds no face: the zoom centres on the frame.
        assertFalse(transition.hasEyes)
        val size = Video.widthHeightVideo
        // With no eyes found, point0 is the centre of the video frame and midScale stays at zero.
        assertEquals(PointF(size.width / 2f, size.height / 2f), transition.point0)
        assertEquals(PointF(0f, 0f), transition.midScale)
        // The working bitmap matches the video width.
        assertEquals(size.width, transition.bitmapTmp!!.width)
        assertNotNull(transition.bitmapBlur)
        // The GPU stand-in returns the photos unfiltered, as new bitmaps.
        val second = editor.controllerPhotos!!.listItemPhoto[1].bitmap!!
        // The blurred second photo must be a new bitmap that still shows the blue photo; the first
        // photo's blurred bitmap shows red.
        assertNotSame(second, transition.bitmapSecondBlur)
        assertEquals(Color.BLUE, transition.bitmapSecondBlur!!.getPixel(5, 5))
        assertEquals(Color.RED, transition.bitmapFirstBlur!!.getPixel(5, 5))
    }

    @Test
    fun aFaceWithoutAnEyeContourIsSkipped() {
        // The contour's point i is (i, 2i), so the fifth point, index 4, is (4, 8).
        val eye = FaceContour(List(16) { PointF(it.toFloat(), it * 2f) })
        // Only the first face has a LEFT_EYE contour.
        FaceDetection.faces = listOf(Face(mapOf(FaceContour.LEFT_EYE to eye)), Face(emptyMap()))
        try {
            val transition = openTransition().second
            assertTrue(transition.hasEyes)
            assertEquals(PointF(4f, 8f), transition.point4)
        } finally {
            // The face list is static, so it is reset even after a failure, leaving other tests
            // with no faces.
            FaceDetection.faces = emptyList()
        }
    }
}
