/*
 * Runs the editor screen and ties together state shared across classes. onCreate resets the static
 * Video ratio and CustomViewMain's frame and preview flags. ManagerPhotos loads the pictures and
 * ControllerPhotos holds them, while popups edit the current item and then ask for a redraw. A
 * normal save switches to the export resolution, decodes the pictures again on a worker thread and
 * renders through CustomViewMain. It then records the project in Hawk under its key and in the
 * home list, and a later start with that key rebuilds the timeline from that record instead of
 * from paths.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.orhanobut.hawk.Hawk
import g3.moduleconnectlibwithads.InstanceConnectLibWithAds
import g3.version2.CustomTimelineVideo
import g3.version2.effects.ManagerEffects
import g3.version2.photos.ControllerPhotos
import g3.version2.photos.ImageChangePosition
import g3.version2.photos.ItemPhoto
import g3.version2.photos.ItemPhotoData
import g3.version2.photos.ManagerPhotos
import g3.version2.popup.PopupArchiveProject
import g3.version2.popup.PopupCanvas
import g3.version2.popup.PopupConfirmApplyForAll
import g3.version2.popup.PopupConfirmDelete
import g3.version2.popup.PopupMask
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.customView.CustomViewMain
import g3.videoeditor.myenum.TypeProjectVideo
import g3.videoeditor.myinterface.SaveVideoListener
import g3.videoeditor.util.AppUtil
import g3.videov2.direct.activity.DirectUiHomeActivity
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.appinterface.OnRenderListener
import g3.videov2.module.toolsvideo.dialog.DialogRender
import g3.videov2.module.uihome.entities.HomeProject
import g3.videov2.module.uihome.entities.SettingModel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What the editor keeps of a saved project, under the project's key. */
class ProjectEditorData(val listItemPhotoData: ArrayList<ItemPhotoData>, val ratio: String, val resolution: Int, val typeProject: String)

/**
 * The editor: preview above, timeline of photos/videos below. Photos come from the paths it was
 * started with, or from the saved project whose key it was given.
 */
class MainEditorActivity : AppCompatActivity() {
    companion object {
        /**
         * Extra keys written by startActivityMainEditor and read back in onCreate.
         */
        private const val KEY_LIST_PATH = "KEY_LIST_PATH_EDITOR"
        private const val KEY_PROJECT = "KEY_PROJECT_EDITOR"
        private const val KEY_TYPE_PROJECT = "KEY_TYPE_PROJECT_EDITOR"
        /** Hawk key of the ArrayList<HomeProject> home lists, newest first. */
        const val HAWK_LIST_PROJECT = "HAWK_LIST_PROJECT"
        /**
         * The two request codes tell onActivityResult which step of adding a video has returned.
         */
        private const val REQUEST_PICK_VIDEO_ADD = 201
        private const val REQUEST_FRAMES_ADD = 202

        /** Opens [listPath] in the editor; with a [keyProject] the saved project is opened instead. [typeProject] is a TypeProjectVideo name. */
        fun startActivityMainEditor(activity: Activity, listPath: ArrayList<String>, keyProject: String, typeProject: String) {
            activity.startActivity(Intent(activity, MainEditorActivity::class.java)
                .putStringArrayListExtra(KEY_LIST_PATH, listPath)
                .putExtra(KEY_PROJECT, keyProject)
                .putExtra(KEY_TYPE_PROJECT, typeProject))
        }
    }

