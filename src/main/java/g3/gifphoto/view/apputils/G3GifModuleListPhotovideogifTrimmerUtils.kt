package g3.gifphoto.view.apputils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri

object G3GifModuleListPhotovideogifTrimmerUtils {
    /** Whole seconds of the video (4900 ms gives 4). */
    fun getDuration(context: Context, uri: Uri): Long = getDurationMiliseconds(context, uri) / 1000

    fun getDurationMiliseconds(context: Context, uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        } finally {
            retriever.release()
        }
    }

    /** The key frame nearest to [second]. */
    fun getFrameBySec(context: Context, uri: Uri, second: Long): Bitmap {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, uri)
            return retriever.getFrameAtTime(second * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)!!
        } finally {
            retriever.release()
        }
    }
}
