package g3.gifphoto.view.apputils

import android.os.Environment
import java.io.File

object UIHomeConstantUtil {
    /** Folder of the videos made from GIFs (the home gallery's video folder), created when asked for. */
    val pathVideo: String
        get() = File(Environment.getExternalStorageDirectory(), "${Environment.DIRECTORY_DCIM}/VideoMaker")
            .apply { mkdirs() }.absolutePath
}