    val tag = "MainEditorActivity"
    var customTimelineVideo: CustomTimelineVideo? = null
    var managerPhotos: ManagerPhotos? = null
    /**
     * Read through managerPhotos on each access, so it is null until ManagerPhotos is created in
     * onCreate.
     */
    val controllerPhotos: ControllerPhotos?
        get() = managerPhotos?.controllerPhotos
    var imageChangePosition: ImageChangePosition? = null
    var mPopupArchiveProject: PopupArchiveProject? = null
    var mDialogRender: DialogRender? = null
    var mTimerSaveSuccess: CountDownTimer? = null
    var mTimerArchive: CountDownTimer? = null
    var typeProject = TypeProjectVideo.NORMAL
    /**
     * videoPreview is the resolution used while editing. videoResolution is the one the pictures
     * are currently decoded for. resolutionWhenDoneOrCancel is where onClickSave keeps that value
     * so a failed save can return to it.
     */
    val videoPreview = 480
    var videoResolution = videoPreview
    var resolutionWhenDoneOrCancel = videoPreview
    /**
     * Empty for a new project; recordProject gives it a PROJECT_ key on the first save, so later
     * saves overwrite the same entry.
     */
    private var keyProject = ""
    /**
     * The resolution at the moment saveVideo started, stored in the project record.
     */
    private var resolutionSave = videoPreview
    /**
     * Set when a saved project was found; onLoadPhotoCompleted then keeps the saved ratio and does
     * not hide the loading cover.
     */
    private var isLoadProject = false
    private var popupCanvas: PopupCanvas? = null
    private var popupConfirmDelete: PopupConfirmDelete? = null
    private var popupMask: PopupMask? = null
    /**
     * Looked up on every access rather than kept in a field.
     */
    private val customViewMain: CustomViewMain
        get() = findViewById(R.id.customViewMain)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_editor)
        // Hawk must be built before the project lookup just below.
        Hawk.init(this).build()
        keyProject = intent.getStringExtra(KEY_PROJECT) ?: ""
        // An empty key or a key with no stored project yields null, and the editor falls back to
        // the paths in the intent.
        val projectEditorData: ProjectEditorData? = if (keyProject.isNotEmpty()) Hawk.get(keyProject, null) else null
        isLoadProject = projectEditorData != null
        // The saved project's type wins over the intent's; a name matching no TypeProjectVideo
        // gives NORMAL.
        val nameType = projectEditorData?.typeProject ?: intent.getStringExtra(KEY_TYPE_PROJECT)
        typeProject = TypeProjectVideo.values().firstOrNull { it.name == nameType } ?: TypeProjectVideo.NORMAL
        // Static editor state outlives earlier editor instances, so it is reset here. Loading may
        // not be hidden yet, preview stops, playback returns to frame 0, and the first photo's
        // ratio will be measured again.
        ManagerEffects.allowHideLoading = false
        CustomViewMain.preview = false
        CustomViewMain.indexFrame = 0
        Video.ratioDefault = null
        // Only the format is set here; widthHeightVideo is recomputed when setResolution calls
        // Video.changeResolution below, so that call must follow.
        Video.videoFormat = projectEditorData?.let { VideoFormat.valueOf(it.ratio) } ?: VideoFormat.RATIO_1_1

        customTimelineVideo = findViewById<CustomTimelineVideo>(R.id.customTimelineVideo).also { it.init(this) }
        // onLoadPhotoCompleted runs once ManagerPhotos reports the pictures loaded.
        managerPhotos = ManagerPhotos(this).also { it.onLoadPhotoCompleted = { onLoadPhotoCompleted() } }
        // The preview and the timeline share one controller, and each frame the preview moves to
        // scrolls the timeline.
        customViewMain.controllerPhotos = controllerPhotos
        customViewMain.onFrameChange = { customTimelineVideo?.scrollToFrame(it) }
        imageChangePosition = ImageChangePosition(this)
        val layoutPopup = findViewById<FrameLayout>(R.id.layoutPopup)
        popupCanvas = PopupCanvas(this, layoutPopup, R.string.editor_ratio, R.layout.popup_canvas)
        // The delete popup's confirm button is wired through its apply-for-all listener.
        popupConfirmDelete = PopupConfirmDelete(this, layoutPopup, R.string.editor_delete, R.layout.popup_confirm_delete).also {
            it.idMessage = R.string.editor_confirm_delete
            it.onApplyForAllListener = { deleteItemPhotoCurrent() }
        }
        popupMask = PopupMask(this, layoutPopup, R.string.editor_mask, R.layout.popup_mask)
        initButtons()
        InstanceConnectLibWithAds.loadAdsNative(findViewById(R.id.layoutAds), InstanceConnectLibWithAds.nativeSmall)

        // The cover is shown once here, so both setResolution calls pass false and do not show it
        // again.
        showLoading()
        if (projectEditorData != null) {
            setResolution(projectEditorData.resolution, {
                // For a saved project the recorded ItemPhotoData rebuild the timeline. Hiding is
                // posted to the loading view, so it runs later on the UI thread.
                controllerPhotos?.initDataFromProject(projectEditorData.listItemPhotoData) {
                    findViewById<View>(R.id.layoutLoading).post { hideLoading() }
                }
            }, false)
        } else {
            // For new paths, loading starts only after setResolution has set the frame size; a
            // missing extra gives an empty list.
            setResolution(videoPreview, { managerPhotos?.init(intent.getStringArrayListExtra(KEY_LIST_PATH) ?: arrayListOf()) }, false)
        }
    }

    private fun initButtons() {
        findViewById<View>(R.id.btnBackEditor).setOnClickListener {
            // The interstitial action is invoked before the activity finishes.
            ShowInterstitialAction()
            finish()
        }
        findViewById<View>(R.id.btnSaveEditor).setOnClickListener { onClickSave() }
        // Play reuses whatever click handling viewTouch has.
        findViewById<View>(R.id.btnPlayEditor).setOnClickListener { findViewById<View>(R.id.viewTouch).performClick() }
        findViewById<View>(R.id.btnRatioEditor).setOnClickListener { popupCanvas?.show() }
        findViewById<View>(R.id.btnMaskEditor).setOnClickListener {
            if (checkItemPhotoCurrent()) popupMask?.show()
        }
        findViewById<View>(R.id.btnDeleteEditor).setOnClickListener {
            if (checkItemPhotoCurrent()) popupConfirmDelete?.show()
        }
        findViewById<View>(R.id.btnApplyAllEditor).setOnClickListener {
            // The item is read before the check, so the confirm callback uses this item's duration
            // even if the selection changes meanwhile.
            val itemPhoto = controllerPhotos?.itemPhotoCurrent
            if (checkItemPhotoCurrent()) PopupConfirmApplyForAll(this) {
                controllerPhotos?.applyDurationForAll(itemPhoto!!.itemPhotoData.durationPhoto)
                // Durations change the timeline's total width, so widths are recomputed before the
                // redraw.
                managerPhotos?.autoChangeWidth()
                refreshDraw()
            }.show()
        }
        findViewById<View>(R.id.btnAddEditor).setOnClickListener {
            // Picks a video through the system picker; the result comes back as
            // REQUEST_PICK_VIDEO_ADD.
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*").addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK_VIDEO_ADD)
        }
        findViewById<View>(R.id.btnDuplicateEditor).setOnClickListener {
            if (checkItemPhotoCurrent()) controllerPhotos?.duplicateItemPhoto(controllerPhotos!!.itemPhotoCurrent!!)
        }
    }

    /** Add: the picked video goes to the video-to-frames tool, whose frames come back into the timeline after the selected item. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or tool, or a result without data, is ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_PICK_VIDEO_ADD) {
            // A result with no Uri stops here.
            val pathVideo = DirectUiHomeActivity.pathOf(this, data.data ?: return)
            // The same path goes under two extras to the frames tool; its result comes back as
            // REQUEST_FRAMES_ADD.
            startActivityForResult(Intent(this, DirectVideoToGifActivity::class.java)
                .putExtra(BasePlayVideoActivity.INTENT_PATH_VIDEO, pathVideo)
                .putExtra("INTENT_VIDEO_PATH_ADD_EDIT", pathVideo), REQUEST_FRAMES_ADD)
        } else if (requestCode == REQUEST_FRAMES_ADD) {
            val controller = controllerPhotos ?: return
            // The tool returns the chosen frame paths under KEY_SELECT_TO_VIDEO.
            val listPath = data.getStringArrayListExtra("KEY_SELECT_TO_VIDEO") ?: return
            // Inserts after the selected item, else at the end. With 5 items and the third
            // selected (index 2) the frames go in at 3; with none selected they go in at 5. An
            // item not found in the list gives -1 + 1, which is the start.
            val index = controller.itemPhotoCurrent?.let { controller.listItemPhoto.indexOf(it) + 1 } ?: controller.listItemPhoto.size
            showLoading()
            // Loading is hidden once addMore reports it is done, subject to hideLoading's own
            // check.
            controller.addMore(listPath, index) { hideLoading() }
        }
    }

    private fun checkItemPhotoCurrent(): Boolean {
        // Guards the buttons that act on the selected item, showing a toast and returning false
        // when nothing is selected.
        if (controllerPhotos?.itemPhotoCurrent != null) return true
        Toast.makeText(this, R.string.editor_select_photo, Toast.LENGTH_SHORT).show()
        return false
    }

    private fun onLoadPhotoCompleted() {
        val first = controllerPhotos?.listItemPhoto?.firstOrNull()
        // ratioDefault is measured once per editor (onCreate clears it), from the first item, and
        // only when that item's width is known. A 1920x1080 picture gives RATIO_16_9.
        if (Video.ratioDefault == null && first != null && first.widthSource > 0) {
            Video.ratioDefault = VideoFormat.nearest(first.widthSource, first.heightSource)
            // A new project switches to that ratio; a saved project keeps the ratio loaded in
            // onCreate.
            if (!isLoadProject) Video.changeRatio(this, Video.ratioDefault!!)
        }
        managerPhotos?.autoChangeWidth()
        // The preview is resized to whichever ratio is now in effect.
        updateFollowRatio { }
        if (!isLoadProject) {
            // Only a new project allows hiding the cover at this point.
            ManagerEffects.allowHideLoading = true
            hideLoading()
        }
    }

    /** The timeline starts and ends half a view wide, so its first and last frames reach the centre line. */
    fun onTimelineSizeChange() {
        val layoutContainerListPhoto = findViewById<View>(R.id.layoutContainerListPhoto)
        // Posted so the margins are set after layout.
        layoutContainerListPhoto.post {
            // translateXStart is used as the half-width margin on both sides.
            val half = ManagerPhotos.translateXStart.toInt()
            layoutContainerListPhoto.layoutParams = (layoutContainerListPhoto.layoutParams as ViewGroup.MarginLayoutParams).apply {
                leftMargin = half
                rightMargin = half
            }
            // After the margins change, the time ruler is moved back to its start point.
            customTimelineVideo?.managerTitleTime?.translateToPointStart()
        }
    }

    fun showLoading() {
        findViewById<View>(R.id.layoutLoading).visibility = View.VISIBLE
    }

    /** Hides the loading cover, unless a project is still loading. */
    fun hideLoading() {
        // While allowHideLoading is false the call does nothing, so early hide requests cannot
        // uncover a timeline still being built.
        if (ManagerEffects.allowHideLoading) findViewById<View>(R.id.layoutLoading).visibility = View.GONE
    }

    fun pausePreview() {
        // Clearing the flag makes CustomViewMain's tick loop stop at its next tick.
        CustomViewMain.preview = false
    }

    fun refreshDraw() {
        customViewMain.invalidate()
    }

    /** Frames are drawn at [resolution] (their short side) from now on; the pictures are decoded again to fit, then [onDone]. */
    fun setResolution(resolution: Int, onDone: () -> Unit, isShowLoading: Boolean = true) {
        // runOnUiThread lets callers on other threads use this; on the UI thread it runs at once.
        runOnUiThread { if (isShowLoading) showLoading() }
        videoResolution = resolution
        // The frame size follows the new resolution before any picture is decoded.
        Video.changeResolution(resolution)
        // A snapshot of the list, so the worker thread does not walk the controller's list while
        // the UI changes it.
        val listItemPhoto = ArrayList(controllerPhotos?.listItemPhoto ?: arrayListOf<ItemPhoto>())
        Thread {
            // Decoding runs off the UI thread; the redraw and onDone wait until every item has
            // loaded.
            listItemPhoto.forEach { it.loadBitmap() }
            runOnUiThread {
                if (isShowLoading) hideLoading()
                refreshDraw()
                onDone()
            }
        }.start()
    }

    /** The preview takes the largest size of the video's ratio that fits its place. */
    fun updateFollowRatio(onDone: () -> Unit) {
        val layoutCenter = findViewById<FrameLayout>(R.id.layoutCenter)
        layoutCenter.post {
            // Example: 16:9 at 480 is 852x480, and in a 1080x1200 area the scale is min(1.27,
            // 2.5), giving a 1080x608 preview.
            val size = Video.widthHeightVideo
            val scale = minOf(layoutCenter.width / size.width.toFloat(), layoutCenter.height / size.height.toFloat())
            customViewMain.layoutParams = FrameLayout.LayoutParams((size.width * scale).toInt(), (size.height * scale).toInt(), Gravity.CENTER)
            // A video item's view stays under the preview at its size, still rendering the frames that are read from it.
            layoutCenter.children.filterIsInstance<TextureView>().forEach { it.layoutParams = FrameLayout.LayoutParams(customViewMain.layoutParams as FrameLayout.LayoutParams) }
            // Transitions are rebuilt for the new ratio before the redraw.
            controllerPhotos?.iniTransitionWhenRatioVideoChange()
            refreshDraw()
            onDone()
        }
    }

    fun updateWidthWhenWidthOneFrameChange() {
        // Each item's width is recomputed, then the layout and its border follow.
        controllerPhotos?.listItemPhoto?.forEach { it.updateWidth() }
        managerPhotos?.refreshLayoutPhoto()
        ManagerPhotos.onUpdateWHLayoutBorder()
    }

    /** Width of the whole timeline of photos. */
    fun calculatorWidth(): Int = (controllerPhotos?.getTotalFrame() ?: 0) * (CustomTimelineVideo.defineWidthItemPhoto / 30)

    fun changePositionItemPhoto(listItemPhoto: ArrayList<ItemPhoto>) {
        val controller = controllerPhotos ?: return
        // The controller's list is refilled rather than replaced, so anything holding that list
        // sees the new order. Frame indices are then recomputed from that order.
        controller.listItemPhoto.clear()
        controller.listItemPhoto.addAll(listItemPhoto)
        controller.reCalculateIndexFrame()
        managerPhotos?.reUpdateView(controller.listItemPhoto)
        ManagerPhotos.onUpdateWHLayoutBorder()
    }

    private fun deleteItemPhotoCurrent() {
        val controller = controllerPhotos ?: return
        val itemPhoto = controller.itemPhotoCurrent ?: return
        // The item editor is closed before its item is removed.
        ManagerPhotos.onHideEditorListener()
        controller.deleteItemPhoto(itemPhoto)
        managerPhotos?.reUpdateView(controller.listItemPhoto)
        managerPhotos?.autoChangeWidth()
        // The playhead is clamped to the new last frame. With 90 frames left and the playhead at
        // 120 it moves to 89; with no frames left it becomes 0.
        CustomViewMain.indexFrame = CustomViewMain.indexFrame.coerceAtMost(maxOf(0, controller.getTotalFrame() - 1))
        refreshDraw()
    }

    /** The export resolution chosen in the settings ("720p" gives 720). */
    private fun getResolutionSetting(): Int =
        Regex("(\\d+)").find(Hawk.get("HAWK_SETTING", SettingModel(this)).mQualityText ?: "")?.value?.toInt() ?: 720

    private fun onClickSave() {
        // An empty timeline is not saved.
        if ((controllerPhotos?.getTotalFrame() ?: 0) == 0) return
        pausePreview()
        // The current resolution is kept so that it can be restored after a cancelled or failed
        // save.
        resolutionWhenDoneOrCancel = videoResolution
        if (typeProject == TypeProjectVideo.TEMPLATE) {
            // Templates export through their own action. Other projects first decode at the
            // settings' resolution, and the save action runs as setResolution's onDone.
            ExportTemplateResolutionAction(this)()
        } else {
            setResolution(getResolutionSetting(), SaveVideoResolutionAction(this))
        }
    }

    fun saveVideo() {
        pausePreview()
        // Stored with the project by recordProject.
        resolutionSave = videoResolution
        // One render dialog is created and then reused by later saves.
        val dialogRender = mDialogRender ?: DialogRender(this).also { mDialogRender = it }
        dialogRender.setListenerLoadAds(SaveVideoAdsListener())
        dialogRender.setListener(object : OnRenderListener {
            override fun onBack() {
                // Back on the dialog only raises the cancel flag; CustomViewMain notices it at its
                // next frame and reports the cancel.
                customViewMain.setCancelSaveVideo(true)
            }
        })
        dialogRender.showDialog()
        File(ConfigCameraG.fullPathFolderGalleryApp).mkdirs()
        // Millisecond time stamps keep output names apart between saves.
        val pathOut = ConfigCameraG.fullPathFolderGalleryApp + "/Video_" + System.currentTimeMillis() + ".mp4"
        val saveVideoDoneListener = SaveVideoDoneListener(this)
        // Every callback goes to SaveVideoDoneListener except onFail. onFail also closes the
        // dialog, shows an error and returns to the resolution kept in onClickSave.
        customViewMain.saveVideo(pathOut, object : SaveVideoListener by saveVideoDoneListener {
            override fun onFail() {
                saveVideoDoneListener.onFail()
                dismissDialogRender()
                Toast.makeText(this@MainEditorActivity, R.string.editor_save_fail, Toast.LENGTH_LONG).show()
                setResolution(resolutionWhenDoneOrCancel, {})
            }
        })
    }

    fun dismissDialogRender() {
        mDialogRender?.dismiss()
    }

    /** The saved video is scanned, the project recorded for home, and the archive popup shown. */
    fun saveVideoDone(path: String) {
        // The media scanner is told about the file so the video shows in the gallery.
        MediaScannerConnection.scanFile(this, arrayOf(path), null, null)
        recordProject(path)
        mPopupArchiveProject = PopupArchiveProject(this, path).also { it.show() }
        SaveSuccessTimerAction(this)()
    }

    private fun recordProject(path: String) {
        val controller = controllerPhotos ?: return
        // The first save of a new project creates its key; later saves reuse it and overwrite the
        // stored data.
        if (keyProject.isEmpty()) keyProject = "PROJECT_" + System.currentTimeMillis()
        // Only item data, ratio name, save resolution and type name are stored, in the shape
        // onCreate reads back.
        Hawk.put(keyProject, ProjectEditorData(ArrayList(controller.listItemPhoto.map { it.itemPhotoData }),
            Video.videoFormat.name, resolutionSave, typeProject.name))
        val listProject: ArrayList<HomeProject> = Hawk.get(HAWK_LIST_PROJECT, ArrayList())
        // Any older entry with the same key is dropped, so the project appears once, at the top.
        listProject.removeAll { it.key == keyProject }
        // Duration in ms at 30 frames a second: 90 frames give 3000.
        val duration = AppUtil.formatSeconds(controller.getTotalFrame() * 1000L / 30)
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(Date())
        listProject.add(0, HomeProject(keyProject, path, File(path).nameWithoutExtension, duration, date))
        Hawk.put(HAWK_LIST_PROJECT, listProject)
    }

    override fun onDestroy() {
        // Playback, timers and dialogs stop before the items release their resources.
        CustomViewMain.preview = false
        mTimerSaveSuccess?.cancel()
        mTimerArchive?.cancel()
        mDialogRender?.dismiss()
        mPopupArchiveProject?.dismiss()
        controllerPhotos?.listItemPhoto?.forEach { it.release() }
        super.onDestroy()
    }
}
