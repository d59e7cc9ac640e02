/*
 * Loads a GIF whose path comes from the intent, plays it with a seek bar and a play/pause button,
 * and on save writes every frame to PNG files that FFmpeg then encodes into an MP4. initView reads
 * the GIF's duration and frame count to get its natural fps, and a speed control scales both the
 * preview speed and the export fps. An RxJava interval polls the drawable and moves the seek bar
 * as frames change. Saving sets isRender, shows the render dialog and starts a thread that
 * extracts frames and then calls convertGifToVideo. dismissRender clears isRender and cancels
 * FFmpeg, which stops whichever stage is running.
 */
package g3.gifphoto.view.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL
import com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS
import com.arthenica.mobileffmpeg.FFmpeg

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveGifToVideo
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifAppFileUtils
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifConvertDurationUtils
import g3.gifphoto.view.apputils.UIHomeConstantUtil
import g3.gifphoto.view.customview.UIHomeCustomDurationView
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit

import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

class G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity : AppCompatActivity() {

    /**
     * Assigned only inside initView's try block; playback, seeking and saving all read it.
     */
    private lateinit var mGifDrawable: GifDrawable
    private var mWidthScreen: Int = 0
    private var mHeightScreen: Int = 0
    private var disposable: Disposable? = null
    /**
     * Last frame index pushed to the seek bar, so updateUI touches the views only when the frame
     * changes.
     */
    private var positionPer: Int = 0
    /**
     * Id returned by FFmpeg.executeAsync; while it is 0, dismissRender does not call cancel.
     */
    private var mFFMPEGExecutionId: Long = 0
    /**
     * Set by the save click and cleared by dismissRender; the extraction loop checks it before
     * each frame and before starting FFmpeg.
     */
    private var isRender = false
    /**
     * Total play time in ms at the current fps, filled by setDefaultTimeDuration.
     */
    var mTimeDuration: Long = 0
    var mDialogRender: DialogRender? = null
    /**
     * The GIF's natural fps; speed changes scale from this base and not from the current fps, so
     * repeated changes don't compound.
     */
    var mDefaultFps = 0f
    var mDurationGifToVideo = 0f
    var mTotalFrame = 0

    var onListenerSaveGifToVideo: G3ListPhotoOnListenerSaveGifToVideo? = null
    var mGifFps = 0f
    var mPathGif = ""

