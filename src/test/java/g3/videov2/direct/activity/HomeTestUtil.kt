package g3.videov2.direct.activity

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.orhanobut.hawk.Hawk
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.FileServer
import java.time.Duration

object HomeTestUtil {
    /** A fresh Hawk, and the "more apps" list served by the local file server. */
    fun initHawk() {
        Hawk.init(RuntimeEnvironment.getApplication()).build()
        DirectUiHomeActivity.urlTopAppBase = FileServer.start()
        DirectUiHomeActivity.urlTopAppPath = "list_more_app_v2.json"
    }

    fun launchHome(): DirectUiHomeActivity = Robolectric.buildActivity(DirectUiHomeActivity::class.java).setup().get()

    /** A finger down and up on the view, as the home's click helpers read it. */
    fun tap(view: View) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        idle(300)
    }

    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Waits (real time, max 5 s) for work on background threads that ends on the main thread. */
    fun waitUntil(condition: () -> Boolean): Boolean {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        return false
    }
}
