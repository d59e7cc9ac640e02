/*
 * Prepares shared storage at startup: Hawk is built with the application context, then the app's
 * folders are created.
 */
package g3.videoeditor

import android.app.Activity
import com.orhanobut.hawk.Hawk

object AppConst {
    fun init(activity: Activity) {
        Hawk.init(activity.applicationContext).build()
        ConfigCameraG.createFolders()
    }
}
