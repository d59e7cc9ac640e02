/*
 * Holds resource helpers: one loads a drawable through ContextCompat, the other converts dp to
 * pixels with the display density, so 16 dp at density 2 gives 32 px.
 */
package mylibsutil.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.core.content.ContextCompat

object ExtraUtils {
    fun getDrawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

    fun convertDpToPixel(dp: Float, context: Context): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
}
