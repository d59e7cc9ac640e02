package g3.bip.screenrecordermodule.utils

import com.orhanobut.hawk.Hawk

/** The recorder settings, kept in Hawk under their preference keys. */
object ScreenRecordingUtils {
    fun <T> getValue(key: String, defaultValue: T): T = Hawk.get(key, defaultValue)

    fun <T> setValue(key: String, value: T) {
        Hawk.put(key, value)
    }
}
