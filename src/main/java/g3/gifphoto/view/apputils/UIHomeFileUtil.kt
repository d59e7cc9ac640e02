package g3.gifphoto.view.apputils

import android.os.Environment
import java.io.File

class UIHomeFileUtil {
    /** Folder of the GIFs made from videos. */
    fun getPathFolder(): String =
        File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/GifPhoto/Gif").absolutePath

    fun createFolderGif() {
        File(getPathFolder()).mkdirs()
    }
}
