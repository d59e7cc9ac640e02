/*
 * Lets the user capture frames from a playing video into a horizontal strip and then write them
 * out as JPEG files. The snap button reads the current texture of the player's surface, scales it
 * to the view size and appends it to listImageSnap, which the adapter also holds.
 * checkShowRemoveAll keeps the preview count and the remove-all area in step with that list.
 * Saving runs on an io thread, writes each bitmap under mPathOut and reports progress to a render
 * dialog. After a short delay it passes the collected paths to callBack.
 */
package g3.videov2.module.toolsvideo.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.toolsvideo.R
import g3.videov2.module.toolsvideo.adapter.SnapVideoListAdapter
import g3.videov2.module.toolsvideo.base.BasePlayVideoActivity
import g3.videov2.module.toolsvideo.entities.SnapVideoModel
import g3.videov2.module.toolsvideo.utils.BaseRx
import g3.videov2.module.toolsvideo.utils.ToolsVideoUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

open class SnapVideoActivity : BasePlayVideoActivity() {

    /**
     * Receives the saved paths or an error message from saveClick; while it is null, results are
     * dropped without notice.
     */
    var callBack: ISnapVideoInterface? = null

    /**
     * The adapter is built on this same list instance, so every change here has to be followed by
     * an adapter notify call.
     */
    var listImageSnap = ArrayList<SnapVideoModel>()

    var adapter: SnapVideoListAdapter? = null

    /**
     * Item width in pixels; it is set in initView before initListView builds the adapter, so the
     * adapter gets the computed width and not 0.
     */
    var mWidthItem = 0

    /**
     * Holds the paths written by the latest save; it is cleared at the start of each save and
     * handed to onSaveSuccess as this same list.
     */
    var listPathImage = ArrayList<String>()

    interface ISnapVideoInterface {
        fun onSaveSuccess(listPathImage: ArrayList<String>)
        fun onSaveFailured(error: String)
    }

    override fun afterInitPlayer() {

    }

