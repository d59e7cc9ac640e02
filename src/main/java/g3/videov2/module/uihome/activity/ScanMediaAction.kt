/*
 * Reads the activity's video, photo and music gallery folders, sorts each folder newest first, and
 * files every entry by its extension into the activity's video, music, GIF and photo lists. Videos
 * whose measured duration is not positive are dropped. After the lists are rebuilt, the view pager
 * is set up on the UI thread. The emitter receives one empty string even after a caught exception,
 * so subscribers are notified either way.
 */
package g3.videov2.module.uihome.activity

import android.app.Activity
import android.util.Log

import g3.videov2.module.uihome.entities.GifModel
import g3.videov2.module.uihome.entities.MusicModel
import g3.videov2.module.uihome.entities.VideoModel
import g3.videov2.module.uihome.utils.UiHomeAppUtils

import io.reactivex.ObservableEmitter

import java.io.File
import java.util.Arrays
import java.util.Comparator

internal class ScanMediaAction(private val uiHome: UiHomeActivity, private val act: Activity) :
    Function1<ObservableEmitter<String>, Unit> {

    override fun invoke(emitter: ObservableEmitter<String>) {
        try {
            val pathVideo = uiHome.mPathGalleryVideo
            // listFiles returns null when the path is not a directory or cannot be read, and such
            // folders are skipped below.
            val filesVideo: Array<File>? = File(pathVideo).listFiles()


            val pathPhoto = uiHome.mPathGalleryPhoto
            val filesPhoto: Array<File>? = File(pathPhoto).listFiles()


            val pathMusic = uiHome.mPathGalleryMusic
            val filesMusic: Array<File>? = File(pathMusic).listFiles()


            // Folders are appended in video, photo, music order, so the newest-first order holds
            // only within each folder, not across the combined list.
            val sortedList: MutableList<File> = ArrayList()
            if (filesVideo != null) {
                Arrays.sort(filesVideo, Comparator { a, b ->
                    NewestFirstVideo.invoke(
                        a,
                        b
                    )
                })
                sortedList.addAll(filesVideo)
            }

            if (filesPhoto != null) {
                Arrays.sort(filesPhoto, Comparator { a, b ->
                    NewestFirstPhoto.invoke(
                        a,
                        b
                    )
                })
                sortedList.addAll(filesPhoto)
            }

            if (filesMusic != null) {
                Arrays.sort(filesMusic, Comparator { a, b ->
                    NewestFirstMusic.invoke(
                        a,
                        b
                    )
                })
                sortedList.addAll(filesMusic)
            }

            // The lists are cleared before refilling so that a rescan does not duplicate entries.
            uiHome.mListVideo.clear()
            uiHome.mListMusic.clear()
            uiHome.mListGif.clear()
            uiHome.mListPhoto.clear()
            for (f in sortedList) {
                // Extension checks are case-sensitive, so a file named clip.MP4 matches no branch.
                if (f.name.endsWith(".mp4") || f.name.endsWith(".mov")) {
                    val duration = UiHomeAppUtils().getMediaDuration(act, f)
                    if (duration > 0) {
                        uiHome.mListVideo.add(VideoModel(f.name, f.absolutePath, duration))
                    }
                }

                if (f.name.endsWith(".mp3")) {
                    uiHome.mListMusic.add(
                        MusicModel(
                            f.name,
                            f.absolutePath,
                            UiHomeAppUtils().getMusicDuration(f.absolutePath)
                        )
                    )
                }
                if (f.name.endsWith(".gif")) {
                    uiHome.mListGif.add(GifModel(f.name, f.absolutePath, 0))
                }
                if (f.name.endsWith(".png") ||
                    f.name.endsWith(".jpg") ||
                    f.name.endsWith(".jpeg")
                ) {
                    // Still images reuse GifModel with zero as the third argument, just as GIFs
                    // do.
                    uiHome.mListPhoto.add(GifModel(f.name, f.absolutePath, 0))
                }
            }

            uiHome.runOnUiThread {
                uiHome.initViewPager()
            }

        } catch (e: Exception) {
            Log.e("TAG", " lỗi đọc " + e)
        }

        emitter.onNext("")
    }
}
