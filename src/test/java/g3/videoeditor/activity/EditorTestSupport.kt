package g3.videoeditor.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import g3.videoeditor.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

// Steps the editor tests share: photos on the device, opening the editor, waiting, touching.

/** Runs the main looper for [ms] in 10 ms steps, so tasks that post again keep running. */
internal fun idle(ms: Long = 20) = repeat(((ms + 9) / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }

/** Lets the UI and the editor's worker threads run until [condition] holds. */
internal fun waitUntil(condition: () -> Boolean) {
    var i = 0
    while (!condition() && i++ < 6000) {
        idle()
        Thread.sleep(3)
    }
    check(condition()) { "timed out" }
}

internal fun touch(view: View, vararg moves: Pair<Int, Float>) {
    idle()
    val time = SystemClock.uptimeMillis()
    moves.forEach { (action, x) -> view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 1f, 0)) }
    idle()
}

internal fun tap(view: View) = touch(view, MotionEvent.ACTION_DOWN to 1f, MotionEvent.ACTION_UP to 1f)

/** Drags from x=10 by [dx] pixels. */
internal fun drag(view: View, dx: Float) = touch(view, MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 10f + dx, MotionEvent.ACTION_UP to 10f + dx)

internal fun photo(name: String, width: Int, height: Int, color: Int): String {
    val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }, name)
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.absolutePath
}

/** Red 640x480, green 480x640, blue 300x300. */
internal fun threePhotos() = arrayListOf(photo("a.png", 640, 480, Color.RED), photo("b.png", 480, 640, Color.GREEN), photo("c.png", 300, 300, Color.BLUE))

/** Opens the editor the way the app does and waits until it has loaded. */
internal fun openEditor(paths: ArrayList<String>, keyProject: String = "", typeProject: String = ""): MainEditorActivity {
    val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    MainEditorActivity.startActivityMainEditor(host, paths, keyProject, typeProject)
    val editor = Robolectric.buildActivity(MainEditorActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    waitUntil { editor.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
    idle(200)
    return editor
}
