/*
 * Plays a video file with MediaPlayer onto a TextureView placed in the editor and caches each
 * rendered frame as a Bitmap keyed by frame index. initViewVideo adds the view and registers this
 * object as its surface listener, and getItemVideoData must have set itemVideoData before the
 * surface appears, since onSurfaceTextureAvailable reads its path. Once the player is prepared,
 * preload(0) plays until 90 frames are captured, then pauses. getBitmapInHashMap reads from the
 * cache and, past a threshold, calls startLoadMore to play the next batch and free earlier frames.
 * preload and startLoadMore each swap in their own onBitmapChange handler, which
 * onSurfaceTextureUpdated calls once per frame.
 */
package g3.version2.photos

import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaPlayer
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

open class ItemVideo(open val mainEditorActivity: MainEditorActivity) : TextureView.SurfaceTextureListener {

    val tagItemVideo = "ItemVideo"
    var extractor: MediaExtractor? = null
    var itemVideoData: ItemVideoData? = null
    private var textureView: TextureView? = null
    private var surface: Surface? = null
    private var mediaPlayer: MediaPlayer? = null
    private var isVideoReadyPlay = false


    fun initViewVideo() {
        // Views are created and added on the UI thread. Index 0 puts the video behind the other
        // children of layoutCenter; it takes the preview's place and size, so the preview covers it.
        mainEditorActivity.runOnUiThread {
            textureView = TextureView(mainEditorActivity)
            mainEditorActivity.findViewById<FrameLayout>(R.id.layoutCenter).also {
                it.addView(
                    textureView,
                    0
                )
            }

            // The copy constructor gives the texture view its own params object, so it starts with
            // customViewMain's size and gravity without sharing later edits.
            val params = FrameLayout.LayoutParams(
                mainEditorActivity.findViewById<View>(R.id.customViewMain).layoutParams as FrameLayout.LayoutParams
            )

            textureView?.layoutParams = params

            textureView?.let {
                it.surfaceTextureListener = this
            }
        }
    }

    /** Takes the video's view out of layoutCenter, which ends its player. */
    fun removeViewVideo() {
        (textureView?.parent as? ViewGroup)?.removeView(textureView)
        textureView = null
    }

    fun getItemVideoData(pathVideo: String): ItemVideoData {
        // Stored on the instance before its fields are filled, so the surface callback finds the
        // path here.
        val _itemVideoData = ItemVideoData()

        // Each getter below opens the file with a new MediaExtractor and releases it once read.
        this.itemVideoData = _itemVideoData

        _itemVideoData.let {
            it.pathFileVideo = pathVideo
            it.fpsVideo = getFpsVideo(pathVideo)
            // MediaFormat durations are in microseconds, so this holds microseconds, not
            // milliseconds.
            it.durationVideo = getDurationVideo(pathVideo).toInt()
            it.sizeVideo = getWidthHeightVideo(pathVideo)
        }

        Log.d(tagItemVideo, "fpsVideo = ${itemVideoData?.fpsVideo}")

        return _itemVideoData
    }

    /**
     * Reads the format of the first video track and releases the extractor before returning. It
     * throws a RuntimeException when the file has no video track.
     */
    fun getInfoVideo(pathVideo: String): MediaFormat {
        extractor = MediaExtractor()
        extractor!!.setDataSource(pathVideo)
        val trackIndex = selectTrack(extractor!!)
        if (trackIndex < 0) {
            throw RuntimeException("No video track found in $pathVideo")
        }
        extractor?.selectTrack(trackIndex)

        return extractor!!.getTrackFormat(trackIndex).also {
            extractor?.release()
            extractor = null
        }
    }

    fun getDurationVideo(pathVideo: String): Long {
        val format = getInfoVideo(pathVideo)
        // getLong throws if the container does not carry a duration for the track.
        return format.getLong(MediaFormat.KEY_DURATION)
    }

    fun getFpsVideo(pathVideo: String): Int {
        return getInfoVideo(pathVideo).getInteger(MediaFormat.KEY_FRAME_RATE)
    }

    fun getWidthHeightVideo(pathVideo: String): android.util.Size {
        val infoVideo = getInfoVideo(pathVideo)
        val width: Int = infoVideo.getInteger(MediaFormat.KEY_WIDTH)
        val height: Int = infoVideo.getInteger(MediaFormat.KEY_HEIGHT)
        return android.util.Size(width, height)
    }

    /**
     * Returns the index of the first track whose MIME type starts with "video/", or -1 if there is
     * none. A track without a MIME entry makes the !! throw a NullPointerException.
     */
    private fun selectTrack(extractor: MediaExtractor): Int {
        val numTracks = extractor.trackCount
        for (i in 0 until numTracks) {
            val format = extractor.getTrackFormat(i)
            if (format.getString(MediaFormat.KEY_MIME)!!.startsWith("video/")) {
                return i
            }
        }
        return -1
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        // The player is created only when the surface exists, because it needs a Surface to render
        // into.
        mediaPlayer = MediaPlayer()
        mediaPlayer?.setDataSource(itemVideoData?.pathFileVideo)
        surface = Surface(surfaceTexture)
        mediaPlayer?.setSurface(surface)
        mediaPlayer?.prepareAsync()

        mediaPlayer?.setOnPreparedListener {
            // Marks the player as prepared; preload checks this flag.
            isVideoReadyPlay = true

            val currentMilliSecond = System.currentTimeMillis()

            preload(0) {
                Log.d(tagItemVideo, "preload done in ${System.currentTimeMillis() - currentMilliSecond} ms")
            }
        }

        Log.d(tagItemVideo, "onSurfaceTextureAvailable")
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        Log.d(tagItemVideo, "onSurfaceTextureSizeChanged")
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        mediaPlayer?.let {
            it.stop()
            it.release()
        }
        mediaPlayer = null
        surface?.release()
        surface = null


        Log.d(tagItemVideo, "onSurfaceTextureDestroyed")
        // Returning true tells TextureView that it may release the SurfaceTexture itself after
        // this call.
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
        Log.e(tagItemVideo, "onSurfaceTextureUpdated currentPosition = ${mediaPlayer?.currentPosition}")
        // getBitmap copies the view's current frame into a new Bitmap, or gives null if the view
        // is gone.
        val bitmap = textureView?.bitmap

        // Frames are numbered by arrival order through indexFrameCurrent, not by the player's
        // position.
        onBitmapChange(this.indexFrameCurrent, bitmap)

        Log.d(tagItemVideo, "onSurfaceTextureUpdated")
    }

