package g3.videov2.module.toolsvideo.activity

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnSuccessFFMPEGListener
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity

/** Each tap turns the preview 90 degrees clockwise; Save writes the video turned the same way into mPathOut. */
open class RotateVideoActivity : BasePlayVideoActivity() {

    var mOnSuccessFFMPEGListener: OnSuccessFFMPEGListener? = null

    /** 0, 90, 180 or 270 */
    var mRotation = 0

    override fun afterInitPlayer() {
        initDialogRender()
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.rotateVideoBtnRotate),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    mRotation = (mRotation + 90) % 360
                    mVideoView?.videoSurfaceView?.let {
                        it.rotation = mRotation.toFloat()
                        // Turned sideways, the picture is shrunk so that it still fits its frame.
                        val scale = if (mRotation % 180 == 0 || it.width == 0 || it.height == 0) 1f
                        else minOf(it.width, it.height).toFloat() / maxOf(it.width, it.height)
                        it.scaleX = scale
                        it.scaleY = scale
                    }
                }
            })
    }

    override fun getLayoutChild(): View =
        LayoutInflater.from(this).inflate(R.layout.tools_video_rotate_children_layout, null, false)

    override fun saveClick() {
        // transpose=1 turns the picture 90 degrees clockwise; the sound is copied as it is.
        val filter = if (mRotation == 0) "" else "-vf " + List(mRotation / 90) { "transpose=1" }.joinToString(",") + " "
        runFFmpeg("-i \"$mPathVideo\" $filter-c:a copy -y \"$mPathOut\"", mDuration) {
            mOnSuccessFFMPEGListener?.onSuccessFFMPEG(mPathOut)
        }
    }
}
