package g3.videoeditor

import android.os.Environment
import java.io.File

/** The app's folders under external storage: made videos and GIFs, photos, music, and a temp folder. */
object ConfigCameraG {
    val fullPathFolderGalleryApp: String
        get() = Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_DCIM + "/VideoMaker"
    val fullPathFolderGalleryAppPhoto: String
        get() = "$fullPathFolderGalleryApp/Photo"
    val fullPathFolderGalleryAppMusic: String
        get() = "$fullPathFolderGalleryApp/Music"
    val fullPathFolderTemp: String
        get() = "$fullPathFolderGalleryApp/.temp"

    /** Shortest photo duration (ms) the editor timeline currently allows. */
    var minDurationOfPhotoCurrent: Float = 1000f

    fun createFolders() {
        listOf(fullPathFolderGalleryApp, fullPathFolderGalleryAppPhoto, fullPathFolderGalleryAppMusic, fullPathFolderTemp)
            .forEach { File(it).mkdirs() }
    }
}
