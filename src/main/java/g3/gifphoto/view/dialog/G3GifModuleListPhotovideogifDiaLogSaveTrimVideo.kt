package g3.gifphoto.view.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import g3.gifphoto.modulelistphotovideogif.R

/** Progress of a video to GIF / frames save; the save cannot be left half-way, so it is not cancelable. */
class G3GifModuleListPhotovideogifDiaLogSaveTrimVideo(private val mAct: Activity) : Dialog(mAct) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.g3_gif_module_listphotovideogif_dialog_save_trim_video)
        setCancelable(false)
    }

    fun updateTextProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.g3DialogSaveTrimProgress).progress = progress
        findViewById<TextView>(R.id.g3DialogSaveTrimTvProgress).text =
            mAct.getString(R.string.g3_gif_module_listphotovideogif_progress, progress)
    }

    /** Safe from any thread; a new save starts at 0 %, a save already showing keeps its progress. */
    fun showDialog() {
        mAct.runOnUiThread {
            if (!isShowing) {
                updateTextProgress(0)
                show()
            }
        }
    }
}
