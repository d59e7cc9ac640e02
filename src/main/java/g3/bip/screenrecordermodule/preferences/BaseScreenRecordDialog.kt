/*
 * Base for full-screen single-choice setting dialogs. A subclass supplies the options through
 * getData and the heading through getTitleDialog; onCreate calls both once. The starting selection
 * is the last entry whose isSelected flag is set, and BaseStringAdapter keeps the flags in step as
 * the user taps. Each tap is reported at once through onItemSelected, while onSaveData fires only
 * when btnCancelDialog is pressed. The other close paths drop the choice.
 */
package g3.bip.screenrecordermodule.preferences

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.adapter.BaseStringAdapter
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity
import g3.bip.screenrecordermodule.utils.ScreenRecordingUtils

abstract class BaseScreenRecordDialog(val mActivity: ScreenRecorderActivity) : Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
    private var recyclerView: RecyclerView? = null

    private var progressBar: View? = null
    private var listData: ArrayList<SettingScreenRecordModel>? = null
    var callback: IBaseDialogCallback? = null
    private var mCurrentData: SettingScreenRecordModel? = null
    private var title = ""

    fun setCallbackDialog(callback: IBaseDialogCallback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setBackgroundTrans()
        setContentView(R.layout.layout_resolution_screen_record)
        progressBar = findViewById(R.id.appsProgressBar)
        recyclerView = findViewById<RecyclerView>(R.id.appsRecyclerView)
        // Init data
        val data = getData()
        listData = data
        // If several items are flagged, the loop keeps the last one. If none are flagged,
        // mCurrentData stays null and the button saves nothing until a row is tapped.
        if (data != null) {
            for (item in data) {
                if (item.isSelected) mCurrentData = item
            }
        }
        title = getTitleDialog()

        init()
    }

    private fun setBackgroundTrans() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.drawable.mylibsutil_bg_null)
        setCancelable(true)
    }

    private fun init() {
        val titleDialog = findViewById<TextView?>(R.id.titleDialog)
        titleDialog?.text = title
        // Saves first and then closes, so the callback receives the choice while the dialog still
        // exists.
        findViewById<TextView>(R.id.btnCancelDialog)?.setOnClickListener {
            saveData(mCurrentData)
            closeDialog()
        }

        // Closes without saving, through closeDialog, so subclass overrides of closing still
        // apply.
        findViewById<View?>(R.id.compressTvCancel)?.setOnClickListener { closeDialog() }
        // A background tap calls dismiss directly and bypasses any closeDialog override.
        findViewById<RelativeLayout>(R.id.rootViewDialog)?.setOnClickListener { dismiss() }
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context)

        recyclerView!!.setLayoutManager(layoutManager)
        // The data is already in memory, so the progress bar is hidden at once and the button is
        // shown.
        hideProcessBar()
        val listData = this.listData
        // Null data leaves the RecyclerView without an adapter, so the dialog shows an empty list.
        val adapter = if (listData != null) BaseStringAdapter(listData) else null
        recyclerView!!.adapter = adapter
        adapter?.setOnClick(object : BaseStringAdapter.OnItemClicked {
            override fun onItemClick(item: SettingScreenRecordModel) {
                mCurrentData = item
                // The selection is remembered even when no callback is attached. onItemSelected
                // fires only when both are present.
                if (mCurrentData != null && callback != null) callback!!.onItemSelected(mCurrentData!!)
            }
        })
    }

    protected open fun closeDialog() {
        this.dismiss()
    }

    /**
     * Open hook. By default it forwards only when both a selection and a callback exist.
     */
    protected open fun saveData(currentData: SettingScreenRecordModel?) {
        if (currentData != null && callback != null) callback!!.onSaveData(currentData)
    }

    private fun hideProcessBar() {
        progressBar?.visibility = View.GONE
        findViewById<TextView>(R.id.btnCancelDialog)?.visibility = View.VISIBLE
    }

    /**
     * @return the real display metrics of the activity's default display
     */
    open fun getRealDisplayMetrics(): DisplayMetrics {
        // Real metrics cover the full display size, without subtracting system decoration areas.
        val metrics = DisplayMetrics()
        val windowManager = mActivity.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getRealMetrics(metrics)
        return metrics
    }

    open fun getScreenWidth(metrics: DisplayMetrics): Int {
        return metrics.widthPixels
    }

    /**
     * Returns only the width as text. For example, a display 1080 pixels wide gives "1080".
     */
    open fun getNativeRes(): String {
        return getScreenWidth(getRealDisplayMetrics()).toString()
    }

    abstract fun getData(): ArrayList<SettingScreenRecordModel>?

    abstract fun getTitleDialog(): String
    /**
     * Reads a stored value through ScreenRecordingUtils and is open so subclasses can supply
     * values another way.
     */
    open fun <T> getValue(key: String, defaultValue: T): T {
        return ScreenRecordingUtils.getValue(key, defaultValue)
    }

    interface IBaseDialogCallback {
        fun onItemSelected(data: SettingScreenRecordModel)
        fun onSaveData(data: SettingScreenRecordModel)
    }
}
