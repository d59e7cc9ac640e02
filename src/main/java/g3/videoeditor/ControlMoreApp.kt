package g3.videoeditor

import android.app.Activity
import com.orhanobut.hawk.Hawk
import java.util.concurrent.TimeUnit

/**
 * Home reloads the "more apps" list from the server once a day: the first start of a day sets
 * HAWK_TOP_APP_RELOAD to 0 (reload), later starts that day to 1 (use the cached list).
 */
object ControlMoreApp {
    private const val KEY_DAY = "HAWK_TOP_APP_DAY"

    fun requestUpdateListMoreApp(activity: Activity) {
        val today = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis())
        if (Hawk.get(KEY_DAY, -1L) != today) {
            Hawk.put(KEY_DAY, today)
            Hawk.put("HAWK_TOP_APP_RELOAD", 0)
        } else {
            Hawk.put("HAWK_TOP_APP_RELOAD", 1)
        }
    }
}
