/*
 * Lets the user trim a video passed in by URI, then either turn the chosen range into a GIF or
 * split it into PNG frames. onCreate sets up an ExoPlayer, a seek bar, a position check that runs
 * once a second, a strip of eight thumbnails, and a timeline trim view whose start and end become
 * mMinValue and mMaxValue. Saving runs on a worker thread. If only part of the video is selected,
 * FFmpeg first copies that range into filesDir/CutVideo/out.mp4, and a second FFmpeg pass then
 * makes a GIF (sent to the listener) or numbered PNGs (sent to a photo activity). FFmpeg
 * statistics drive the progress dialog on the UI thread, and any failure dismisses the dialog and
 * shows a toast.
 */
package g3.gifphoto.view.activity.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.arthenica.mobileffmpeg.Config
import com.arthenica.mobileffmpeg.FFmpeg
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import g3.gifphoto.modulelistphotovideogif.R
import g3.gifphoto.view.activity.gif.G3GifModuleListPhotovideogifGifToPhotoActivity
import g3.gifphoto.view.adapter.G3GifModuleListPhotovideogifVideoTrimmerAdapter
import g3.gifphoto.view.appinterface.G3ListPhotoOnListenerSaveVideoToGif
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifAppFileUtils
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifConvertDurationUtils
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifTrimmerUtils
import g3.gifphoto.view.apputils.UIHomeFileUtil
import g3.gifphoto.view.customview.G3GifModuleListPhotovideogifCustomTimeLineTrimView
import g3.gifphoto.view.dialog.G3GifModuleListPhotovideogifDiaLogSaveTrimVideo

import java.io.File
import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One screen holds the player, the trim timeline and both save paths. The whole flow depends on
 * the INTENT_VIDEO_URI extra: without it no player, thumbnails or save listener are set up.
 */
class G3GifModuleListPhotovideogifGifVideoActivity : AppCompatActivity() {

    /**
     * Start of the selected range. The code treats it as seconds, multiplying by 1000 for player
     * positions in milliseconds, and passes it to the FFmpeg -ss argument.
     */
    private var mMinValue: Int = 0
    /**
     * End of the selected range, in the same seconds unit as mMinValue. The position runnable
     * stops playback once the player reaches mMaxValue * 1000 ms.
     */
    private var mMaxValue: Int = 0

    /**
     * Full length of the video as returned by getDuration. It is compared with mMaxValue to detect
     * a whole-video selection and divided by 8 to space the thumbnails.
     */
    private var mTotalDuration: Long = 0
    lateinit var mVideoPlayer: SimpleExoPlayer
    internal lateinit var mLoadCutG3GifModuleListPhotovideogifVideoAdapter: G3GifModuleListPhotovideogifVideoTrimmerAdapter
    /**
     * Thumbnails shown in the trimmer strip. The list is given to the adapter in initAdapter and
     * filled later on the main thread by setImageBitmaps.
     */
    internal val mListBitmap: java.util.ArrayList<Bitmap> = java.util.ArrayList()

    internal lateinit var mUriVideo: Uri
    var mVideoSource: MediaSource? = null
    /**
     * Work folder for the trimmed intermediate file. It is reassigned on each save from a worker
     * thread.
     */
    lateinit var mFolderCut: File
    lateinit var mFolderSplit: File

