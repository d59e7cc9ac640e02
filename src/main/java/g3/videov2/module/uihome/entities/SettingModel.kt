package g3.videov2.module.uihome.entities

import android.content.Context
import g3.videov2.module.uihome.R

/** The app settings kept under "HAWK_SETTING": how many photos may be picked and the export quality label. */
class SettingModel(context: Context) {
    var mTotalImage: Int = 30
    var mQualityText: String? = context.getString(R.string.setting_string_720p)
}
