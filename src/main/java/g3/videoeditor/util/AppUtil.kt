/*
 * Small stateless helpers for time text, bitmap release and screen size.
 */
package g3.videoeditor.util

import android.app.Activity
import android.graphics.Bitmap
import java.util.Locale

object AppUtil {
    /** "mm:ss" of a time given in milliseconds. */
    fun formatSeconds(milliseconds: Long): String {
        val seconds = milliseconds / 1000
        // Example: 125000 ms gives 125 s, shown as "02:05". Minutes are not capped, so 3600000 ms
        // shows "60:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    fun releaseBitmap(bitmap: Bitmap?) {
        // Null and already-recycled bitmaps are passed over.
        if (bitmap != null && !bitmap.isRecycled) bitmap.recycle()
    }

    fun getWidthScreen(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    fun getHeightScreen(activity: Activity): Int = activity.resources.displayMetrics.heightPixels
}
