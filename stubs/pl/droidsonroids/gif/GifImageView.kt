// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable): an ImageView that shows a GifDrawable.
package pl.droidsonroids.gif

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

open class GifImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle)
