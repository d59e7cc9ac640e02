package g3.bip.screenrecordermodule.preferences

import g3.bip.screenrecordermodule.R
import g3.bip.screenrecordermodule.model.SettingScreenRecordModel
import g3.bip.screenrecordermodule.ui.ScreenRecorderActivity

/** Video width of the recording: the screen's own width or a common smaller one. */
class ResolutionDialog(activity: ScreenRecorderActivity) : BaseScreenRecordDialog(activity) {
    /** The stored width, the screen's own width until one is chosen. */
    fun getResolution(): String = getValue(mActivity.getString(R.string.preference_resolution_key), getNativeRes())

    override fun getData(): ArrayList<SettingScreenRecordModel> {
        val current = getResolution()
        return listOf(getNativeRes(), "1080", "720", "480", "360").distinct()
            .mapTo(ArrayList()) { SettingScreenRecordModel(it, it == current) }
    }

    override fun getTitleDialog(): String = mActivity.getString(R.string.screen_record_resolution)
}