    var mDefaultSpeed = 1f
    /**
     * Shared by the frame writer and the FFmpeg input pattern, so saved names must match it, e.g.
     * frame 1 is written as img000000001.png.
     */
    val FORMAT_NAME_FRAME = "img%09d.png"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.g3_gif_module_listphotovideogif_layout_activity_giftovid)
        findViewById<ImageView>(R.id.g3ACTGifToVideoIvLibListPhotoBtnBack)
            .setOnClickListener {
                finish()
            }
        initView()
        // The dialog's back action goes to dismissRender, which stops extraction and cancels
        // encoding.
        mDialogRender = DialogRender(this)
        mDialogRender!!.resetDialog()
        mDialogRender!!.setTypeRender(DialogRender.TYPE_GIF)
        mDialogRender!!.setListener(object : OnRenderListener {
            override fun onBack() {
                try {
                    dismissRender()
                } catch (ignored: Exception) {
                }
            }
        })
    }

    private fun dismissRender() {
        try {
            if (mFFMPEGExecutionId != 0L) FFmpeg.cancel(mFFMPEGExecutionId)
            mDialogRender?.setProgress(0)
            mDialogRender?.dismiss()
            isRender = false
        } catch (ignored: Exception) {
        }
    }


    /**
     * When no callback is set, a successful encode only dismisses the dialog.
     */
    fun setOnListener(callback: G3ListPhotoOnListenerSaveGifToVideo) {
        onListenerSaveGifToVideo = callback
    }


    private fun initView() {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        mWidthScreen = outMetrics.widthPixels
        mHeightScreen = outMetrics.heightPixels
        try {
            // A missing extra becomes the literal path "null" through toString.
            mPathGif = intent.getStringExtra("PATH_GIF_TO_VIDEO").toString()
            mGifDrawable = GifDrawable(intent.getStringExtra("PATH_GIF_TO_VIDEO").toString())
            mGifDrawable.speed = mDefaultSpeed
            mGifDrawable.addAnimationListener { }
            // Sets the seek bar range and total-time label, then starts polling playback.
            calculateFpsFrame()
            updateSeekbar()
            findViewById<GifImageView>(R.id.g3GifToVideoGifImageView).setImageDrawable(mGifDrawable)
            findViewById<GifImageView>(R.id.g3GifToVideoGifImageView).requestLayout()
            listenerSeekbar()
            // The duration in seconds keeps its fraction, so 2500 ms becomes 2.5. The value is
            // clamped to 1 below so GIFs shorter than a second don't divide by zero.
            mDurationGifToVideo =
                mGifDrawable.duration / 1000f
            val numberOfFrames = mGifDrawable.numberOfFrames
            mTotalFrame = numberOfFrames
            if (mDurationGifToVideo < 1) {
                mDurationGifToVideo = 1f
            }
            // For example, 30 frames over 2500 ms gives 30 / 2.5 = 12 fps.
            val fps = numberOfFrames.toFloat() / mDurationGifToVideo
            mGifFps = fps
            mDefaultFps = mGifFps
            // Fills the duration label from the natural fps.
            setDefaultTimeDuration(mTotalFrame, fps)

        } catch (ignored: Exception) {
            // Without a GIF the screen has nothing to play or save.
            errorSaveVideo()
            finish()
        }

        findViewById<UIHomeCustomDurationView>(R.id.g3SpeedCustomDurationViewSpeed).setOnDurationChangeListener(
            object : UIHomeCustomDurationView.OnDurationChangeListener {
                override fun onChangeDuration(dataRuler: UIHomeCustomDurationView.DataRuler?) {
                    // The same factor scales fps and preview speed, so preview and export move
                    // together; a factor of 2 on 12 fps gives 24 fps and speed 2.
                    val fps = G3GifModuleListPhotovideogifAppFileUtils().convertValueFps(dataRuler!!.value) * mDefaultFps
                    mGifFps = fps
                    val speed = G3GifModuleListPhotovideogifAppFileUtils().convertValueFps(dataRuler.value) * mDefaultSpeed
                    mGifDrawable.speed = speed
                    // calculateFpsFrame re-reads the drawable's duration for the total-time label.
                    setDefaultTimeDuration(mTotalFrame, fps)
                    calculateFpsFrame()
                }

                override fun onChangeTouch() {
                }
            })

        findViewById<ImageView>(R.id.imgPlayGif).setOnClickListener {
            if (mGifDrawable.isPlaying) {
                onPauseGif()
            } else {
                onPlayGif()
            }
        }
        findViewById<TextView>(R.id.g3ACTGifToVideoTvSaveGif).setOnClickListener {
            // Pausing first and setting isRender before the thread starts lets the extraction loop
            // run without the preview moving frames.
            onPauseGif()
            isRender = true
            mDialogRender?.showDialog()
            saveFrameOfGifToInternal(mGifDrawable,mTotalFrame)
        }
        InstanceConnectLibWithAds.loadAdsNative(findViewById<LinearLayout>(R.id.g3GifLayoutAds), InstanceConnectLibWithAds.nativeSmall)

    }


    private fun listenerSeekbar() {
        findViewById<SeekBar>(R.id.seekbarGifToVideo).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only drags seek the GIF; the progress that updateUI writes arrives with
                    // fromUser false, so it doesn't feed back into seeking.
                    mGifDrawable.seekToFrame(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Playback pauses while the thumb is dragged and resumes on release.
                onPauseGif()
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                onPlayGif()
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the polling interval so it no longer touches views after destruction.
        disposable?.dispose()
    }

    override fun onPause() {
        super.onPause()
        onPauseGif()
    }

    private fun updateSeekbar() {
        // Emits every millisecond on the main thread; updateUI drops ticks where the frame has not
        // changed.
        disposable = Observable.interval(1, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateUI()
            }
    }

    fun onPauseGif() {
        if (mGifDrawable.isPlaying) {
            mGifDrawable.pause()
            findViewById<ImageView>(R.id.imgPlayGif).setImageResource(R.drawable.tools_video_ic_pause)
        }
    }

    fun onPlayGif() {
        if (!mGifDrawable.isPlaying) {
            val currentFrameIndex = mGifDrawable.currentFrameIndex
            // Resetting restarts the animation, and the seek returns it to the frame where it was
            // paused.
            mGifDrawable.reset()
            mGifDrawable.seekToFrame(currentFrameIndex)
            findViewById<ImageView>(R.id.imgPlayGif).setImageResource(R.drawable.tools_video_ic_play)

        }
    }

    private fun calculateFpsFrame() {
        // Frame indices run from 0 to count minus 1, so the seek bar never reaches max during
        // playback.
        findViewById<SeekBar>(R.id.seekbarGifToVideo).max = mGifDrawable.numberOfFrames
        findViewById<TextView>(R.id.txtMaxTime).text = formatDuration(mGifDrawable.duration)
    }

    /**
     * Values under a second are shown as 00:01; 75500 ms gives 75 % 60 = 15 seconds and 1 minute,
     * so "01:15". Minutes wrap at 60 because hours are not shown.
     */
    fun formatDuration(totalMillis: Long): String {
        var millis = totalMillis
        if (millis < 1000) {
            millis = 1000
        }
        val second = (millis / 1000).toInt() % 60
        val minute = (millis / (1000 * 60) % 60).toInt()
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second)
    }

    private fun updateUI() {
        if (this.positionPer != mGifDrawable.currentFrameIndex) {
            if (mGifDrawable.isPlaying) {
                findViewById<SeekBar>(R.id.seekbarGifToVideo).progress = mGifDrawable.currentFrameIndex
                positionPer = mGifDrawable.currentFrameIndex
                findViewById<TextView>(R.id.txtProgressTime).text =
                    formatDuration((positionPer.toFloat() * (mGifDrawable.duration.toFloat() / mGifDrawable.numberOfFrames.toFloat())).toLong())
            }
        }
    }

    private fun convertGifToVideo(inputFolderImage: String, fpsOut: Float) {
        // Runs on a background thread; the encode itself runs asynchronously and reports through
        // the callback below.
        Thread {
            try {
                Config.enableStatisticsCallback { newStatistics ->
                    runOnUiThread {
                        newStatistics.time
                        val duration = mTimeDuration
                    }
                }
                // The output file name is the current time in ms, so each save makes a new file.
                val outPutFile = UIHomeConstantUtil.pathVideo + "/" + System.currentTimeMillis() + ".mp4"
                // -framerate sets the input rate of the numbered PNG sequence, so the video lasts
                // frames divided by fpsOut; -y overwrites an existing output. A cancel from
                // dismissRender and any failure both end in errorSaveVideo, and only a failure
                // also logs FFmpeg's last output.
                mFFMPEGExecutionId = FFmpeg.executeAsync("-framerate $fpsOut -f image2 -i $inputFolderImage -q:v 2 -y $outPutFile") { _, returnCode ->
                    Config.enableStatisticsCallback(null)
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        onListenerSaveGifToVideo?.onSelectSaveDone(outPutFile)
                        dismissRender()
                    } else if (returnCode == RETURN_CODE_CANCEL) {
                        errorSaveVideo()
                    } else {
                        errorSaveVideo()
                        Config.printLastCommandOutput(Log.INFO)
                    }
                }
            } catch (ignored: Exception) {
                runOnUiThread { errorSaveVideo() }
            }
        }.start()
    }

    private fun setDefaultTimeDuration(totalImage: Int, fps: Float) {
        // Ms per frame is 1000 / fps; 12 fps gives 83.33 ms, and 30 frames give 2500 ms in total.
        val timeDuration = 1000 / fps
        mTimeDuration = (totalImage * timeDuration).toLong()
        val convertFps = G3GifModuleListPhotovideogifAppFileUtils().convertNumberToString(fps, 2)
        val convertDuration = G3GifModuleListPhotovideogifAppFileUtils().convertNumberToString(timeDuration, 2)
        findViewById<TextView>(R.id.g3SpeedTvDuration).text = getString(
            R.string.g3_gif_module_listphotovideo_duration,
            G3GifModuleListPhotovideogifConvertDurationUtils.convertMillisecondFormat(mTimeDuration),
            convertDuration,
            convertFps
        )
    }

    private fun errorSaveVideo() {
        // Closes the dialog and stops any render before showing the error toast.
        dismissRender()
        Toast.makeText(
            this,
            resources.getString(R.string.g3_gif_module_listphotovideogif_error_cut_or_split),
            Toast.LENGTH_SHORT
        ).show()
    }
    private fun saveFrameOfGifToInternal(gifDrawableBm: GifDrawable, totalFrame: Int) {
        Thread {
            // The folder is deleted and recreated so frames from an earlier save are not fed to
            // FFmpeg.
            val file = File(filesDir, "Split")
            G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(file)
            file.mkdirs()
            var i = 0
            // Dismissing the dialog clears isRender, so the loop stops at the next frame.
            while (i < totalFrame && isRender) {
                // File numbers start at 1 because i + 1 is passed, and the same number drives the
                // progress.
                savePhotoToInternalStorage(gifDrawableBm.seekToFrameAndGet(i), i + 1, totalFrame,file)
                i++
            }
            if (isRender){
                // Uses mGifFps, the speed-adjusted fps, and only when the render was not dismissed
                // during extraction.
                convertGifToVideo(file.absolutePath + File.separator + FORMAT_NAME_FRAME, mGifFps)
            }
        }.start()
    }

    private fun savePhotoToInternalStorage(bitmapImage: Bitmap, i: Int, size: Int, directory : File): String {
        // Extracting frames fills the first half of the render progress.
        runOnUiThread {
            // Frame 15 of 30 gives 15 / 30 * 50 = 25 percent.
            val percentage = (i.toFloat() / size * 50f).toInt()
            runOnUiThread { mDialogRender?.setProgress(percentage) }
        }
        // The zero-padded number replaces the pattern token, giving the exact name FFmpeg's
        // pattern expects.
        val formatName =  String.format("%09d", i)
        val file = File(directory, FORMAT_NAME_FRAME.replace("%09d", formatName))
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // PNG is lossless, so the quality value 100 has no effect; a failed write is only
            // logged and the loop goes on.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Returns the folder path, which the caller does not use.
        return directory.absolutePath
    }
}