    override fun getLayoutChild(): View {
        return LayoutInflater.from(this).inflate(
            R.layout.snap_video_children_layout,
            null,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    private fun initView() {
        // Example: on a screen 1080 pixels wide, small devices get (1080 * 0.166).toInt() = 179
        // and others (1080 * 0.185).toInt() = 199, since 199.8 is truncated.
        if (ToolsVideoUtils.isSmallDevice()) {
            mWidthItem = (ToolsVideoUtils.displayMetrics.widthPixels * 0.166f).toInt()
        } else {
            mWidthItem = (ToolsVideoUtils.displayMetrics.widthPixels * 0.185f).toInt()
        }
        initListView()
        initDialogRender()

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<LinearLayout>(R.id.snapVideoBtnSnap),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    val rx = BaseRx()
                    rx.composite.add(Observable.create<Bitmap> {
                        // When mVideoView is null the emitter neither emits nor errors, so the tap
                        // adds nothing and the subscription is never disposed.
                        mVideoView?.let { videoView ->
                            val frame = (videoView.videoSurfaceView as? TextureView)?.bitmap
                            if (null != frame) {
                                it.onNext(
                                    Bitmap.createScaledBitmap(
                                        frame,
                                        videoView.width, videoView.height, false
                                    )
                                )
                            } else {
                                it.onError(NullPointerException("image null"))
                            }
                        }
                    }
                        // The texture frame is a view's state, so it is read on the UI thread.
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer {
                            val snapVideoModel = SnapVideoModel()
                            snapVideoModel.bitmap = it
                            listImageSnap.add(snapVideoModel)
                            // Only the new last position is announced, so the existing items are
                            // not rebound.
                            adapter?.notifyItemInserted(listImageSnap.size - 1)
                            findViewById<RecyclerView>(R.id.recyclerViewSnap)?.smoothScrollToPosition(listImageSnap.size-1)
                            runOnUiThread {
                                checkShowRemoveAll()
                            }
                            // one-shot task: release the subscription after the result
                            rx.composite.dispose()
                        }, Consumer {
                            // A failed capture is only logged; no entry is added and the count
                            // stays as it was.
                            it.printStackTrace()
                        })
                    )
                }
            }
        )
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(findViewById<RelativeLayout>(R.id.snapVideoLayoutRemoveAll),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View?, event: MotionEvent?) {
                    // Every position goes away at once, so a full dataset refresh is used instead
                    // of per-item removals.
                    listImageSnap.clear()
                    adapter?.notifyDataSetChanged()
                    checkShowRemoveAll()
                }
            }
        )
    }

    /**
     * The total text is only written while the list is non-empty; when it is empty the whole
     * preview area is hidden instead.
     */
    fun checkShowRemoveAll() {
        if (listImageSnap.size > 0) {
            findViewById<LinearLayout>(R.id.snapVideoLayoutPreview).visibility = View.VISIBLE
            findViewById<TextView>(R.id.snapVideoTvTotal).text = listImageSnap.size.toString()
        } else {
            findViewById<LinearLayout>(R.id.snapVideoLayoutPreview).visibility = View.GONE
        }
    }

    private fun initListView() {
        // The adapter's lambda reruns checkShowRemoveAll, so changes the adapter reports also
        // update the preview count.
        adapter = SnapVideoListAdapter(listImageSnap, mWidthItem){
            checkShowRemoveAll()
        }
        val linearLayoutManagerHome = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerViewSnap)?.layoutManager = linearLayoutManagerHome
        findViewById<RecyclerView>(R.id.recyclerViewSnap)?.adapter = adapter
    }

    override fun saveClick() {
        // With an empty list only a toast is shown; the player keeps running and no dialog opens.
        if (listImageSnap.isNotEmpty()) {
            pausePlayer()
            showDialogRender()
            val rx = BaseRx()
            rx.composite.add(
                Observable.create<String> {
                    try {
                        listPathImage.clear()
                        // The total also counts entries whose bitmap is null or whose save fails,
                        // so progress can stay below 100 inside the loop; the success handler then
                        // sets 100.
                        val total = listImageSnap.size
                        for (i in 0 until total) {
                            if (null != listImageSnap[i].bitmap) {
                                // The index i is part of the name, so files written within the
                                // same millisecond still get distinct names.
                                val nameImage =
                                    "Img_" + i + "_" + System.currentTimeMillis() + ".jpg"
                                // The file name is joined to mPathOut by plain string
                                // concatenation, with no separator added.
                                val pathSaved = mPathOut + nameImage
                                // A save that returns false is skipped without raising an error,
                                // so listPathImage can end up shorter than listImageSnap.
                                if (ToolsVideoUtils.saveBitmapToJPG(
                                        listImageSnap[i].bitmap!!,
                                        pathSaved
                                    )
                                ) {
                                    listPathImage.add(pathSaved)
                                    runOnUiThread {
                                        // Example: with 4 snaps, the first saved file sets
                                        // progress to 1 * 100 / 4 = 25.
                                        mDialogRender?.setProgress(listPathImage.size * 100 / total)
                                    }
                                }
                            }
                        }
                        // Only a single onNext is sent and no onComplete; the success consumer
                        // disposes the composite itself.
                        it.onNext("Success")
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        // An exception ends the save early, and files already written stay on
                        // disk, while the error consumer closes the dialog.
                        it.onError(e)
                    }
                }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        runOnUiThread {
                            mDialogRender?.setProgress(100)
                            // The dialog shows 100 for 2000 ms before the callback runs and the
                            // dialog is dismissed.
                            Handler(Looper.getMainLooper()).postDelayed({
                                callBack?.onSaveSuccess(listPathImage)
                                dismissRender()
                            }, 2000)
                        }
                        // one-shot task: release the subscription after the result
                        rx.composite.dispose()
                    }, Consumer {
                        // If the Throwable has no message, the dialog is still dismissed but
                        // callBack is not told of the failure.
                        dismissRender()
                        it.message?.let { msg ->
                            callBack?.onSaveFailured(msg)
                        }
                    })
            )
        } else {
            Toast.makeText(
                this,
                getString(R.string.txt_no_imagesnap_save),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