    var mProcessDialog: G3GifModuleListPhotovideogifDiaLogSaveTrimVideo? = null
    /**
     * Receives the path of the finished GIF from covertVideotoGif. If it is null, the GIF is still
     * written but nobody is told.
     */
    var mOnListenerSaveVideoToGif: G3ListPhotoOnListenerSaveVideoToGif? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.g3_gif_module_listphotovideogif_cut_video)

        // Width and height are both set to the screen width, so the video area is a square as wide
        // as the display.
        findViewById<FrameLayout>(R.id.g3CutVideoActlayoutvideo).layoutParams.width =
            Resources.getSystem().displayMetrics.widthPixels
        findViewById<FrameLayout>(R.id.g3CutVideoActlayoutvideo).layoutParams.height =
            Resources.getSystem().displayMetrics.widthPixels

        // The dialog is created once, here, before any save can call showSaveTrimDialog or
        // updateTextProgress on it.
        if (mProcessDialog == null) {
            mProcessDialog = G3GifModuleListPhotovideogifDiaLogSaveTrimVideo(this)
        }

        findViewById<ImageButton>(R.id.g3CutVideoIvBack).setOnClickListener {
            onBackPressed()
        }

        // Nothing below runs when the extra is absent. In that case the only listeners wired are
        // the back button and the play button, and the play button is a no-op with no player.
        val videoUri = intent.getStringExtra("INTENT_VIDEO_URI")
        if (videoUri != null) {

            mUriVideo = Uri.parse(videoUri)
            // Thumbnails, the trim view and the whole-video check use this value. The seek bar
            // instead uses getDurationMiliseconds, because its progress is set from the player
            // position in milliseconds.
            mTotalDuration =
                G3GifModuleListPhotovideogifTrimmerUtils.getDuration(this, Uri.parse(videoUri))

            mVideoSource = buildMediaSource(Uri.parse(videoUri), this)
            mVideoPlayer = getPlayer(this)
            // The player must be prepared and assigned before runSeekBar and runTimePlayVideo,
            // because their callbacks dereference mVideoPlayer without checking it.
            mVideoPlayer.prepare(mVideoSource!!)
            mVideoPlayer.play()

            runSeekBar()

            findViewById<PlayerView>(R.id.g3CutVideoPlayerView).player = mVideoPlayer
            findViewById<SeekBar>(R.id.g3SbEditGif).max =
                G3GifModuleListPhotovideogifTrimmerUtils.getDurationMiliseconds(
                    this,
                    Uri.parse(videoUri)
                ).toInt()

            runTimePlayVideo()

            initAdapter()
            // setImageBitmaps needs mUriVideo and mTotalDuration, which were set above, and the
            // adapter from initAdapter, which it notifies.
            setImageBitmaps()
            // The initial selection is the whole video, so an immediate save takes the no-cut
            // branch. For example, with a 20 s video the range is 0 to 20 and the trim label shows
            // the text for 20.
            mMinValue = 0
            mMaxValue = mTotalDuration.toInt()
            findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(R.id.g3CutVideoCusTomTimeLineTrimView).setDuration(
                mMaxValue
            )
            findViewById<TextView>(R.id.g3CutVideoTvTimeStart).text = G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationText(mMinValue)
            findViewById<TextView>(R.id.g3CutVideoTvTimeEnd).text = G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationText(mMaxValue)
            startTime(mMinValue, mMaxValue)

            // Dragging the trim start seeks the player to that point. A start of 3.5 s seeks to
            // 3500 ms.
            findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(R.id.g3CutVideoCusTomTimeLineTrimView).setOnTrimListener { startTime, _ ->
                mVideoPlayer.seekTo((startTime * 1000).toLong())
            }

            findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(R.id.g3CutVideoCusTomTimeLineTrimView).setOnSetTimeOfStickerListener(
                object : G3GifModuleListPhotovideogifCustomTimeLineTrimView.OnSetTimeOfStickerListener {
                    // Both handlers ignore the seconds argument and re-read start and end from the
                    // trim view, so the two bounds always stay as a pair.
                    override fun onChangeStart(seconds: Float) {
                        val startTime = findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(
                            R.id.g3CutVideoCusTomTimeLineTrimView
                        ).getTimeStart()
                        val endTime = findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(
                            R.id.g3CutVideoCusTomTimeLineTrimView
                        ).getTimeEnd()

                        startTime(startTime, endTime)
                    }

                    override fun onChangeEnd(seconds: Float) {
                        val startTime = findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(
                            R.id.g3CutVideoCusTomTimeLineTrimView
                        ).getTimeStart()
                        val endTime = findViewById<G3GifModuleListPhotovideogifCustomTimeLineTrimView>(
                            R.id.g3CutVideoCusTomTimeLineTrimView
                        ).getTimeEnd()

                        startTime(startTime, endTime)
                    }
                })

            // Extra value 108 selects the frame-splitting path. Any other value, or a missing
            // extra (which defaults to 0), selects the GIF path.
            findViewById<ImageButton>(R.id.g3CutVideoIvSave).setOnClickListener {
                if (intent.getIntExtra("CONSTANT_IMAGE_MANAGER", 0) == 108) {
                    cutVideoManager(videoUri)
                } else {
                    cutVideo(videoUri)
                }
            }

            // This replaces the back-button listener set earlier, so when a URI is present the
            // back button finishes the activity directly.
            findViewById<ImageButton>(R.id.g3CutVideoIvBack).setOnClickListener {
                finish()
            }
        }

        // Set outside the URI check, so the play button is always clickable. playAudioPlayer
        // guards against a missing player.
        findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay).setOnClickListener {
            playAudioPlayer()
        }
    }

    /**
     * Registers the callback that covertVideotoGif invokes with the saved GIF path. It must be set
     * before a save finishes for the result to be delivered.
     */
    fun setOnListener(callback: G3ListPhotoOnListenerSaveVideoToGif) {
        mOnListenerSaveVideoToGif = callback
    }

    /**
     * Stores the new bounds and shows their difference as the trim length. For example, start 3
     * and end 10 label the trim as convertDurationText(7). Both save paths read these fields
     * later.
     */
    fun startTime(startDuration: Int, endDuration: Int) {
        mMinValue = startDuration
        mMaxValue = endDuration
        findViewById<TextView>(R.id.g3CutVideoTvTimeTrim).text =
            G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationText(mMaxValue - mMinValue)
    }

    private fun initAdapter() {
        // The width of each thumbnail cell is computed from the count 8 (matching the eight frames
        // extracted in setImageBitmaps) and 100f.
        val widthItemTrim = G3GifModuleListPhotovideogifAppFileUtils().getWidthItemTrimPhoto(
            this,
            8,
            100.0F
        )
        mLoadCutG3GifModuleListPhotovideogifVideoAdapter = G3GifModuleListPhotovideogifVideoTrimmerAdapter(mListBitmap, widthItemTrim)
        val rcvTrimVIew = findViewById<RecyclerView>(R.id.g3LayoutTRimGifRcvVideoTrimmerCustomTimeLine)
        rcvTrimVIew.adapter = mLoadCutG3GifModuleListPhotovideogifVideoAdapter
    }
    /**
     * Extracts eight frames at evenly spaced times and shows them once all are ready. With
     * mTotalDuration 16 the frames are taken at 2, 4, …, 16. Because the division is integer, any
     * total under 8 gives 0 for every frame.
     */
    private fun setImageBitmaps() {
        val listImage: java.util.ArrayList<Bitmap> = java.util.ArrayList()
        try {
            val timeUnit: Long = mTotalDuration / 8
            // Frames are extracted off the main thread, then shown on the main thread
            lifecycleScope.launch(Dispatchers.Default) {
                // Frames are taken at timeUnit multiplied by 1 through 8, so the first frame is
                // one step in and the last is at the full duration, not at 0.
                for (x: Long in 1..8L) {
                    listImage.add(G3GifModuleListPhotovideogifTrimmerUtils.getFrameBySec(this@G3GifModuleListPhotovideogifGifVideoActivity, mUriVideo, timeUnit * x))
                }
                lifecycleScope.launch(Dispatchers.Main) {
                    // The loading spinner is hidden only when at least one frame was produced.
                    // Otherwise it stays visible.
                    if (!listImage.isNullOrEmpty()) {
                        mListBitmap.addAll(listImage)
                        mLoadCutG3GifModuleListPhotovideogifVideoAdapter.notifyDataSetChanged()
                        findViewById<ProgressBar>(R.id.g3LayoutTRimGifProgeressBarLoading).visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Creates the player, stores it in mVideoPlayer and adds a listener. The listener shows a
     * toast on playback errors and switches the play button's icon.
     */
    private fun getPlayer(context: Context): SimpleExoPlayer {
        val player = SimpleExoPlayer.Builder(context).build()
        mVideoPlayer = player

        mVideoPlayer.addListener(object : Player.EventListener {
            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(
                    context,
                    R.string.g3_gif_module_listphotovideogif_gif_video_can_not_play_video,
                    Toast.LENGTH_LONG
                ).show()
                super.onPlayerError(error)
            }

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // The pause icon appears only while actually playing, meaning playWhenReady is set
                // and the state is READY. Buffering, idle, ended and paused states all show the
                // play icon.
                if (playWhenReady && playbackState == Player.STATE_READY) {
                    findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay).setImageResource(R.drawable.g3_gif_module_homeui_ic_pause)
                } else if (playWhenReady) {
                    findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay).setImageResource(R.drawable.g3_gif_module_homeui_ic_play)
                } else {
                    findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay).setImageResource(R.drawable.g3_gif_module_homeui_ic_play)
                }

            }
        })
        return mVideoPlayer
    }

    /**
     * Wraps the URI in a progressive (single-file) source. A new source is built whenever the
     * player has to be re-prepared after the video ends.
     */
    private fun buildMediaSource(uri: Uri, context: Context): MediaSource {

        val dataSourceFactory: DataSource.Factory =
            DefaultDataSourceFactory(context, Util.getUserAgent(context, "video"))
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
    }

    /**
     * Pauses by clearing playWhenReady, which keeps the player and its position so playback can
     * resume.
     */
    private fun pauseAudioPlayer() {
        // Without a video URI no player is made.
        if (::mVideoPlayer.isInitialized && mVideoPlayer.isPlaying) {
            mVideoPlayer.playWhenReady = false
            mVideoPlayer.playbackState
        }
    }

    /**
     * Pausing when the activity leaves the foreground stops audio from continuing in the
     * background.
     */
    override fun onPause() {
        super.onPause()
        pauseAudioPlayer()
    }

    override fun onDestroy() {
        // The player holds decoders and surfaces, so it is released before the activity goes away,
        // and the position timer stops with it.
        handler.removeCallbacks(runnable)
        if (::mVideoPlayer.isInitialized) mVideoPlayer.release()
        super.onDestroy()
    }

    /**
     * Makes a GIF from the selected range. It shows the dialog on the UI thread, then on a worker
     * thread either converts the original directly (whole video selected) or first copies the
     * range to out.mp4 and converts that.
     */
    private fun cutVideo(pathVideo: String) {
        showSaveTrimDialog()
        UIHomeFileUtil().createFolderGif()

        Thread(Runnable {
            try {

                mFolderCut = File(
                    this@G3GifModuleListPhotovideogifGifVideoActivity.filesDir,
                    "CutVideo"
                )
                // Deleting the folder first removes any out.mp4 from an earlier save before FFmpeg
                // writes a new one.
                G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(mFolderCut)
                if (!mFolderCut.exists()) {
                    mFolderCut.mkdirs()
                } else {
                    mFolderCut.mkdirs()
                }

                val outPutVideo = "${mFolderCut.absolutePath}${File.separator}out.mp4"

                val outPutVideoGif =
                    when {
                        // When the selection is exactly 0 to the full duration, no cut is made and
                        // the source is converted directly, with progress shown on the full 0 to
                        // 100 scale.
                        mMinValue == 0 && mMaxValue == mTotalDuration.toInt() -> {
                            covertVideotoGif(pathVideo, false)
                            return@Runnable
                        }
                        else -> {
                            // "-c copy" copies streams without re-encoding, so the cut is fast and
                            // keeps the original quality.
                            val cmd = arrayOf(
                                "-i", pathVideo,
                                "-ss", "${
                                    G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationFormat(
                                        mMinValue
                                    )
                                }",
                                "-to", "${G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationFormat(mMaxValue)}",
                                "-c", "copy", outPutVideo
                            )
                            // Selection length in milliseconds, matching the statistics time. For
                            // example, a cut from 2 to 12 gives 10000, so a time of 5000 reads as
                            // 50 and is shown as 25.
                            val duration = 1000 * (mMaxValue - mMinValue).toFloat()
                            Config.enableStatisticsCallback {
                                runOnUiThread {
                                    val progress = (it.time / duration * 100).toInt()

                                    // Cutting is the first half of the total progress
                                    mProcessDialog?.updateTextProgress(progress / 2)
                                }
                            }
                            // FFmpeg.execute blocks this worker thread until FFmpeg finishes and
                            // returns its return code.
                            val rc = FFmpeg.execute(cmd)
                            when (rc) {
                                Config.RETURN_CODE_SUCCESS -> {
                                    runOnUiThread {
                                        // The statistics callback is cleared before the conversion
                                        // step registers its own, so cut-stage progress stops
                                        // updating the dialog.
                                        Config.enableStatisticsCallback(null)
                                        // Conversion starts a new worker thread, so calling it
                                        // from the UI thread does not block there.
                                        covertVideotoGif(outPutVideo, true)
                                    }
                                }
                                Config.RETURN_CODE_CANCEL -> {
                                    runOnUiThread {
                                        errorCutOrSplitVideo()
                                    }
                                }
                                else -> {
                                    runOnUiThread {
                                        errorCutOrSplitVideo()
                                    }
                                }
                            }
                        }
                    }
            } catch (e: Exception) {

                runOnUiThread {
                    errorCutOrSplitVideo()
                }
            }
        }).start()
    }

    /**
     * Same cut flow as cutVideo, but the range ends up as PNG frames through splitImageFromVideo
     * instead of a GIF.
     */
    private fun cutVideoManager(pathVideo: String) {
        showSaveTrimDialog()
        UIHomeFileUtil().createFolderGif()
        Thread(Runnable {
            try {
                mFolderCut = File(
                    this@G3GifModuleListPhotovideogifGifVideoActivity.filesDir,
                    "CutVideo"
                )
                G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(mFolderCut)
                if (!mFolderCut.exists()) {
                    mFolderCut.mkdirs()
                } else {
                    mFolderCut.mkdirs()
                }

                val outPutVideo = "${mFolderCut.absolutePath}${File.separator}out.mp4"

                val outPutVideoSplit =
                    when {
                        // A whole-video selection skips the cut and splits the original file.
                        mMinValue == 0 && mMaxValue == mTotalDuration.toInt() -> {
                            splitImageFromVideo(pathVideo)
                            return@Runnable
                        }
                        else -> {
                            val cmd = arrayOf(
                                "-i", pathVideo,
                                "-ss", "${G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationFormat(
                                    mMinValue
                                )}",
                                "-to", "${G3GifModuleListPhotovideogifConvertDurationUtils.convertDurationFormat(mMaxValue)}",
                                "-c", "copy", outPutVideo
                            )
                            // Selection length in milliseconds. As in cutVideo, the cut stage
                            // reports half of its percentage: a 4 s cut at 2000 ms shows 25.
                            val duration = 1000 * (mMaxValue - mMinValue).toFloat()
                            Config.enableStatisticsCallback {
                                runOnUiThread {

                                    val progress = (it.time / duration * 100).toInt()

                                    mProcessDialog?.updateTextProgress(progress/2)
                                }
                            }
                            val rc = FFmpeg.execute(cmd)




                            // Cancel and any other non-success code are handled the same way, by
                            // the shared error handler.
                            when (rc) {
                                Config.RETURN_CODE_SUCCESS -> {
                                    runOnUiThread {
                                        Config.enableStatisticsCallback(null)
                                        splitImageFromVideo(outPutVideo)
                                    }
                                }
                                Config.RETURN_CODE_CANCEL -> {
                                    runOnUiThread {
                                        errorCutOrSplitVideo()
                                    }
                                }
                                else -> {
                                    runOnUiThread {
                                        errorCutOrSplitVideo()
                                    }
                                }
                            }
                        }
                    }
            } catch (e: Exception) {

                runOnUiThread {
                    errorCutOrSplitVideo()
                }
            }
        }).start()
    }
    /**
     * Common failure path for every FFmpeg stage: it closes the progress dialog and shows a short
     * toast. Callers always post it to the UI thread.
     */
    private fun errorCutOrSplitVideo() {
        dismissSaveTrimDialog()
        Toast.makeText(
            this,
            resources.getString(R.string.g3_gif_module_listphotovideogif_error_cut_or_split),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Shows the dialog if it exists. IOException from it is swallowed.
     */
    private fun showSaveTrimDialog() {
        try {
            mProcessDialog?.showDialog()
        } catch (e: IOException) {
        }
    }

    private fun dismissSaveTrimDialog() {
        try {
            mProcessDialog?.dismiss()
        } catch (e: IOException) {
        }
    }

    /**
     * Encodes pathCut into a GIF named with the current time in milliseconds, inside the folder
     * from UIHomeFileUtil, and reports the path to the listener when it succeeds.
     */
    private fun covertVideotoGif(pathCut: String, isAfterCutVideo: Boolean) {
        Thread(Runnable {
            try {
                val folderSaveGif = UIHomeFileUtil().getPathFolder()
                val outPutVideoGif = folderSaveGif + "/" + System.currentTimeMillis() + ".gif"
                val file = File(pathCut)
                val duration =
                    G3GifModuleListPhotovideogifAppFileUtils.getMediaDuration(this, file) * 1.0f
                Config.enableStatisticsCallback {
                    runOnUiThread {
                        val timeFFmpeg =
                            (it.time / duration * 100).toInt()
                        if (isAfterCutVideo) {
                            // After cutting, conversion fills the second half of the progress
                            val timeFinall = timeFFmpeg / 2 + 50
                            mProcessDialog?.updateTextProgress(if (timeFinall <= 100) timeFinall else 100)
                        } else {
                            mProcessDialog?.updateTextProgress(if (timeFFmpeg <= 100) timeFFmpeg else 100)
                        }
                    }
                }
                // FFmpeg picks the GIF encoder from the .gif extension of the output name.
                val rc = FFmpeg.execute(arrayOf("-i", pathCut, outPutVideoGif))
                when (rc) {
                    Config.RETURN_CODE_SUCCESS -> {
                        runOnUiThread {
                            Config.enableStatisticsCallback(null)
                            dismissSaveTrimDialog()
                            // On success the dialog closes before the listener gets the absolute
                            // GIF path. The activity itself stays open.
                            mOnListenerSaveVideoToGif?.onSelectSaveDone(outPutVideoGif)

                        }
                    }
                    Config.RETURN_CODE_CANCEL -> {
                        runOnUiThread {
                            errorCutOrSplitVideo()
                        }
                    }
                    else -> {
                        runOnUiThread {
                            errorCutOrSplitVideo()
                        }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    errorCutOrSplitVideo()
                }
            }
        }).start()
    }

    /**
     * Writes every frame of pathCut as numbered PNGs into filesDir/Split, then opens the photo
     * activity with that folder.
     */
    private fun splitImageFromVideo(pathCut: String) {
        showSaveTrimDialog()
        Thread(Runnable {
            try {
                val mFolderSplit = File(
                    this@G3GifModuleListPhotovideogifGifVideoActivity.filesDir,
                    "Split"
                )
                // Clearing the folder first means only frames from this run are present when the
                // folder path is handed on.
                G3GifModuleListPhotovideogifAppFileUtils.deleteFolder(mFolderSplit)
                if (!mFolderSplit.exists()) {
                    mFolderSplit.mkdirs()
                } else {
                    mFolderSplit.mkdirs()
                }

                // The pattern numbers frames with nine-digit zero padding, e.g. img000000001.png,
                // so they sort in frame order by name.
                val outPutVideoImageSplit = "${mFolderSplit.absolutePath}${File.separator}img%09d.png"
                val file = File(pathCut)

                val duration = G3GifModuleListPhotovideogifAppFileUtils.getMediaDuration(this, file) * 1.0f
                Config.enableStatisticsCallback {
                    runOnUiThread {

                        val progress = (it.time/ duration * 100).toInt()
                        // Percentage of the input duration, capped at 100 because the last
                        // statistics report can go past the measured duration.
                        mProcessDialog?.updateTextProgress(if (progress <= 100) progress else 100)
                    }
                }

                val rc = FFmpeg.execute(arrayOf("-i", pathCut, outPutVideoImageSplit))
                when (rc) {
                    Config.RETURN_CODE_SUCCESS -> {
                        runOnUiThread {
                            Config.enableStatisticsCallback(null)

                            dismissSaveTrimDialog()

                            val resultIntent = Intent(
                                this,
                                G3GifModuleListPhotovideogifGifToPhotoActivity::class.java
                            )
                            resultIntent.putExtra(
                                "path_edit_video_manager",
                                mFolderSplit.absolutePath
                            )
                            // Passed on so the receiving activity can tell which flow it was
                            // opened from.
                            resultIntent.putExtra(
                                "CONSTANT_IMAGE_MANAGER",
                                10
                            )
                            // Request code 1106 is matched in onActivityResult to collect the
                            // edited image paths.
                            startActivityForResult(
                                resultIntent,
                                1106
                            )
                        }
                    }
                    Config.RETURN_CODE_CANCEL -> {
                        runOnUiThread {
                            errorCutOrSplitVideo()
                        }
                    }
                    else -> {
                        runOnUiThread {
                            errorCutOrSplitVideo()
                        }
                    }
                }
            } catch (e: Exception) {
                runOnUiThread {
                    errorCutOrSplitVideo()
                }
            }
        }).start()
    }

    /**
     * Receives the image paths chosen in the photo activity and passes them back to this
     * activity's caller by finishing with RESULT_OK. An empty or missing list leaves this screen
     * open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1106) {
            if (data != null) {
                val listPathImage = data.getStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE")

                if (!listPathImage.isNullOrEmpty()) {
                    // The paths are put on this activity's own launching intent, which is then
                    // returned as the result data.
                    intent.putStringArrayListExtra("INTENT_EDIT_VIDEO_IMAGE_VALUE", listPathImage)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }
    }

    /**
     * Toggles playback from the play button and updates its icon. Once playback has ended, a tap
     * only re-prepares the player from a fresh source.
     */
    private fun playAudioPlayer() {
        val playbackState: Int = if (::mVideoPlayer.isInitialized) mVideoPlayer.playbackState else Player.STATE_IDLE
        // Taps in the buffering or idle states, or with no player, are ignored.
        when (playbackState) {
            Player.STATE_READY -> {
                if (!mVideoPlayer.isPlaying) {
                    mVideoPlayer.playWhenReady = true
                    mVideoPlayer.playbackState
                    findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay).setImageResource(R.drawable.g3_gif_module_homeui_ic_pause)
                    // Resuming playback also re-posts the position runnable so the end of the
                    // range is checked again.
                    runTimePlayVideo()
                } else {
                    mVideoPlayer.playWhenReady = false
                    mVideoPlayer.playbackState
                    findViewById<ImageView>(R.id.g3GifPlayVideoExoPlay).setImageResource(R.drawable.g3_gif_module_homeui_ic_play)
                }
            }
            Player.STATE_ENDED -> {
                // After STATE_ENDED the player is re-prepared with a newly built source for the
                // same URI.
                val source = buildMediaSource(mUriVideo, this)
                mVideoPlayer.prepare(source)
            }
        }
    }
    /**
     * Created when the activity is constructed, on the main thread, so posted runnables run on the
     * main looper and may touch views.
     */
    private val handler = Handler()
    /**
     * Runs once a second. When the position reaches the trim end, it pauses and seeks back to the
     * trim start, then mirrors the position onto the seek bar. For example, with bounds 3 and 10
     * it pauses at or after 10000 ms and returns to 3000 ms.
     */
    private val runnable: Runnable = object : Runnable {
        override fun run() {
            if (mVideoPlayer.currentPosition.toInt() >= mMaxValue * 1000) {
                mVideoPlayer.pause()
                mVideoPlayer.seekTo(mMinValue * 1000.toLong())
            }
            findViewById<SeekBar>(R.id.g3SbEditGif).progress =
                mVideoPlayer.currentPosition.toInt()
            // Re-posts itself, so the loop keeps running until onDestroy removes it.
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Starts the loop after a one-second delay rather than immediately.
     */
    private fun runTimePlayVideo() {
        handler.postDelayed(runnable, 1000)
    }

    /**
     * Seek bar progress is in milliseconds (its max was set from getDurationMiliseconds). Only
     * user drags seek the player, so updates from the runnable do not loop back into seekTo.
     */
    private fun runSeekBar() {
        findViewById<SeekBar>(R.id.g3SbEditGif).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromuser: Boolean) {

                if (fromuser) {

                    mVideoPlayer.seekTo(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }
}
