// Stand-in for pl.droidsonroids.gif.GifDrawable (android-gif-drawable, native): decodes the GIF file
// with javax.imageio into composed frames with their delays and animates them on the main looper.
package pl.droidsonroids.gif

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO
import javax.imageio.metadata.IIOMetadataNode

fun interface AnimationListener {
    fun onAnimationCompleted(loopNumber: Int)
}

class GifDrawable(path: String) : Drawable() {
    private val frames = ArrayList<IntArray>()
    private val delays = ArrayList<Int>()
    private var width = 0
    private var height = 0
    private var loop = 0
    private var shown: Bitmap? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<AnimationListener>()
    /**
     * Frame 0 is reached again after every pass, so playback never ends here, because the GIF's
     * own loop count is not read; the library's GifDrawable stops once that count of loops has
     * played.
     */
    private val advance = Runnable {
        val next = (currentFrameIndex + 1) % frames.size
        if (next == 0) listeners.forEach { it.onAnimationCompleted(loop++) }
        show(next)
        schedule()
    }

    /** Playback rate factor: each frame stays delay / speed ms. */
    var speed = 1f
    @Volatile
    var currentFrameIndex = 0
        private set
    @Volatile
    var isPlaying = false
        private set
    val duration: Long get() = delays.sumOf { it.toLong() }
    val numberOfFrames: Int get() = frames.size

    init {
        decode(File(path))
        start()
    }

    private fun decode(file: File) {
        val input = ImageIO.createImageInputStream(file) ?: throw IOException("cannot read $file")
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        try {
            reader.input = input
            val screen = (reader.streamMetadata?.getAsTree("javax_imageio_gif_stream_1.0") as IIOMetadataNode?)
                ?.getElementsByTagName("LogicalScreenDescriptor")?.item(0) as IIOMetadataNode?
            val count = reader.getNumImages(true)
            if (count < 1) throw IOException("no frames in $file")
            width = screen?.getAttribute("logicalScreenWidth")?.toIntOrNull() ?: reader.getWidth(0)
            height = screen?.getAttribute("logicalScreenHeight")?.toIntOrNull() ?: reader.getHeight(0)
            val canvas = IntArray(width * height)
            for (i in 0 until count) {
                val image = reader.read(i)
                val tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0") as IIOMetadataNode
                val desc = tree.getElementsByTagName("ImageDescriptor").item(0) as IIOMetadataNode
                val gce = tree.getElementsByTagName("GraphicControlExtension").item(0) as IIOMetadataNode?
                val left = desc.getAttribute("imageLeftPosition").toInt()
                val top = desc.getAttribute("imageTopPosition").toInt()
                val disposal = gce?.getAttribute("disposalMethod") ?: "none"
                val before = if (disposal == "restoreToPrevious") canvas.copyOf() else null
                val w = image.width
                val h = image.height
                val px = image.getRGB(0, 0, w, h, null, 0, w)
                for (y in 0 until h) for (x in 0 until w) {
                    val c = px[y * w + x]
                    if (c ushr 24 != 0 && left + x < width && top + y < height) canvas[(top + y) * width + left + x] = c
                }
                frames.add(canvas.copyOf())
                // Delays are in hundredths of a second; 0 or 1 play at the usual 100 ms.
                val cs = gce?.getAttribute("delayTime")?.toIntOrNull() ?: 0
                delays.add(if (cs <= 1) 100 else cs * 10)
                when (disposal) {
                    "restoreToBackgroundColor" -> for (y in top until minOf(top + h, height)) for (x in left until minOf(left + w, width)) canvas[y * width + x] = 0
                    "restoreToPrevious" -> before!!.copyInto(canvas)
                }
            }
        } finally {
            reader.dispose()
            input.close()
        }
    }

    private fun frameBitmap(index: Int): Bitmap =
        Bitmap.createBitmap(frames[index], width, height, Bitmap.Config.ARGB_8888)

    private fun show(index: Int) {
        currentFrameIndex = index
        handler.post {
            shown = null
            invalidateSelf()
        }
    }

    private fun schedule() {
        handler.removeCallbacks(advance)
        // A speed of zero or less is accepted and used here, unlike the library's setSpeed, which
        // throws IllegalArgumentException for a factor that is not above zero.
        if (isPlaying) handler.postDelayed(advance, (delays[currentFrameIndex] / speed).toLong())
    }

    fun start() {
        if (isPlaying) return
        isPlaying = true
        schedule()
    }

    fun pause() {
        isPlaying = false
        handler.removeCallbacks(advance)
    }

    /** Starts over from the first frame and plays. */
    fun reset() {
        pause()
        loop = 0
        show(0)
        start()
    }

    fun seekToFrame(frameIndex: Int) {
        show(frameIndex.coerceIn(0, frames.size - 1))
        schedule()
    }

    fun seekToFrameAndGet(frameIndex: Int): Bitmap {
        seekToFrame(frameIndex)
        return frameBitmap(currentFrameIndex)
    }

    fun addAnimationListener(listener: AnimationListener) {
        listeners.add(listener)
    }

    override fun draw(canvas: Canvas) {
        val bitmap = shown ?: frameBitmap(currentFrameIndex).also { shown = it }
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun getIntrinsicWidth() = width

    override fun getIntrinsicHeight() = height

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
