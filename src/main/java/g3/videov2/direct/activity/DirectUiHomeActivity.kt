/*
 * Runs the app's home screen by subclassing the module's UiHomeActivity and implementing its
 * OnHomeListener, so the base class drives the layout and calls back here for the buttons. Buttons
 * either open screens directly or start a picker. Picks come back through onActivityResult, where
 * the request code selects the tool and pathOf turns the returned URI into a file path. Saved
 * projects are a list of HomeProject records in Hawk under MainEditorActivity.HAWK_LIST_PROJECT,
 * read again on every resume and rewritten on removal. GIF tools first go through a permission
 * helper kept in a field, and this activity forwards the permission result to it.
 */
package g3.videov2.direct.activity

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity
import g3.gifphoto.view.activity.G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity
import g3.gifphoto.view.activity.video.G3GifModuleListPhotovideogifGifVideoActivity
import g3.gifphoto.view.apputils.G3GifModuleListPhotovideogifPermissionApp
import g3.module.pickimage.activity.PickImageActivity
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.InApp
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.activity.MainPickImageActivity
import g3.videov2.direct.activity.tool.DirectReverseVideoActivity
import g3.videov2.direct.activity.tool.DirectRotateVideoActivity
import g3.videov2.direct.activity.tool.DirectSnapVideoActivity
import g3.videov2.direct.activity.tool.DirectTrimmerActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.activity.UiHomeActivity
import g3.videov2.module.uihome.appinterface.OnGalleryInterface
import g3.videov2.module.uihome.appinterface.OnHomeListener
import g3.videov2.module.uihome.dialog.QualityEffectDiaLog
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.SettingModel
import java.io.File

