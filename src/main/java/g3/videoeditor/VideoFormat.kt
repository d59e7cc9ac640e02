package g3.videoeditor

import android.util.Size
import kotlin.math.abs
import kotlin.math.ln

/** Aspect ratios the editor renders, [ratioW]:[ratioH]. */
enum class VideoFormat(val ratioW: Int, val ratioH: Int) {
    RATIO_16_9(16, 9), RATIO_1_1(1, 1), RATIO_2_1(2, 1), RATIO_3_4(3, 4), RATIO_4_3(4, 3), RATIO_9_16(9, 16);

    /** Frame size whose short side is [resolution] (720 gives 1280x720 for 16:9), in even pixels for the encoder. */
    fun sizeFor(resolution: Int): Size {
        val long = resolution * maxOf(ratioW, ratioH) / minOf(ratioW, ratioH) / 2 * 2
        return if (ratioW >= ratioH) Size(long, resolution) else Size(resolution, long)
    }

    companion object {
        /** The ratio closest to a picture of [width]x[height]. */
        fun nearest(width: Int, height: Int): VideoFormat =
            values().minByOrNull { abs(ln(it.ratioW.toFloat() / it.ratioH) - ln(width.toFloat() / height)) }!!
    }
}
