/*
 * Setup only prepares the render dialog. Save runs one ffmpeg pass that reverses picture and sound
 * into mPathTemp, with progress measured against mDuration because the output is as long as the
 * input. On success the file is moved to mPathOut and the listener gets that path.
 */
package g3.videov2.module.toolsvideo.activity

import android.view.LayoutInflater
import android.view.View
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import java.io.File

/** Reverses the whole video, picture and sound, into mPathOut. */
open class ReverseVideoActivity : BasePlayVideoActivity() {

    /** ffmpeg writes here first, so mPathOut only ever holds a complete video. */
    var mPathTemp = ""

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    override fun afterInitPlayer() {
        initDialogRender()
    }

    override fun getLayoutChild(): View =
        LayoutInflater.from(this).inflate(R.layout.tools_video_reverse_children_layout, null, false)

    override fun saveClick() {
        File(mPathTemp).parentFile?.mkdirs()
        runFFmpeg("-i \"$mPathVideo\" -vf reverse -af areverse -y \"$mPathTemp\"", mDuration) {
            val temp = File(mPathTemp)
            // renameTo reports failure only by returning false, so in that case the file is copied
            // with overwrite and the temp file is deleted.
            if (!temp.renameTo(File(mPathOut))) {
                temp.copyTo(File(mPathOut), true)
                temp.delete()
            }
            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(mPathOut)
        }
    }
}
