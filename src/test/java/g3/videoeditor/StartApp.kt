/*
 * Drives the app under Robolectric from the splash screen to the home screen and writes a PNG of
 * the window at each stage, asserting nothing. Home is built from the intent the splash started.
 * The main looper is advanced in fixed slices so delayed tasks run. The intro is dismissed by
 * tapping its progress bar until it hides. The file server must start before home is created,
 * because its address goes into the static URL fields that home reads.
 */
package g3.videoeditor

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.DirectUiHomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import server.FileServer
import java.io.File
import java.time.Duration

/**
 * The README's start command: launches the app from its launcher as a user would, taps through the
 * first-run intro, and saves each screen under target/screens. The top-app list comes from the local
 * file server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class StartApp {
    private val dir = File("target/screens").apply { mkdirs() }
    /**
     * Prefixes each file so the files sort in capture order, from 1-splash to 4-home.
     */
    private var index = 1

    /**
     * Runs whole 20 ms slices only: idle(1_500) runs 75 slices, and anything under 20 ms runs
     * none.
     */
    private fun idle(ms: Long) = repeat((ms / 20).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

    private fun save(activity: Activity, name: String) {
        val root = activity.window.decorView
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(dir, "${index++}-$name.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }

    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        // Touches at (1, 1), the view's top-left corner, with the up event 50 ms after the down.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    @Test
    fun start() {
        DirectUiHomeActivity.urlTopAppBase = FileServer.start()
        DirectUiHomeActivity.urlTopAppPath = "list_more_app_v2.json"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save(splash, "splash")
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        idle(1_000)
        save(home, "home-loading")
        idle(11_000)
        save(home, "home-intro")
        val intro = home.findViewById<View>(g3.videov2.module.uihome.R.id.manageTutorial)
        val next = home.findViewById<View>(g3.videov2.module.uihome.R.id.squareProgressBar)
        // Taps do nothing once the intro hides; 12 rounds cap the wait at about 18 s.
        repeat(12) { if (intro.isShown) { tap(next); idle(1_500) } }
        idle(2_000)
        save(home, "home")
        FileServer.stop()
    }
}
