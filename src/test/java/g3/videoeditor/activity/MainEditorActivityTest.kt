/*
 * Checks the photo editor end to end under Robolectric. Each test writes real PNGs or registers
 * shadow media data, then opens MainEditorActivity through openEditor. It drives the editor with
 * clicks, taps and drags. It then asserts on the controller's items, on static state in Video,
 * ConfigCameraG and CustomViewMain, and on Hawk. The timeline numbers fit 30 frames a second: a
 * 3.0 s photo spans 90 frames. One test needs ffmpeg on the PATH to build a real clip.
 */
package g3.videoeditor.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.media.MediaFormat
import android.os.Environment
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import g3.module.pickimage.activity.PickImageActivity
import g3.version2.CustomTimelineVideo
import g3.version2.effects.ManagerEffects
import g3.version2.photos.ItemPhotoData
import g3.version2.photos.ItemVideo
import g3.version2.photos.ItemVideoData
import g3.videoeditor.ConfigCameraG
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.customView.CustomViewMain
import g3.videov2.direct.activity.tool.DirectVideoToGifActivity
import g3.videov2.module.uihome.entities.SettingModel
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Pick photos, then the editor's timeline, preview, durations, ratio, delete, video items and saved projects. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class MainEditorActivityTest {
    @Before
    fun setUp() {
        Hawk.init(ApplicationProvider.getApplicationContext()).build()
        // The handle test drives this static down to 200, so every test starts it again at 1000.
        ConfigCameraG.minDurationOfPhotoCurrent = 1000f
    }

    /**
     * Gives the file names of the timeline's photos in timeline order, which is how the reorder,
     * delete and add tests compare results.
     */
    private fun names(editor: MainEditorActivity) = editor.controllerPhotos!!.listItemPhoto.map { File(it.itemPhotoData.pathPhoto).name }

    @Test
    fun pickPhotosUpToTheLimitOfTheSettings() {
        // With a limit of two, clicking all three listed photos must leave the count at 2/2 and
        // return only two paths.
        Hawk.put("HAWK_SETTING", SettingModel(ApplicationProvider.getApplicationContext()).apply { mTotalImage = 2 })
        // The picker lists these from the public Pictures folder, hence three adapter items.
        threePhotos()
        val activity = Robolectric.buildActivity(MainPickImageActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.rcPickImage)
        assertEquals(3, list.adapter!!.itemCount)
        (0..2).forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        assertEquals("2/2", activity.findViewById<TextView>(R.id.txtCountPickImage).text.toString())
        activity.findViewById<View>(R.id.btnDonePickImage).performClick()
        assertEquals(2, shadowOf(activity).resultIntent.getStringArrayListExtra(PickImageActivity.KEY_LIST_PATH_PICK_IMAGE)!!.size)
    }

    @Test
    fun timelinePreviewsATappedPhotoAndALongPressReorders() {
        val editor = openEditor(threePhotos())
        val controller = editor.controllerPhotos!!
        // Three default photos of 3.0 s each start 90 frames apart.
        assertEquals(listOf(0, 90, 180), controller.listItemPhoto.map { it.itemPhotoData.startIndexFrame })
        // Every photo gets the same timeline width, whatever its pixel size.
        assertEquals(listOf(540, 540, 540), controller.listItemPhoto.map { it.widthLayout })
        // The default is 4:3, the same shape as the first photo, 640x480.
        assertEquals(VideoFormat.RATIO_4_3, Video.ratioDefault)
        // Selecting the middle photo shows its border and its duration and starts a preview.
        controller.listItemPhoto[1].layout!!.performClick()
        idle()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.layoutParentViewBorderItemPhoto).visibility)
        assertEquals("3.0s", editor.findViewById<TextView>(R.id.txtDurationOfItemPhoto).text.toString())
        assertTrue(CustomViewMain.preview)
        idle(4000)
        // The preview plays only the tapped photo, which spans frames 90 to 179, so after 4 s it
        // has stopped on 179.
        assertEquals(listOf(false, 179), listOf(CustomViewMain.preview, CustomViewMain.indexFrame))
        // The tap also marks both touch tutorials as seen.
        assertTrue(Hawk.get("TUTORIAL_TOUCH_TO_MOVE", false) && Hawk.get("TUTORIAL_TOUCH_TO_TRANSITION", false))

        // A long press opens the reorder panel.
        controller.listItemPhoto[0].layout!!.performLongClick()
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.llViewChangePositionImage).visibility)
        // Moving the first item to the last slot gives b, c, a. The moved photo then starts at
        // frame 180, after two 90-frame photos.
        editor.imageChangePosition!!.moveItem(0, 2)
        editor.findViewById<View>(R.id.btnDoneChangePosition).performClick()
        assertEquals(listOf("b.png", "c.png", "a.png"), names(editor))
        assertEquals(180, controller.listItemPhoto[2].itemPhotoData.startIndexFrame)
    }

    @Test
    fun handlesChangeTheDurationInWholeFramesDownToTheMinimum() {
        val editor = openEditor(threePhotos())
        val itemPhoto = editor.controllerPhotos!!.listItemPhoto[0]
        itemPhoto.layout!!.performClick()
        drag(editor.findViewById(R.id.btnRightMask), 92f)
        // Dragging the right handle 92 px lengthens the 3000 ms photo to 3500 ms.
        assertEquals(3500, itemPhoto.itemPhotoData.durationPhoto)
        drag(editor.findViewById(R.id.btnLeftMask), 500f)
        assertEquals(700, itemPhoto.itemPhotoData.durationPhoto)
        // A drag far past the start leaves the photo at 33 ms, one frame at 30 frames a second.
        drag(editor.findViewById(R.id.btnLeftMask), 1000f)
        // Lets posted layout work run before the statics are read.
        idle(100)
        assertEquals(33, itemPhoto.itemPhotoData.durationPhoto)
        // Shrinking that far leaves the static minimum at 200, the item-width base at 900 and the
        // item 30 px wide.
        assertEquals(listOf(200f, 900f, 30f), listOf(ConfigCameraG.minDurationOfPhotoCurrent,
            CustomTimelineVideo.defineWidthItemPhoto.toFloat(), itemPhoto.widthLayout.toFloat()))
    }

    @Test
    fun handlesAreTheirWidthFromTheStartAndATapOnOneKeepsTheDuration() {
        val editor = openEditor(threePhotos())
        val itemPhoto = editor.controllerPhotos!!.listItemPhoto[0]
        itemPhoto.layout!!.performClick()
        val handles = listOf(R.id.btnLeftMask, R.id.btnRightMask).map { editor.findViewById<View>(it) }
        // Both handles are 40 px wide as soon as a photo is selected, before any drag.
        assertEquals(listOf(40, 40), handles.map { it.layoutParams.width })
        // A tap is a down and an up at the same x with no move, so the duration must stay at 3000
        // ms.
        handles.forEach { tap(it) }
        assertEquals(3000, itemPhoto.itemPhotoData.durationPhoto)
    }

    @Test
    fun aVideoItemWhoseViewIsDestroyedNoLongerStartsItsReleasedPlayer() {
        val path = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "v.mp4").path
        // Gives the shadow player a 3000 ms duration for this path, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(3000, 0))
        // As on a device, a released player throws.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = ShadowMediaPlayer.InvalidStateBehavior.EMULATE }
        // The activity is only constructed, not taken through its lifecycle.
        val itemVideo = ItemVideo(Robolectric.buildActivity(MainEditorActivity::class.java).get())
        itemVideo.itemVideoData = ItemVideoData().apply { pathFileVideo = path }
        val texture = SurfaceTexture(0)
        // The surface becoming available sets up the item's player, and idle lets its posted work
        // run.
        itemVideo.onSurfaceTextureAvailable(texture, 320, 240)
        idle()
        // Destroying the surface must stop the item from starting its player again, and afterwards
        // no frame is cached for index 40.
        itemVideo.onSurfaceTextureDestroyed(texture)
        assertNull(itemVideo.getBitmapInHashMap(40))
    }

    @Test
    fun ratioChangesOnlyWhenItDiffersAndOriginRestoresThePhotos() {
        val editor = openEditor(threePhotos())
        editor.findViewById<View>(R.id.btnRatioEditor).performClick()
        // changeRatio returns false when asked for the ratio already in use.
        assertFalse(Video.changeRatio(editor, VideoFormat.RATIO_4_3))
        tap(editor.findViewById(R.id.btnCanvas1_1))
        idle(100)
        val preview = editor.findViewById<View>(R.id.customViewMain)
        // 1:1 makes the preview square.
        assertEquals(preview.layoutParams.width, preview.layoutParams.height)
        tap(editor.findViewById(R.id.btnCanvas16_9))
        // 16:9 sets the static video width to 852.
        assertEquals(852, Video.widthHeightVideo.width)
        tap(editor.findViewById(R.id.btnCanvasOrigin))
        // Origin goes back to the photos' own 4:3.
        assertEquals(VideoFormat.RATIO_4_3, Video.videoFormat)
    }

    @Test
    fun deleteIsConfirmedAndADurationIsAppliedToAllAfterAsking() {
        val editor = openEditor(threePhotos())
        val controller = editor.controllerPhotos!!
        editor.findViewById<View>(R.id.btnDeleteEditor).performClick()
        // With nothing selected, delete only shows a toast.
        assertEquals(editor.getString(R.string.editor_select_photo), ShadowToast.getTextOfLatestToast())
        controller.listItemPhoto[0].layout!!.performClick()
        editor.findViewById<View>(R.id.btnDeleteEditor).performClick()
        idle()
        assertEquals(editor.getString(R.string.editor_confirm_delete), editor.findViewById<TextView>(R.id.txtMessage).text.toString())
        // The popup holds several panels, and only the visible one carries the confirm button that
        // counts.
        val panel = editor.findViewById<ViewGroup>(R.id.layoutPopup).children.first { it.visibility == View.VISIBLE }
        panel.findViewById<View>(R.id.btnApplyForAll).performClick()
        // Confirming removes the selected first photo.
        assertEquals(listOf("b.png", "c.png"), names(editor))

        controller.listItemPhoto[0].layout!!.performClick()
        controller.listItemPhoto[0].setDuration(1000)
        // The first round closes the dialog, the second applies, and only the end state is
        // checked: both photos at 1000 ms.
        for (button in listOf(R.id.btnClose, R.id.btnApply)) {
            editor.findViewById<View>(R.id.btnApplyAllEditor).performClick()
            tap(ShadowDialog.getLatestDialog().findViewById(button))
        }
        assertEquals(listOf(1000, 1000), controller.listItemPhoto.map { it.itemPhotoData.durationPhoto })
        // 2 photos of 1000 ms at 30 frames a second give 60 frames.
        assertEquals(60, controller.getTotalFrame())
    }

    @Test
    fun aVideoItemTakesItsInfoAndFramesFromTheFile() {
        val folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }
        // The text content does not matter: the file only has to exist, because the shadow
        // extractor and retriever supply its track and frame.
        val pathVideo = File(folder, "clip.mp4").apply { writeText("not a picture") }.path
        val format = MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
            setInteger(MediaFormat.KEY_FRAME_RATE, 25)
            // KEY_DURATION is in microseconds, so this is a 2 s clip.
            setLong(MediaFormat.KEY_DURATION, 2_000_000L)
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(pathVideo), format, ByteArray(0))
        val frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(pathVideo), 0, frame)
        val editor = openEditor(arrayListOf(pathVideo, photo("a.png", 64, 64, Color.WHITE)))
        val itemVideo = editor.controllerPhotos!!.listItemPhoto[0]
        val data = itemVideo.itemVideoData!!
        // Size and rate come from the track, and 2 s at 30 timeline frames a second ends the item
        // at frame 60.
        assertEquals(listOf(25, 2_000_000, 320, 60), listOf(data.fpsVideo, data.durationVideo, data.sizeVideo.width, itemVideo.itemPhotoData.endIndexFrame))
        val layoutCenter = editor.findViewById<ViewGroup>(R.id.layoutCenter)
        // The video's TextureView is expected as the first child of layoutCenter.
        val texture = layoutCenter.getChildAt(0) as TextureView
        // Frame 0 must be the bitmap registered at time 0.
        assertTrue(itemVideo.getBitmapFrame(0, true)!!.sameAs(frame))
        // The video's own view lies exactly under the preview, at every ratio, and leaves with its item.
        editor.findViewById<View>(R.id.btnRatioEditor).performClick()
        tap(editor.findViewById(R.id.btnCanvas16_9))
        idle(100)
        val preview = editor.findViewById<View>(R.id.customViewMain)
        // After the switch to 16:9, the texture must match the preview's bounds exactly.
        assertEquals(listOf(preview.left, preview.top, preview.width, preview.height), listOf(texture.left, texture.top, texture.width, texture.height))
        itemVideo.layout!!.performClick()
        editor.findViewById<View>(R.id.btnDeleteEditor).performClick()
        idle()
        // Several popup children carry an apply-for-all button, and only the shown one confirms.
        editor.findViewById<ViewGroup>(R.id.layoutPopup).children.mapNotNull { it.findViewById<View>(R.id.btnApplyForAll) }.first { it.isShown }.performClick()
        // Deleting the video item removes its TextureView.
        assertTrue(layoutCenter.children.none { it is TextureView })
    }

    @Test
    fun addTurnsAPickedVideoIntoFramesAfterTheSelectedPhoto() {
        val video = File(ApplicationProvider.getApplicationContext<android.app.Application>().cacheDir, "add.mp4").path
        // Builds a real 3 s, 160x120, 25 fps test-pattern clip with ffmpeg, which must be on the
        // PATH; its exit code is not checked.
        ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=3", "-pix_fmt", "yuv420p", video).start().waitFor()
        // Registers the clip's 3000 ms duration with the shadow retriever, which has no entry for
        // this file otherwise.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000")
        val editor = openEditor(arrayListOf(photo("a.png", 64, 48, Color.WHITE), photo("b.png", 64, 48, Color.WHITE)))
        val controller = editor.controllerPhotos!!
        controller.listItemPhoto[0].layout!!.performClick()
        // With the first photo selected, Add opens a picker for a video.
        editor.findViewById<View>(R.id.btnAddEditor).performClick()
        val picker = shadowOf(editor).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT to "video/*", picker.action to picker.type)
        // Feeding the picked file back makes the editor start the video-to-frames tool for a
        // result.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(video))))
        val toolIntent = shadowOf(editor).nextStartedActivityForResult.intent
        val tool = Robolectric.buildActivity(DirectVideoToGifActivity::class.java, toolIntent).setup().get()
        tap(tool.findViewById(R.id.baseVideoBtnSave))
        // Save asks for a quality, and Next starts the conversion, which ends by finishing the
        // tool.
        tap(tool.mDialogChoseQuality!!.findViewById(R.id.nextVideoToGif))
        waitUntil { tool.isFinishing }
        val frames = shadowOf(tool).resultIntent.getStringArrayListExtra("KEY_SELECT_TO_VIDEO")!!
        // Hands the tool's result to the editor as if the tool had returned.
        shadowOf(editor).receiveResult(toolIntent, shadowOf(tool).resultCode, shadowOf(tool).resultIntent)
        waitUntil { editor.findViewById<View>(R.id.layoutLoading).visibility == View.GONE }
        assertEquals(15, frames.size)
        // The frames go right after the selected photo and before b.
        assertEquals(listOf("a.png") + frames.map { File(it).name } + "b.png", names(editor))
        // There are 17 items, a, 15 frames and b, of 90 frames each.
        assertEquals(17 * 90, controller.getTotalFrame())
    }

    @Test
    fun aSavedProjectReopensWithItsDurationsAtThePreviewResolution() {
        val paths = threePhotos()
        val data = arrayListOf(ItemPhotoData().apply { pathPhoto = paths[0]; durationPhoto = 1000 },
            ItemPhotoData().apply { pathPhoto = paths[2]; durationPhoto = 2000 })
        // Saves a project under PROJECT_1 with two photos at 1000 and 2000 ms and a 9:16 ratio.
        Hawk.put("PROJECT_1", ProjectEditorData(data, VideoFormat.RATIO_9_16.name, 720, "NORMAL"))
        // With no paths given, the editor loads its photos from the saved key.
        val editor = openEditor(arrayListOf(), "PROJECT_1")
        assertEquals(listOf(1000, 2000), editor.controllerPhotos!!.listItemPhoto.map { it.itemPhotoData.durationPhoto })
        assertEquals(VideoFormat.RATIO_9_16, Video.videoFormat)
        // While editing, the working resolution must equal the preview resolution.
        assertEquals(editor.videoPreview, editor.videoResolution)
        // Effects must allow the loading screen to hide once the project is loaded.
        assertTrue(ManagerEffects.allowHideLoading)
    }
}
