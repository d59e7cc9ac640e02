/*
 * onCreate fixes the order: base layout, the tool's child view, the path and duration, the Back
 * and Save buttons, then a player that starts playing, and only then afterInitPlayer, where a tool
 * finds its views and calls initDialogRender. Save calls saveClick, which builds an ffmpeg command
 * for runFFmpeg. mExecutionId links that run to the dialog's back button.
 */
package g3.videov2.module.toolsvideo.base

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils
import java.io.File

/**
 * Plays the video given in the INTENT_PATH_VIDEO extra, hosts the tool's own controls
 * (getLayoutChild) under the player and runs the tool's Save through saveClick.
 */
abstract class BasePlayVideoActivity : AppCompatActivity() {

    companion object {
        /** Extra holding the path of the video the tool works on. */
        const val INTENT_PATH_VIDEO = "INTENT_PATH_VIDEO"
    }

    var mVideoView: PlayerView? = null
    var mPlayer: SimpleExoPlayer? = null
    var mPathVideo = ""
    /**
     * Milliseconds; 0 when the length cannot be read, which also stops runFFmpeg from reporting
     * progress for commands timed by it.
     */
    var mDuration = 0L
    var mPathOut = ""
    var mDialogRender: DialogRender? = null
    /**
     * 0 when no ffmpeg run is active. runFFmpeg stores the executeAsync id and puts 0 back on the
     * UI thread when the run ends, so onBack cancels only a live run.
     */
    var mExecutionId = 0L

    abstract fun afterInitPlayer()

    abstract fun getLayoutChild(): View

    abstract fun saveClick()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tools_video_base_play_activity)
        // getLayoutChild runs before mPathVideo and mDuration are read, so a child view must not
        // depend on them.
        findViewById<FrameLayout>(R.id.baseVideoLayoutChild).addView(getLayoutChild())
        mPathVideo = intent.getStringExtra(INTENT_PATH_VIDEO) ?: ""
        mDuration = ToolsVideoUtils.getDurationVideo(mPathVideo)

        findViewById<TextView>(R.id.baseVideoBtnBack).setOnClickListener { onBackPressed() }
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<TextView>(R.id.baseVideoBtnSave),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    saveClick()
                }
            })

        mVideoView = findViewById(R.id.baseVideoPlayerView)
        mPlayer = SimpleExoPlayer.Builder(this).build().also {
            it.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(mPathVideo))))
            it.prepare()
            it.playWhenReady = true
        }
        mVideoView?.player = mPlayer
        afterInitPlayer()
    }

    /**
     * Until this is called, mDialogRender stays null and showDialogRender, dismissRender and the
     * progress updates do nothing.
     */
    fun initDialogRender() {
        mDialogRender = DialogRender(this)
        mDialogRender?.setListener(object : OnRenderListener {
            override fun onBack() {
                // The run ends with RETURN_CODE_CANCEL, whose callback closes the dialog.
                if (mExecutionId != 0L) FFmpeg.cancel(mExecutionId)
            }
        })
    }

    fun showDialogRender() {
        mDialogRender?.showDialog()
    }

    fun dismissRender() {
        mDialogRender?.dismiss()
    }

    fun pausePlayer() {
        mPlayer?.playWhenReady = false
    }

    /**
     * Runs the ffmpeg command while the render dialog shows its progress (time reached out of
     * durationMs of output); onSuccess runs on the UI thread. A cancel only closes the dialog, a
     * failure also shows an error toast.
     */
    fun runFFmpeg(command: String, durationMs: Long, onSuccess: () -> Unit) {
        pausePlayer()
        // Creates the folder of mPathOut, so mPathOut has to be set before any command runs.
        File(mPathOut).parentFile?.mkdirs()
        showDialogRender()
        Config.enableStatisticsCallback {
            // it.time is the output time reached in milliseconds: 4500 of a 9000 ms output shows
            // 50, and the value stops at 99 until the dialog closes.
            if (durationMs > 0) mDialogRender?.setProgress(minOf(it.time * 100f / durationMs, 99f))
        }
        mExecutionId = FFmpeg.executeAsync(command) { _, returnCode ->
            Config.enableStatisticsCallback(null)
            // The statistics callback is global and is cleared just before this; the dialog, the
            // id and the result callbacks are then handled on the UI thread.
            runOnUiThread {
                mExecutionId = 0L
                dismissRender()
                when (returnCode) {
                    Config.RETURN_CODE_SUCCESS -> onSuccess()
                    Config.RETURN_CODE_CANCEL -> {}
                    else -> {
                        Config.printLastCommandOutput(Log.INFO)
                        Toast.makeText(this, R.string.tools_video_error_render, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        pausePlayer()
    }

    override fun onDestroy() {
        mPlayer?.release()
        super.onDestroy()
    }
}
