/*
 * Starts SplashActivity from a given intent and checks where it sends the user. It must finish
 * itself and start home, forwarding a screen-recording path extra only when one was given.
 */
package g3.videoeditor.activity

import android.content.Intent
import android.view.View
import g3.videov2.direct.activity.DirectUiHomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * Every launch must finish the splash, and the returned intent is the activity the splash
     * started.
     */
    private fun launch(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        assertTrue(splash.isFinishing)
        return shadowOf(splash).nextStartedActivity
    }

    @Test
    fun opensHomeWhoseToolMenuShows() {
        val next = launch(Intent())
        assertEquals(DirectUiHomeActivity::class.java.name, next.component!!.className)
        assertFalse(next.hasExtra("SCREEN_RECORDING_CONST_KEY_PATH"))
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, next).setup().get()
        val menu = home.findViewById<View>(g3.videov2.module.uihome.R.id.uiHomeMenuRootLayout)
        assertTrue(menu.isShown)
        // Both the tool menu and the video trimmer entry must be visible on home.
        assertTrue(home.findViewById<View>(g3.videov2.module.uihome.R.id.uiHomeLayoutVideoTrimmer).isShown)
    }

    @Test
    fun forwardsTheScreenRecordingPath() {
        val next = launch(Intent().putExtra("SCREEN_RECORDING_CONST_KEY_PATH", "/sdcard/rec.mp4"))
        assertEquals("/sdcard/rec.mp4", next.getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH"))
    }
}
