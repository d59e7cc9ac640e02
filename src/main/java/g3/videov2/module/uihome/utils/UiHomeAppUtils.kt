/*
 * Screen and view helpers for the home module: full screen, screen size, resizing views,
 * app-install checks, reading media duration, duration text and a tap animation. The class holds
 * no state, so each call stands alone and callers build an instance when they need one.
 */
package g3.videov2.module.uihome.utils

import android.app.Activity
import android.content.pm.PackageManager
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.view.View
import android.view.WindowManager

import com.github.florent37.viewanimator.ViewAnimator

import g3.videov2.module.uihome.entities.TopAppDataModel

import java.io.File
import java.util.Locale

class UiHomeAppUtils {
    /**
     * Sets the window's full-screen flag, which hides the status bar for this activity.
     */
    fun requestFullScreen(activity: Activity) {
        activity.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    /**
     * The width is in physical pixels, read from the resources' display metrics.
     */
    fun getScreenWidth(activity: Activity): Int = activity.resources.displayMetrics.widthPixels

    fun getScreenHeight(activity: Activity): Int = activity.resources.displayMetrics.heightPixels

    /**
     * The view must already have layout params. Assigning them back makes the view lay itself out
     * again.
     */
    fun resizeViewWidthByPixel(view: View, width: Int) {
        view.layoutParams = view.layoutParams.apply { this.width = width }
    }

    /**
     * Sets the width and height in pixels at once, with one layout pass instead of two.
     */
    fun resizeViewByPixel(view: View, width: Int, height: Int) {
        view.layoutParams = view.layoutParams.apply {
            this.width = width
            this.height = height
        }
    }

    /** The apps of the list whose package is not installed on this device, in list order. */
    fun getAppNotInstalled(activity: Activity, list: List<TopAppDataModel>): ArrayList<TopAppDataModel> {
        val result = ArrayList<TopAppDataModel>()
        for (app in list) {
            // getPackageInfo throws when the package is absent, and that exception is the only
            // path by which an app is added.
            try {
                activity.packageManager.getPackageInfo(app.packageName.orEmpty(), 0)
            } catch (e: PackageManager.NameNotFoundException) {
                result.add(app)
            }
        }
        return result
    }

    /** Duration in ms read from the file's metadata; 0 when it cannot be read. */
    fun getMediaDuration(activity: Activity, file: File): Long =
        readDuration { it.setDataSource(activity, Uri.fromFile(file)) }

    fun getMusicDuration(path: String): Long = readDuration { it.setDataSource(path) }

    /**
     * Each retriever is released in finally, whatever the outcome. Any exception, missing metadata
     * or non-numeric text yields 0.
     */
    private fun readDuration(source: (MediaMetadataRetriever) -> Unit): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            source(retriever)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            0L
        } finally {
            retriever.release()
        }
    }

    /** 65000 ms gives "01:05"; an hour or more gives "1:01:05". */
    fun convertLongDurationToText(duration: Long): String {
        // Leftover milliseconds are dropped, so 59999 gives "00:59". 3665000 ms is 3665 s, so it
        // takes the hour branch and gives "1:01:05".
        val seconds = duration / 1000
        return if (seconds >= 3600) {
            String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
        } else {
            String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
        }
    }

    fun scaleWhenClick(view: View) {
        // The view shrinks to 90% and back over 100 ms, as feedback for a tap.
        ViewAnimator.animate(view).scale(1f, 0.9f, 1f).duration(100).start()
    }
}
