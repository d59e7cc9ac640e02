package g3.bip.screenrecordermodule.adapter

import android.graphics.drawable.Drawable

/** A launchable installed app; lists sort by label. */
class Apps(val label: String, val packageName: String, val icon: Drawable) : Comparable<Apps> {
    var isSelectedApp = false

    override fun compareTo(other: Apps): Int = label.compareTo(other.label, ignoreCase = true)
}
