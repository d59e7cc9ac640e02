/*
 * Switches an activity's window to full screen by setting FLAG_FULLSCREEN on it.
 */
package g3.videoeditor.util

import android.app.Activity
import android.view.WindowManager

object UtilActivity {
    fun requestFullScreen(activity: Activity) {
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
