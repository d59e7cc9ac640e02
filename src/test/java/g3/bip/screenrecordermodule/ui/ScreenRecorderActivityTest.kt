/*
 * Drives the screen recorder settings screen under Robolectric: it opens the activity, clicks its
 * rows and inspects the dialog each click leaves showing. The resolution and app choices are
 * checked in Hawk storage and in the row labels. Every test starts from an empty Hawk store, so
 * each one sees the default values. The tests also cover re-picking, cancel and background taps,
 * the launcher-app list and the start button's alert.
 */
package g3.bip.screenrecordermodule.ui

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.preferences.AppPickerPreference
import g3.bip.screenrecordermodule.preferences.BaseScreenRecordDialog
import g3.bip.screenrecordermodule.preferences.ResolutionDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ScreenRecorderActivityTest {
    /**
     * Read through a getter so that each use gets the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())
    private lateinit var activity: ScreenRecorderActivity

    @Before
    fun setUp() {
        Hawk.init(ApplicationProvider.getApplicationContext()).build()
        // Clears values saved by earlier tests, so the resolution row falls back to the screen
        // width and no app is preselected.
        Hawk.deleteAll()
    }

    private fun open() {
        activity = Robolectric.buildActivity(ScreenRecorderActivity::class.java).setup().get()
    }

    /**
     * Posted work runs after the click, so the looper is drained before the newest dialog is taken
     * as the one the click opened.
     */
    private fun click(id: Int): Dialog {
        activity.findViewById<View>(id).performClick()
        looper.idle()
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Drains the looper first so the RecyclerView has laid out its rows. Only attached children
     * are returned, so rows scrolled out of view are missing.
     */
    private fun rows(dialog: Dialog): List<View> {
        looper.idle()
        val list = dialog.findViewById<RecyclerView>(R.id.appsRecyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Picks the row by the text of its label and throws NoSuchElementException when no row
     * matches.
     */
    private fun row(dialog: Dialog, text: String) = rows(dialog).first { it.findViewById<TextView>(R.id.appName).text == text }

    private fun resolution() = activity.findViewById<TextView>(R.id.screenRecordTvResolution).text.toString()

    @Test
    fun resolutionChoiceIsStoredShownAndPreselected() {
        open()
        // With nothing stored, the screen shows the display width in pixels as the current
        // resolution.
        val nativeWidth = activity.resources.displayMetrics.widthPixels.toString()
        assertEquals(nativeWidth, resolution())

        val dialog = click(R.id.screenRecordRowResolution)
        // The display width comes first, followed by the fixed choices in falling order.
        assertEquals(listOf(nativeWidth, "1080", "720", "480", "360"), rows(dialog).map { it.findViewById<TextView>(R.id.appName).text })
        row(dialog, "720").performClick()
        dialog.findViewById<View>(R.id.btnCancelDialog).performClick()
        assertFalse(dialog.isShowing)
        // After the pick and the close, the choice is saved under the resolution key and shown on
        // the row.
        assertEquals("720", Hawk.get<String>(activity.getString(R.string.preference_resolution_key)))
        assertEquals("720", resolution())

        val again = click(R.id.screenRecordRowResolution)
        // On reopening, the stored value is marked by white label text and the pick icon.
        assertEquals(Color.WHITE, row(again, "720").findViewById<TextView>(R.id.appName).currentTextColor)
        assertEquals(R.drawable.ic_screen_record_pick, shadowOf(row(again, "720").findViewById<android.widget.ImageView>(R.id.appChecked).drawable).createdFromResId)
    }

    @Test
    fun rePickDoesNothing_cancelAndBackgroundKeepTheOldValue() {
        open()
        // Stored before the dialog is built, so 720 is the preselected row.
        Hawk.put(activity.getString(R.string.preference_resolution_key), "720")
        val events = ArrayList<String>()
        val dialog = ResolutionDialog(activity)
        dialog.setCallbackDialog(object : BaseScreenRecordDialog.IBaseDialogCallback {
            override fun onItemSelected(data: SettingScreenRecordModel) { events += "pick ${data.item}" }
            override fun onSaveData(data: SettingScreenRecordModel) { events += "save ${data.item}" }
        })
        dialog.show()
        // Tapping the row that is already selected raises neither callback.
        row(dialog, "720").performClick()
        assertEquals(emptyList<String>(), events)
        row(dialog, "480").performClick()
        dialog.findViewById<View>(R.id.compressTvCancel).performClick()
        // A new pick raises only onItemSelected; closing with compressTvCancel raises no
        // onSaveData.
        assertEquals(listOf("pick 480"), events)
        assertFalse(dialog.isShowing)

        val other = click(R.id.screenRecordRowResolution)
        row(other, "360").performClick()
        // Tapping the dialog's background closes it, and the pick of 360 is not saved: the stored
        // value stays 720.
        other.findViewById<View>(R.id.rootViewDialog).performClick()
        assertFalse(other.isShowing)
        assertEquals("720", Hawk.get<String>(activity.getString(R.string.preference_resolution_key)))
    }

    @Test
    fun appPickerListsLaunchableAppsSorted_storesThePick() {
        // Fake apps are installed in the shadow package manager: three get a MAIN/LAUNCHER
        // activity, and com.s gets none.
        val pm = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
        for ((pkg, label) in listOf("com.z" to "Zeta", "com.a" to "Alpha", "com.m" to "Mid", "com.s" to "Service only")) {
            pm.installPackage(PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
            })
            if (pkg == "com.s") continue
            val main = ComponentName(pkg, "$pkg.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        open()
        val dialog = click(R.id.screenRecordRowApp) as AppPickerPreference
        // The app list fills in asynchronously, so this polls up to 100 times, sleeping 20 ms and
        // draining the looper, until the adapter is set.
        repeat(100) { if (dialog.adapter == null) { Thread.sleep(20); looper.idle() } }

        // This app and the one without a launcher are left out.
        assertEquals(listOf("Alpha", "Mid", "Zeta"), rows(dialog).map { it.findViewById<TextView>(R.id.appName).text.toString() })
        row(dialog, "Mid").performClick()
        // Lets the pick's posted work finish before the dialog is closed.
        looper.idle()
        dialog.findViewById<View>(R.id.btnCancelDialog).performClick()
        // The package name is what gets stored, while the row shows the app's label.
        assertEquals("com.m", Hawk.get<String>(activity.getString(R.string.preference_app_chooser_key)))
        assertEquals("Mid", activity.findViewById<TextView>(R.id.screenRecordTvApp).text.toString())
    }

    @Test
    fun startShowsAlertThatRecordingIsNotAvailable() {
        open()
        // Start is expected to open an alert with the not-available message instead of recording.
        val alert = click(R.id.screenRecordBtnStart)
        assertEquals(activity.getString(R.string.screen_record_not_available), alert.findViewById<TextView>(R.id.tvMessageDialog).text.toString())
        alert.findViewById<View>(R.id.btnCancelDialog).performClick()
        assertFalse(alert.isShowing)
    }
}
