package g3.gifphoto.view.apputils

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File
import java.util.Locale

class G3GifModuleListPhotovideogifAppFileUtils {
    /** Speed ruler values are tenths of the normal rate: 10 gives 1x, 5 gives 0.5x, 20 gives 2x. */
    fun convertValueFps(value: Int): Float = value / 10f

    fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    /** For example (66.666f, 2) gives "66.67". */
    fun convertNumberToString(number: Float, decimals: Int): String =
        String.format(Locale.getDefault(), "%.${decimals}f", number)

    /** Width of one of [count] thumbnails sharing the screen width less [marginDp] of margins. */
    fun getWidthItemTrimPhoto(context: Context, count: Int, marginDp: Float): Int =
        ((context.resources.displayMetrics.widthPixels - dpToPx(marginDp, context)) / count).toInt()

    companion object {
        fun deleteFolder(folder: File) {
            folder.deleteRecursively()
        }

        /** Length of the media file in milliseconds, 0 when the file reports none. */
        fun getMediaDuration(context: Context, file: File): Long {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, Uri.fromFile(file))
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
            } finally {
                retriever.release()
            }
        }
    }
}
