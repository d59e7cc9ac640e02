package g3.bip.screenrecordermodule.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.orhanobut.hawk.Hawk
import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.adapter.Apps
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.preferences.AppPickerPreference
import g3.bip.screenrecordermodule.preferences.BaseScreenRecordDialog
import g3.bip.screenrecordermodule.preferences.DialogAlert
import g3.bip.screenrecordermodule.preferences.ResolutionDialog
import g3.bip.screenrecordermodule.utils.ScreenRecordingUtils

/** Recorder settings: resolution, the app to open when recording starts, and the start button. */
class ScreenRecorderActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_screen_recorder)
        if (!Hawk.isBuilt()) Hawk.init(this).build()
        showSettings()

        findViewById<View>(R.id.screenRecordBack).setOnClickListener { finish() }
        findViewById<View>(R.id.screenRecordRowResolution).setOnClickListener {
            val dialog = ResolutionDialog(this)
            dialog.setCallbackDialog(object : BaseScreenRecordDialog.IBaseDialogCallback {
                override fun onItemSelected(data: SettingScreenRecordModel) {}

                override fun onSaveData(data: SettingScreenRecordModel) {
                    ScreenRecordingUtils.setValue(getString(R.string.preference_resolution_key), data.item)
                    showSettings()
                }
            })
            dialog.show()
        }
        findViewById<View>(R.id.screenRecordRowApp).setOnClickListener {
            val dialog = AppPickerPreference(this)
            dialog.setCallbackAppPickerCallback(object : AppPickerPreference.AppPickerPreferenceCallback {
                override fun onAppSelected(app: Apps) {
                    showSettings()
                }
            })
            dialog.show()
        }
        // Recording needs the device's screen capture, which this build does not hold.
        findViewById<View>(R.id.screenRecordBtnStart).setOnClickListener {
            val dialog = DialogAlert(this)
            dialog.setTitleDialog(getString(R.string.screen_record_title))
            dialog.setMessageDialog(getString(R.string.screen_record_not_available))
            dialog.showDialog()
        }
    }

    private fun showSettings() {
        findViewById<TextView>(R.id.screenRecordTvResolution).text = ResolutionDialog(this).getResolution()
        val packageApp = ScreenRecordingUtils.getValue(getString(R.string.preference_app_chooser_key), "")
        findViewById<TextView>(R.id.screenRecordTvApp).text = if (packageApp.isEmpty()) getString(R.string.screen_record_none)
        else runCatching { packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageApp, 0)) }.getOrDefault(packageApp)
    }
}
