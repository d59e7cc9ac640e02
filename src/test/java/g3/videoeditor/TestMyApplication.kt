package g3.videoeditor

import android.graphics.Bitmap

/**
 * Robolectric uses this in place of MyApplication. Its first bitmap loads Robolectric's native graphics
 * runtime on the main thread; loaded first from a background thread (a Glide decode) it can abort the JVM.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        super.onCreate()
    }
}