/** The app's home: the module's UiHomeActivity wired to the app's own screens, folders and settings. */
class DirectUiHomeActivity : UiHomeActivity(), OnHomeListener {
    /**
     * Kept in a field so onRequestPermissionsResult can forward the grant result to the helper
     * that asked; each withGifPermission call replaces it.
     */
    private var mGifPermission: G3GifModuleListPhotovideogifPermissionApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // These three steps run before super.onCreate, so the base class finds the listener,
        // gallery hook, folders and URLs already assigned during its own setup.
        mOnHomeListener = this
        // An empty object compiles only because every member of OnGalleryInterface has a default
        // body, so this keeps all of those defaults.
        mOnGalleryInterface = object : OnGalleryInterface {}
        setStringUrlAndPath()
        super.onCreate(savedInstanceState)
        // A path handed over by the screen recorder opens the editor with that single file. The
        // intent is kept across recreation, so a rotated or recreated activity opens the editor
        // again.
        intent.getStringExtra("SCREEN_RECORDING_CONST_KEY_PATH")?.let {
            MainEditorActivity.startActivityMainEditor(this, arrayListOf(it), "", "")
        }
    }

    override fun onResume() {
        super.onResume()
        // Read again on each resume, so projects saved or deleted in other screens show when the
        // user comes back.
        setListKeyProject(readProjects())
    }

    override fun setStringUrlAndPath() {
        // The folders are created before their paths are copied into the base class fields.
        ConfigCameraG.createFolders()
        mPathGalleryVideo = ConfigCameraG.fullPathFolderGalleryApp
        mPathGalleryPhoto = ConfigCameraG.fullPathFolderGalleryAppPhoto
        mPathGalleryMusic = ConfigCameraG.fullPathFolderGalleryAppMusic
        // Taken from the companion's mutable URLs, so a change there must happen before this
        // activity is created.
        BASE_URL_TOP_APP = urlTopAppBase
        URL_TOP_APP_ONLINE = urlTopAppPath
    }

    /** Removes the project's record (and its saved data); the project lists then refresh. */
    override fun removeProject(key: String, isOpen: Boolean) {
        // Every record with this key is dropped, duplicates included. Hawk.delete then removes the
        // project's own data stored under the key itself.
        Hawk.put(MainEditorActivity.HAWK_LIST_PROJECT, readProjects().filter { it.key != key })
        Hawk.delete(key)
        // The refresh is posted to the main looper's queue, so it runs after this call and its
        // caller have returned, whatever thread called it.
        Handler(Looper.getMainLooper()).post { setListKeyProject(readProjects()) }
    }

    override fun callAdsInTemplate() {
        loadAdsStoryTmp(findViewById(R.id.llViewAdsShowTmp))
    }

    override fun callAdsInGallery() {
        InstanceConnectLibWithAds.loadAdsNative(mGalleryLayoutAds, InstanceConnectLibWithAds.nativeSmall)
        InstanceConnectLibWithAds.loadAdsNative(mUiHomeLayoutAds, InstanceConnectLibWithAds.nativeSmall)
        InstanceConnectLibWithAds.loadAdsNative(mUiHomeLayoutAds2, InstanceConnectLibWithAds.nativeSmall)
        loadAdsUi(mUiHomeLayoutAds, mUiHomeLayoutAds2)
    }

    /**
     * Hawk's default gives an empty list when nothing is stored, and the copy hands
     * setListKeyProject a mutable ArrayList.
     */
    private fun readProjects(): ArrayList<HomeProject> = ArrayList(Hawk.get(MainEditorActivity.HAWK_LIST_PROJECT, listOf<HomeProject>()))

    override fun onBackPressed() {
        when {
            // Back is handled in priority order: leave delete-selection mode first, then return
            // from the gallery tab to the home tab, and only then let backHome run the real back
            // action.
            checkShowLayoutDeleteWhenBack() -> backSelect()
            mTabSelect == "TAB_GALLERY" -> selectTabHome()
            else -> backHome { super.onBackPressed() }
        }
    }

    // Home buttons

    override fun onClickItemProject(homeProject: HomeProject) {
        // An empty path list plus the saved key tells the editor to open an existing project,
        // unlike the new-pick calls that pass paths and an empty key.
        MainEditorActivity.startActivityMainEditor(this, arrayListOf(), homeProject.key, "")
    }

    override fun onClickBtnSetting() {
        QualityEffectDiaLog().apply {
            setCallbackQualityEffect(object : QualityEffectDiaLog.QualityEffectListener {
                override fun onQualityEffect(title: String, value: Int) {
                    // Read, change one field, write back: other settings survive, and a fresh
                    // SettingModel is used when none has been stored yet.
                    val setting = Hawk.get("HAWK_SETTING", SettingModel(this@DirectUiHomeActivity))
                    setting.mQualityText = title
                    Hawk.put("HAWK_SETTING", setting)
                }
            })
        }.show(supportFragmentManager, "QualityEffectDiaLog")
    }

    override fun onClickViewAllProject() {}

    override fun onClickBtnVip() = buyVip()

    override fun onClickVipTmp() = buyVip()

    private fun buyVip() {
        // After a purchase the VIP icon and the parent container of the buy layout are hidden.
        InApp().buyVip(this) {
            findViewById<View>(R.id.uiHomeImgVip).visibility = View.GONE
            (findViewById<View>(R.id.uiHomeLayoutBuyVip).parent as View).visibility = View.GONE
        }
    }

    override fun onClickCreateNow() = pickPhotos()

    /**
     * The GIF tools hand their action to the permission helper rather than running it here.
     */
    override fun onPhotoToGif() = withGifPermission { pickPhotos() }

    private fun pickPhotos() = startActivityForResult(Intent(this, MainPickImageActivity::class.java), REQUEST_PICK_PHOTOS)

    /**
     * Each picker uses its own request code, and that code alone decides which tool opens in
     * onActivityResult.
     */
    override fun onClickBtnTrimmer() = pickFile("video/*", REQUEST_TRIMMER)
    override fun onClickBtnReverseVideo() = pickFile("video/*", REQUEST_REVERSE)
    override fun onClickBtnRotateVideo() = pickFile("video/*", REQUEST_ROTATE)
    override fun onClickBtnSnapVideo() = pickFile("video/*", REQUEST_SNAP)
    override fun onClickBtnVideoToGif() = pickFile("video/*", REQUEST_VIDEO_TO_GIF_FRAMES)
    override fun onGifToVideo() = withGifPermission { pickFile("image/gif", REQUEST_GIF_TO_VIDEO) }
    override fun onVideoToGif() = withGifPermission { pickFile("video/*", REQUEST_VIDEO_TO_GIF) }
    /**
     * Two steps: the picked video opens the video-to-GIF screen for a result, and the image list
     * it returns opens the editor under REQUEST_PHOTOS_FROM_VIDEO.
     */
    override fun onGifToPhoto() = withGifPermission { pickFile("video/*", REQUEST_VIDEO_TO_PHOTOS) }

    override fun onRecorderGif() = startActivity(Intent(this, ScreenRecorderActivity::class.java))

    override fun onClickBtnRateUs() =
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))

    /**
     * hideIntro runs from the interstitial's callback, so the intro stays until the ad flow
     * reports back.
     */
    override fun onCheckInterstitialAds() = InstanceConnectLibWithAds.showInterstitial { hideIntro() }

    // Tools that have no screen in this app.
    override fun onClickBtnJoiner() {}
    override fun onClickBtnVideoMp3() {}
    override fun onClickBtnCropVideo() {}
    override fun onClickBtnFilterVideo() {}
    override fun onClickBtnAddAudio() {}
    override fun onClickBtnAdjustVideo() {}
    override fun onClickBtnFormatVideo() {}
    override fun onClickBtnFastAndSlow() {}
    override fun onClickBtnResizeVideo() {}
    override fun onClickBtnRemoveAudioVideo() {}
    override fun onEditGif() {}
    override fun onCameraGif() {}
    override fun onCompressGif() {}
    override fun onCropGif() {}

    private fun withGifPermission(action: () -> Unit) {
        // Each call builds a new helper and asks for the permission at once.
        mGifPermission = G3GifModuleListPhotovideogifPermissionApp(this, action).also { it.requestPermission(this) }
    }

    private fun pickFile(mimeType: String, requestCode: Int) =
        startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE), requestCode)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or empty results are dropped for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_PICK_PHOTOS, REQUEST_PHOTOS_FROM_VIDEO -> {
                // Both photo routes share this branch and differ only in the extra key that holds
                // the path list.
                val paths = data.getStringArrayListExtra(
                    if (requestCode == REQUEST_PICK_PHOTOS) PickImageActivity.KEY_LIST_PATH_PICK_IMAGE else "INTENT_EDIT_VIDEO_IMAGE_VALUE"
                )
                // A null or empty list opens nothing.
                if (!paths.isNullOrEmpty()) MainEditorActivity.startActivityMainEditor(this, paths, "", "")
            }
            // The tool branches go through openTool, which ignores a result without a URI.
            REQUEST_TRIMMER -> openTool(DirectTrimmerActivity::class.java, data.data)
            REQUEST_REVERSE -> openTool(DirectReverseVideoActivity::class.java, data.data)
            REQUEST_ROTATE -> openTool(DirectRotateVideoActivity::class.java, data.data)
            REQUEST_SNAP -> openTool(DirectSnapVideoActivity::class.java, data.data)
            REQUEST_VIDEO_TO_GIF_FRAMES -> openTool(DirectVideoToGifActivity::class.java, data.data)
            REQUEST_GIF_TO_VIDEO -> data.data?.let {
                startActivity(
                    Intent(this, G3GifModuleListPhotovideogifListPhotoGiftoVideoActivity::class.java)
                        .putExtra("PATH_GIF_TO_VIDEO", pathOf(this, it))
                )
            }
            REQUEST_VIDEO_TO_GIF -> data.data?.let {
                startActivity(videoToGifIntent(it))
            }
            REQUEST_VIDEO_TO_PHOTOS -> data.data?.let {
                startActivityForResult(videoToGifIntent(it).putExtra("CONSTANT_IMAGE_MANAGER", 108), REQUEST_PHOTOS_FROM_VIDEO)
            }
        }
    }

    private fun videoToGifIntent(uri: Uri) = Intent(this, G3GifModuleListPhotovideogifGifVideoActivity::class.java)
        .putExtra("INTENT_VIDEO_URI", pathOf(this, uri))

    private fun openTool(tool: Class<out Activity>, uri: Uri?) {
        uri ?: return
        startActivity(Intent(this, tool).putExtra(BasePlayVideoActivity.INTENT_PATH_VIDEO, pathOf(this, uri)))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permissions are copied into a new Array<String> because Kotlin will not pass an
        // Array<out String> where an Array<String> is expected.
        mGifPermission?.onRequestPermissionsResult(requestCode, Array(permissions.size) { permissions[it] }, grantResults, this)
    }

    companion object {
        /** A picked file's path: file URIs as they are, other content copied into the app's temp folder. */
        fun pathOf(context: Context, uri: Uri): String {
            // A file URI already names a real path, so nothing is copied.
            if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
            // The extension comes from the content's MIME type, for example "image/gif" gives
            // "gif". An unknown or missing type falls back to "mp4".
            val ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri)) ?: "mp4"
            // The millisecond timestamp gives each pick its own file in the temp folder; nothing
            // here deletes it later.
            val file = File(ConfigCameraG.fullPathFolderTemp, "picked_" + System.currentTimeMillis() + "." + ext)
            // use closes both streams even if the copy throws. The copy runs on the caller's
            // thread, which is the main thread when called from onActivityResult.
            context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file.absolutePath
        }

        /** Where the "more apps" list is served from; tests and the start command point these at the local file server. */
        var urlTopAppBase = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/"
        /**
         * Copied into URL_TOP_APP_ONLINE by setStringUrlAndPath, which runs inside onCreate, so a
         * change takes effect only for activities created afterwards.
         */
        var urlTopAppPath = "API%2FAllApp%2Flist_more_app_v2.json?alt=media&token=YOUR_TOKEN"

        /**
         * onActivityResult dispatches on these distinct codes, 101 to 110, and a new tool needs a
         * code not yet in this list.
         */
        private const val REQUEST_PICK_PHOTOS = 101
        private const val REQUEST_TRIMMER = 102
        private const val REQUEST_REVERSE = 103
        private const val REQUEST_ROTATE = 104
        private const val REQUEST_SNAP = 105
        private const val REQUEST_VIDEO_TO_GIF_FRAMES = 106
        private const val REQUEST_GIF_TO_VIDEO = 107
        private const val REQUEST_VIDEO_TO_GIF = 108
        private const val REQUEST_VIDEO_TO_PHOTOS = 109
        private const val REQUEST_PHOTOS_FROM_VIDEO = 110
    }
}
