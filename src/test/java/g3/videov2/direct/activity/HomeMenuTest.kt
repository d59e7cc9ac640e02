package g3.videov2.direct.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity
import g3.gifphoto.view.activity.G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity
import g3.libpermission.MyPermission
import g3.module.pickimage.activity.PickImageActivity
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.InApp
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

    @Before
    fun setUp() = HomeTestUtil.initHawk()

    @After
    fun tearDown() {
        PlayBilling.isPurchased = false
    }

    private fun introCache() = HawkUtils<Boolean>("folderCacheTutorial")

    @Test
    fun splashPreparesFoldersAndReloadsTopAppsOncePerDay() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertTrue(File(ConfigCameraG.fullPathFolderGalleryAppPhoto).isDirectory)
        assertEquals(0, Hawk.get<Int>("HAWK_TOP_APP_RELOAD"))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(1, Hawk.get<Int>("HAWK_TOP_APP_RELOAD"))
    }

    @Test
    fun billingDecidesVip() {
        var result = ""
        InApp().init(Activity(), {}, { result = "free" }, { result = "vip" })
        assertEquals("free", result)
        PlayBilling.isPurchased = true
        InApp().init(Activity(), {}, { result = "free" }, { result = "vip" })
        assertEquals("vip", result)
    }

    @Test
    fun screenRecordingOpensInEditor() {
        val intent = Intent(app, DirectUiHomeActivity::class.java).putExtra("SCREEN_RECORDING_CONST_KEY_PATH", "/sdcard/rec.mp4")
        val home = Robolectric.buildActivity(DirectUiHomeActivity::class.java, intent).setup().get()
        val next = shadowOf(home).nextStartedActivity
        assertEquals(MainEditorActivity::class.java.name, next.component!!.className)
        assertEquals(arrayListOf("/sdcard/rec.mp4"), next.getStringArrayListExtra("KEY_LIST_PATH_EDITOR"))
    }

    @Test
    fun firstRunShowsLoadingThenSixPagesThenAsksPermissions() {
        val home = launchHome()
        assertTrue(home.findViewById<View>(R.id.llViewLoading).isShown)
        idle(10_500)
        assertTrue(home.findViewById<View>(R.id.llViewSlide).isShown)
        val pager = home.findViewById<ViewPager2>(R.id.viewPagerIntro)
        val next = home.findViewById<View>(R.id.squareProgressBar)
        repeat(5) { idle(1_100); tap(next) }
        assertEquals(5, pager.currentItem)
        idle(1_100); tap(next)
        idle(1_000)
        assertFalse(home.isShowTutorial())
        assertEquals(1, introCache().listAllDataCache.size)
        assertEquals(2001, shadowOf(home).lastRequestedPermission.requestCode)
        File(ConfigCameraG.fullPathFolderGalleryApp).deleteRecursively()
        home.onRequestPermissionsResult(2001, PermissionConstants.listPermissionsCamera, IntArray(3) { PackageManager.PERMISSION_GRANTED })
        assertTrue(File(ConfigCameraG.fullPathFolderGalleryApp).isDirectory)
    }

    @Test
    fun secondRunAsksForRatingAndLaterCloses() {
        introCache().addCacheItem(true)
        val home = launchHome()
        idle(10_500)
        assertTrue(home.findViewById<View>(R.id.llViewRateSplash).isShown)
        assertFalse(home.findViewById<View>(R.id.llViewSlide).isShown)
        tap(home.findViewById(R.id.btnRateNow))
        assertEquals("market://details?id=g3.videoeditor", shadowOf(home).nextStartedActivity.dataString)
        tap(home.findViewById(R.id.btnLater))
        idle(1_000)
        assertFalse(home.isShowTutorial())
        assertEquals(2, introCache().listAllDataCache.size)
    }

    @Test
    fun laterRunsCloseAfterLoading() {
        introCache().addCacheItem(true)
        introCache().addCacheItem(true)
        val home = launchHome()
        assertTrue(home.findViewById<View>(R.id.llViewLoading).isShown)
        idle(11_000)
        assertFalse(home.isShowTutorial())
        assertEquals(3, introCache().listAllDataCache.size)
    }

    @Test
    fun permissionRationaleAndNeverAskAgainShowDialogs() {
        val home = launchHome()
        val perms = PermissionConstants.listPermissionsCamera
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perms[0], true)
        home.requestMultiplePermissionWithListener()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        assertEquals(perms.toList(), shadowOf(home).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(perms[0], false)
        home.requestMultiplePermissionWithListener()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle(100)
        val setting = shadowOf(home).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, setting.intent.action)
        assertEquals(3001, setting.requestCode)
    }

    @Test
    fun toolButtonsPickAFileThenOpenTheTool() {
        val home = launchHome()
        tap(home.findViewById(R.id.uiHomeLayoutVideoTrimmer))
        val pick = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("video/*", pick.intent.type)
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/sdcard/a.mp4"))))
        val tool = shadowOf(home).nextStartedActivity
        assertEquals(DirectTrimmerActivity::class.java.name, tool.component!!.className)
        assertEquals("/sdcard/a.mp4", tool.getStringExtra(BasePlayVideoActivity.INTENT_PATH_VIDEO))

        shadowOf(app).grantPermissions(MyPermission.WRITE_PHOTOS_PERMISSIONS, Manifest.permission.CAMERA)
        tap(home.findViewById(R.id.btnGifToVideo))
        val pickGif = shadowOf(home).nextStartedActivityForResult
        assertEquals("image/gif", pickGif.intent.type)
        shadowOf(home).receiveResult(pickGif.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("/sdcard/b.gif"))))
        val gif = shadowOf(home).nextStartedActivity
        assertEquals(G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity::class.java.name, gif.component!!.className)
        assertEquals("/sdcard/b.gif", gif.getStringExtra("PATH_GIF_TO_VIDEO"))

        tap(home.findViewById(R.id.uiHomeLayoutCreateNow))
        val pickPhotos = shadowOf(home).nextStartedActivityForResult
        assertEquals(MainPickImageActivity::class.java.name, pickPhotos.intent.component!!.className)
        shadowOf(home).receiveResult(pickPhotos.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(PickImageActivity.KEY_LIST_PATH_PICK_IMAGE, arrayListOf("/p/1.jpg", "/p/2.jpg")))
        assertEquals(arrayListOf("/p/1.jpg", "/p/2.jpg"), shadowOf(home).nextStartedActivity.getStringArrayListExtra("KEY_LIST_PATH_EDITOR"))

        tap(home.findViewById(R.id.btnGifRecorder))
        assertEquals(ScreenRecorderActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        shadowOf(home).clearNextStartedActivities()
        tap(home.findViewById(R.id.uiHomeLayoutVideoJoiner))
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun settingStoresQualityAndVipNeedsPayment() {
        val home = launchHome()
        tap(home.findViewById(R.id.uiHomeImgMenu))
        val sheet = home.supportFragmentManager.findFragmentByTag("QualityEffectDiaLog")!!.requireView()
        sheet.findViewById<RelativeLayout>(R.id.uiSettingLayout1080).performClick()
        tap(sheet.findViewById(R.id.uiSettingLanguageImgApplyQualityEffect))
        assertEquals("1080p", Hawk.get("HAWK_SETTING", SettingModel(home)).mQualityText)

        tap(home.findViewById(R.id.uiHomeImgVip))
        assertTrue(home.findViewById<View>(R.id.uiHomeImgVip).isShown)
        PlayBilling.isPurchased = true
        tap(home.findViewById(R.id.uiHomeLayoutBuyVip))
        assertFalse(home.findViewById<View>(R.id.uiHomeImgVip).isShown)
        assertFalse(home.findViewById<View>(R.id.uiHomeLayoutBuyVip).isShown)
    }

    @Test
    fun galleryTabDeleteBarBackAndMenuScroll() {
        val home = launchHome()
        val scroll = home.findViewById<View>(R.id.horizontalScrollView)
        scroll.scrollTo(scroll.width, 0)
        assertTrue(home.findViewById<EntryProgressBar>(R.id.entry_progress_bar).getProgress() > 0f)
        tap(home.findViewById(R.id.btnMyGalleryGif))
        assertTrue(home.findViewById<View>(R.id.uiHomeGalleryRootLayout).isShown)
        assertFalse(home.findViewById<View>(R.id.uiHomeMenuRootLayout).isShown)
        assertFalse(home.findViewById<View>(R.id.uiHomeLayoutTabBar).isShown)
        home.visibleLayoutDelete(2)
        idle(300)
        assertTrue(home.findViewById<View>(R.id.uiHomeBottomLayoutDelete).isShown)
        assertEquals("2", home.findViewById<TextView>(R.id.uiHomeBottomTvSizeSelected).text.toString())
        home.onBackPressed()
        idle(300)
        assertFalse(home.findViewById<View>(R.id.uiHomeBottomLayoutDelete).isShown)
        tap(home.findViewById(R.id.imgBackGallery))
        assertTrue(home.findViewById<View>(R.id.uiHomeMenuRootLayout).isShown)
        assertTrue(home.findViewById<View>(R.id.uiHomeLayoutTabBar).isShown)
        home.onBackPressed()
        assertTrue(home.isFinishing)

    }
}
