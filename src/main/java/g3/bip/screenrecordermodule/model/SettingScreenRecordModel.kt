package g3.bip.screenrecordermodule.model

/** One option of a setting dialog: its text and whether it is the current choice. */
class SettingScreenRecordModel(val item: String, var isSelected: Boolean = false)