    var onBitmapChange: (indexFrameParam: Int, bitmap: Bitmap?) -> Unit = { _, _ -> }

    /**
     * Number of frames captured per batch, before the player pauses.
     */
    var maxBitmapSave: Int = 90

    var hashMapBitmap = HashMap<Int, Bitmap?>()

    /**
     * Exclusive end index of the current batch.
     */
    var indexEndSaveBitmapInHashMap: Int = 0

    /**
     * Once a requested index is greater than this, getBitmapInHashMap starts the next batch.
     */
    var pointIsStartLoadMore: Int = 0

    /**
     * Index that the next captured frame will receive. The frame handlers increment it.
     */
    var indexFrameCurrent: Int = 0

    var isPreload: Boolean = false

    /**
     * Seeks to the given frame, then plays while the handler stores frames until a full batch is
     * held. With indexFrameParam 0, the end is 0 + 90 = 90 and the load-more point is 0 + 90/4 =
     * 22.
     */
    fun preload(indexFrameParam: Int = 0, onDone: () -> Unit) {
        // Returns early only while a preload is already running on a prepared player.
        if(isPreload && isVideoReadyPlay) {
            return
        }
        isPreload = true
        this.indexFrameCurrent = indexFrameParam

        this.indexEndSaveBitmapInHashMap = indexFrameParam + this.maxBitmapSave

        this.pointIsStartLoadMore = this.indexFrameCurrent + maxBitmapSave / 4

        onBitmapChange = {indexFrame, bitmap ->
            Log.e(tagItemVideo, "add indexFrame = ${indexFrame} indexFrameCurrent = ${indexFrameCurrent}")
            hashMapBitmap[indexFrame] = bitmap

            indexFrameCurrent++
            if(indexFrameCurrent >= indexEndSaveBitmapInHashMap) {
                // A full batch has been captured, so playback pauses and onDone runs once.
                mediaPlayer?.pause()
                this.isPreload = false
                onDone()
            }
        }

        // milliseconds per frame at 30 fps
        val milliSecond = (this.indexFrameCurrent * 33.333332f).toInt()
        Log.e(tagItemVideo, "startLoadMore preload = $milliSecond")
        mediaPlayer?.seekTo(milliSecond)
        mediaPlayer?.start()
    }

    /**
     * Returns the cached frame or null. For example, with the load-more point at 22, a request for
     * 23 triggers startLoadMore before the lookup.
     */
    fun getBitmapInHashMap(indexFrame: Int): Bitmap? {
        if(indexFrame > pointIsStartLoadMore) {
            startLoadMore(indexFrame)
        }
        if (hashMapBitmap.containsKey(indexFrame)) {
            return hashMapBitmap[indexFrame]
        } else {
            Log.e(tagItemVideo, "getBitmapInHashMap fail")
            return null
        }
    }

    /**
     * Blocks a second load-more until the current batch has finished.
     */
    private var isStartLoadMore : Boolean = false

    /**
     * Continues playback from where the last batch ended. After preload(0), this moves
     * indexFrameCurrent to 90, the end to 180 and the load-more point to 90 + 22 = 112.
     */
    private fun startLoadMore(indexFrameRequested: Int) {
        if(isStartLoadMore) {
            return
        }
        isStartLoadMore = true

        this.indexFrameCurrent = this.indexEndSaveBitmapInHashMap

        this.indexEndSaveBitmapInHashMap = this.indexFrameCurrent + this.maxBitmapSave

        this.pointIsStartLoadMore = this.indexFrameCurrent + maxBitmapSave / 4

        // Captured in a local, so the handler's stop point stays fixed even if the fields change
        // later.
        val indexEnd = this.indexEndSaveBitmapInHashMap

        onBitmapChange = {indexFrame, bitmap ->
            Log.e(tagItemVideo, "add indexFrame = ${indexFrame} indexFrameCurrent = ${indexFrameCurrent}")
            hashMapBitmap[indexFrame] = bitmap

            indexFrameCurrent++
            if(indexFrameCurrent >= indexEnd) {
                mediaPlayer?.pause()

                // release the frames that lie before the requested one
                var indexNeedRemove = indexFrameRequested - 1
                // Walks backwards through consecutive cached indices and stops at the first gap.
                while (hashMapBitmap.containsKey(indexNeedRemove)) {
                    val bitmapNeedRelease = hashMapBitmap[indexNeedRemove]
                    hashMapBitmap.remove(indexNeedRemove)
                    AppUtil.releaseBitmap(bitmapNeedRelease)
                    indexNeedRemove--
                }

                // Clearing this allows the next startLoadMore call to begin a new batch.
                this.isStartLoadMore = false
            }
        }

        val millisecond = (indexFrameCurrent * 33.333332f).toInt()

        Log.e(tagItemVideo, "startLoadMore milliSecond = $millisecond")

        // Resumes from the paused position, so frames continue in order after the last captured
        // one.
        mediaPlayer?.start()
    }
}
