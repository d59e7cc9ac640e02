package g3.gifphoto.view.apputils

import android.os.Environment
import java.io.File

class UIHomeFileUtil {
    /** Folder of the GIFs made from videos: the home gallery's photo folder, so that My gallery lists them. */
    fun getPathFolder(): String =
        File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/VideoMaker/Photo").absolutePath

    fun createFolderGif() {
        File(getPathFolder()).mkdirs()
    }
}
