/*
 * Drives the splash screen and the home activity under Robolectric. Each test builds an activity,
 * taps views with HomeTestUtil's touch helper, and advances the main looper by fixed amounts so
 * timed UI steps can run. It then reads, through the activity's shadow, which screens were
 * started. The size of the "folderCacheTutorial" list grows by one on each finished launch and
 * picks the intro path: no entries gives loading then a six-page slide, one gives the rating
 * screen, and two or more give loading only. tearDown resets PlayBilling.isPurchased, which the
 * settings test sets to true, so later tests start unpurchased.
 */
package g3.videov2.direct.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity
import g3.gifphoto.view.activity.G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity
import g3.module.pickimage.activity.PickImageActivity
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videoeditor.activity.SplashActivity
import g3.videov2.direct.activity.HomeTestUtil.idle
import g3.videov2.direct.activity.HomeTestUtil.launchHome
import g3.videov2.direct.activity.HomeTestUtil.tap
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.module.permissionutils.utils.PermissionConstants
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.SettingModel
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.view.EntryProgressBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import playbilling.PlayBilling
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeMenuTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The number of cached entries is the number of runs that have completed the intro.
     */
    private val introCache get() = HawkUtils<Boolean>("folderCacheTutorial").listAllDataCache
    /**
     * Each test assigns this by launching the home, and view() needs it assigned first.
     */
    private lateinit var home: DirectUiHomeActivity

    @Before
    fun setUp() = HomeTestUtil.initHawk()

    @After
    fun tearDown() {
        PlayBilling.isPurchased = false
    }

    private fun view(id: Int): View = home.findViewById(id)

    /** Taps the button, answers the screen it asks (checked by check) with data; returns the screen opened next. */
    private fun tapAndAnswer(id: Int, data: Intent, check: (Intent) -> Unit): Intent {
        tap(view(id))
        // nextStartedActivityForResult takes the request the tap made, and check runs on its
        // intent before the answer is sent. Feeding RESULT_OK back lets the activity go on to the
        // screen that nextStartedActivity then returns.
        val asked = shadowOf(home).nextStartedActivityForResult.intent.also(check)
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, data)
        return shadowOf(home).nextStartedActivity
    }

    /**
     * The latest dialog must be an AlertDialog. Clicking its positive button and idling 100 ms
     * lets the work that follows run.
     */
    private fun answerDialogYes() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
    }

    @Test
    fun splashPreparesFoldersAndReloadsTopAppsOncePerDay() {
        // The first splash launch creates the gallery photo folder and stores the reload counter
        // as 0.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(File(ConfigCameraG.fullPathFolderGalleryAppPhoto).isDirectory)
        assertEquals(0, Hawk.get<Int>("HAWK_TOP_APP_RELOAD"))
        // A second launch in the same test raises HAWK_TOP_APP_RELOAD to 1.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(1, Hawk.get<Int>("HAWK_TOP_APP_RELOAD"))
    }

    @Test
    fun screenRecordingOpensInEditor() {
        // A recording path in the launch intent sends the home straight to the editor, with that
        // path as a one-item list.
        val intent = Intent(app, DirectUiHomeActivity::class.java).putExtra("SCREEN_RECORDING_CONST_KEY_PATH", "/sdcard/rec.mp4")
        home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, intent).setup().get()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf("/sdcard/rec.mp4"), next.getStringArrayListExtra("KEY_LIST_PATH_EDITOR"))
    }

    @Test
    fun firstRunShowsLoadingThenSixPagesThenAsksPermissions() {
        home = launchHome()
        assertTrue(view(R.id.llViewLoading).isShown)
        // On a first run, 10.5 s of looper time gets past the loading screen to the slide.
        idle(10_500)
        assertTrue(view(R.id.llViewSlide).isShown)
        // Each tap on the progress view, after a 1.1 s wait, moves the intro pager one page. Five
        // taps go from page 0 to page 5, the sixth and last.
        repeat(5) { idle(1_100); tap(view(R.id.squareProgressBar)) }
        assertEquals(5, home.findViewById<ViewPager2>(R.id.viewPagerIntro).currentItem)
        // A tap on the last page ends the tutorial, records one entry in introCache and requests
        // permissions with request code 2001.
        idle(1_100); tap(view(R.id.squareProgressBar))
        idle(1_000)
        assertFalse(home.isShowTutorial())
        assertEquals(1, introCache.size)
        assertEquals(2001, shadowOf(home).lastRequestedPermission.requestCode)
        // Deleting the gallery folder first shows that the grant callback is what recreates it.
        File(ConfigCameraG.fullPathFolderGalleryApp).deleteRecursively()
        home.onRequestPermissionsResult(2001, PermissionConstants.listPermissionsCamera, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        assertTrue(File(ConfigCameraG.fullPathFolderGalleryApp).isDirectory)
    }

    @Test
    fun secondRunAsksForRatingAndLaterCloses() {
        HawkUtils<Boolean>("folderCacheTutorial").addCacheItem(true)
        home = launchHome()
        idle(10_500)
        // On the second run the rating screen replaces the slide.
        assertTrue(view(R.id.llViewRateSplash).isShown && !view(R.id.llViewSlide).isShown)
        tap(view(R.id.btnRateNow))
        // Rate now opens the store page given in the assertion.
        assertEquals("market://details?id=g3.videoeditor", shadowOf(home).nextStartedActivity.dataString)
        // Later closes the tutorial and adds the second entry to introCache.
        tap(view(R.id.btnLater))
        idle(1_000)
        assertFalse(home.isShowTutorial())
        assertEquals(2, introCache.size)
    }

    @Test
    fun laterRunsCloseAfterLoading() {
        // Two recorded runs put the home on the third-run path.
        repeat(2) { HawkUtils<Boolean>("folderCacheTutorial").addCacheItem(true) }
        home = launchHome()
        assertTrue(view(R.id.llViewLoading).isShown && !view(R.id.llViewRateSplash).isShown)
        // Looper time past the loading screen closes the tutorial without the rating screen.
        idle(11_000)
        assertFalse(home.isShowTutorial())
        assertEquals(3, introCache.size)
    }

    @Test
    fun permissionRationaleAndNeverAskAgainShowDialogs() {
        home = launchHome()
        val perms = PermissionConstants.listPermissionsCamera
        // When a rationale is due for the first permission, a dialog comes first, and answering
        // yes requests the whole camera permission list.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perms[0], true)
        home.requestMultiplePermissionWithListener()
        answerDialogYes()
        assertEquals(perms.toList(), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        // Without a rationale, the dialog's yes opens the app details settings for a result with
        // request code 3001.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perms[0], false)
        home.requestMultiplePermissionWithListener()
        answerDialogYes()
        val setting = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setting.intent.action)
        assertEquals(3001, setting.requestCode)
    }

    @Test
    fun toolButtonsPickAFileThenOpenTheTool() {
        home = launchHome()
        // The trimmer asks for any video through ACTION_GET_CONTENT, and the path of the returned
        // file URI reaches the trimmer as INTENT_PATH_VIDEO.
        val tool = tapAndAnswer(R.id.uiHomeLayoutVideoTrimmer, Intent().setData(Uri.fromFile(File("/sdcard/a.mp4")))) {
            assertEquals(Intent.ACTION_GET_CONTENT to "video/*", it.action to it.type)
        }
        assertEquals(DirectTrimmerActivity::class.java.name, tool.component!!.className)
        assertEquals("/sdcard/a.mp4", tool.getStringExtra(BasePlayVideoActivity.INTENT_PATH_VIDEO))

        // GIF to video asks for permissions before opening a picker.
        tap(view(R.id.btnGifToVideo))
        val asked = shadowOf(home).lastRequestedPermission
        // A denied photo permission keeps the picker closed though the camera, last, is granted.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { if (it == 0) -1 else 0 })
        // After the shadow app grants them, a result array of zeros, which equals
        // PERMISSION_GRANTED, opens the picker.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        // Drains every pending for-result start and keeps the content pickers. single() then
        // proves the denied result opened none and the granted result opened exactly one.
        val pickers = generateSequence { shadowOf(home).nextStartedActivityForResult?.intent }.filter { it.action == Intent.ACTION_GET_CONTENT }.toList()
        val picker = pickers.single()
        assertEquals("image/gif", picker.type)
        // The chosen gif's path goes to the GIF activity under PATH_GIF_TO_VIDEO.
        shadowOf(home).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/sdcard/b.gif"))))
        val gif = shadowOf(home).nextStartedActivity
        assertEquals(G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity::class.java.name, gif.component!!.className)
        assertEquals("/sdcard/b.gif", gif.getStringExtra("PATH_GIF_TO_VIDEO"))

        val photos = arrayListOf("/p/1.jpg", "/p/2.jpg")
        // Create now opens the app's own image picker, and the list it returns goes to the editor
        // unchanged.
        val editor = tapAndAnswer(R.id.uiHomeLayoutCreateNow, Intent().putStringArrayListExtra(PickImageActivity.KEY_LIST_PATH_PICK_IMAGE, photos)) {
            assertEquals(MainPickImageActivity::class.java.name, it.component!!.className)
        }
        assertEquals(photos, editor.getStringArrayListExtra("KEY_LIST_PATH_EDITOR"))

        tap(view(R.id.btnGifRecorder))
        // The recorder opens directly, without a file picker.
        assertEquals(ScreenRecorderActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // Clearing the queue means the null check covers only the joiner tap, which starts
        // nothing.
        shadowOf(home).clearNextStartedActivities()
        tap(view(R.id.uiHomeLayoutVideoJoiner))
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun settingStoresQualityAndVipNeedsPayment() {
        home = launchHome()
        tap(view(R.id.uiHomeImgMenu))
        // The settings sheet is the fragment tagged "QualityEffectDiaLog". Picking 1080 and
        // applying stores "1080p" in HAWK_SETTING, and the SettingModel passed to get is used only
        // when nothing is stored.
        val sheet = home.supportFragmentManager.findFragmentByTag("QualityEffectDiaLog")!!.requireView()
        sheet.findViewById<View>(R.id.uiSettingLayout1080).performClick()
        tap(sheet.findViewById(R.id.uiSettingLanguageImgApplyQualityEffect))
        assertEquals("1080p", Hawk.get("HAWK_SETTING", SettingModel(home)).mQualityText)

        tap(view(R.id.uiHomeImgVip))
        // Without a purchase, tapping VIP leaves the VIP icon shown.
        assertTrue(view(R.id.uiHomeImgVip).isShown)
        PlayBilling.isPurchased = true
        tap(view(R.id.uiHomeLayoutBuyVip))
        // With the purchase flag set, tapping buy hides both the VIP icon and the buy layout.
        assertFalse(view(R.id.uiHomeImgVip).isShown || view(R.id.uiHomeLayoutBuyVip).isShown)
    }

    @Test
    fun galleryTabDeleteBarBackAndMenuScroll() {
        home = launchHome()
        // Scrolling the menu to its end moves the entry progress bar above zero.
        view(R.id.horizontalScrollView).let { it.scrollTo(it.width, 0) }
        assertTrue(home.findViewById<EntryProgressBar>(R.id.entry_progress_bar).getProgress() > 0f)
        tap(view(R.id.btnMyGalleryGif))
        assertTrue(view(R.id.uiHomeGalleryRootLayout).isShown)
        // The gallery tab hides both the menu and the tab bar.
        assertFalse(view(R.id.uiHomeMenuRootLayout).isShown || view(R.id.uiHomeLayoutTabBar).isShown)
        // visibleLayoutDelete(2) shows the delete bar with the count "2", and the 300 ms idle lets
        // it appear.
        home.visibleLayoutDelete(2)
        idle(300)
        assertTrue(view(R.id.uiHomeBottomLayoutDelete).isShown)
        assertEquals("2", home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString())
        // The first back closes only the delete bar, not the activity.
        home.onBackPressed()
        idle(300)
        assertFalse(view(R.id.uiHomeBottomLayoutDelete).isShown)
        tap(view(R.id.imgBackGallery))
        assertTrue(view(R.id.uiHomeMenuRootLayout).isShown && view(R.id.uiHomeLayoutTabBar).isShown)
        // With the menu shown and nothing open, back finishes the activity.
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun templateTabShowsItselfSelectedAndHomeTabReturns() {
        home = launchHome()
        // Lists which of the two selected markers are visible, so each assertion checks that
        // exactly the expected marker shows.
        fun selected() = listOf(R.id.uiHomeLayoutHomeBottomBarSelected, R.id.uiHomeLayoutTemplateSelected)
            .filter { view(it).visibility == View.VISIBLE }
        // The first switch comes from a click on the layout, the later ones from setTab directly.
        view(R.id.uiHomeLayoutTemplate).performClick()
        assertEquals("TAB_TEMPLATE" to listOf(R.id.uiHomeLayoutTemplateSelected), home.mTabSelect to selected())
        home.setTab("TAB_HOME")
        assertEquals("TAB_HOME" to listOf(R.id.uiHomeLayoutHomeBottomBarSelected), home.mTabSelect to selected())
        home.setTab("TAB_TEMPLATE")
        assertEquals("TAB_TEMPLATE" to listOf(R.id.uiHomeLayoutTemplateSelected), home.mTabSelect to selected())
    }
}
