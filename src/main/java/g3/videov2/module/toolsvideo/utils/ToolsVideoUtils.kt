package g3.videov2.module.toolsvideo.utils

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.media.MediaScannerConnection
import android.util.DisplayMetrics
import java.io.File
import java.io.FileOutputStream
import java.util.Locale

object ToolsVideoUtils {

    val displayMetrics: DisplayMetrics
        get() = Resources.getSystem().displayMetrics

    /** A screen shorter than 700dp gets the compact layouts (the 50dp native ad). */
    fun isSmallDevice(): Boolean = displayMetrics.heightPixels / displayMetrics.density < 700

    fun dpToPx(dp: Float, context: Context): Float = dp * context.resources.displayMetrics.density

    fun setBgDialogTransparent(dialog: Dialog) {
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /** Writes the bitmap as a JPG at path (its folder is made if needed); false when it cannot be written. */
    fun saveBitmapToJPG(bitmap: Bitmap, path: String): Boolean {
        return try {
            File(path).parentFile?.mkdirs()
            FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun scanFileMedia(context: Context, path: String, onScanned: () -> Unit) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null) { _, _ -> onScanned() }
    }

    /** Length of the video in milliseconds, 0 when it cannot be read. */
    fun getDurationVideo(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    /** Seconds with milliseconds, as ffmpeg reads them: 1500 -> "1.500". */
    fun toSecondsArg(ms: Long): String = String.format(Locale.US, "%.3f", ms / 1000f)

    /** 61500 -> "01:01.5" */
    fun formatTime(ms: Long): String =
        String.format(Locale.US, "%02d:%02d.%d", ms / 60000, ms / 1000 % 60, ms / 100 % 10)
}
