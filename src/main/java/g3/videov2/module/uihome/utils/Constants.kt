package g3.videov2.module.uihome.utils

import android.content.Context
import android.util.DisplayMetrics
import g3.videov2.module.uihome.template.firebase.entities.Favorite
import playbilling.PlayBilling
import java.math.RoundingMode
import java.text.DecimalFormat

object Constants {
    /** Last keyboard state seen by a KeyboardView. */
    internal var keyboardVisible = false

    /** 999 stays "999", 1500 gives "1.5K", 2_340_000 gives "2.3M"; tenths are cut, never rounded up. */
    fun prettyCount(number: Int): Any {
        if (number < 1000) return number.toString()
        val suffix = arrayOf("K", "M", "B")
        var value = number.toDouble()
        var index = -1
        while (value >= 1000 && index < suffix.size - 1) {
            value /= 1000
            index++
        }
        return DecimalFormat("#.#").apply { roundingMode = RoundingMode.DOWN }.format(value) + suffix[index]
    }

    /** Paid state as the billing service reports it. */
    fun isVip(): Boolean = PlayBilling.isPurchased

    fun convertDpToPixel(dp: Float, context: Context): Float =
        dp * context.resources.displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT

    /** True when favorites hold an entry of this device; its index is handed to onIndex. */
    fun isDeviceAndroid(androidId: String, favorites: List<Favorite>?, onIndex: (Int) -> Unit): Boolean {
        val index = favorites?.indexOfFirst { it.androidId == androidId } ?: -1
        if (index >= 0) onIndex(index)
        return index >= 0
    }

    fun isVisibleKeyboard(): Boolean = keyboardVisible
}
