package g3.videov2.module.permissionutils.utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import g3.videov2.module.uihome.R

object PermissionAppUtils {
    /** Explains why the permissions are needed; Allow asks again. */
    fun showDialogAllow(activity: Activity, onAllow: () -> Unit, onCancel: () -> Unit) =
        show(activity, R.string.permission_rationale, R.string.permission_allow, onAllow, onCancel)

    /** The permissions were refused for good; the user may open the app settings. */
    fun showDialogDenied(activity: Activity, onOpenSetting: () -> Unit, onCancel: () -> Unit) =
        show(activity, R.string.permission_denied, R.string.permission_open_setting, onOpenSetting, onCancel)

    private fun show(activity: Activity, message: Int, positive: Int, onPositive: () -> Unit, onCancel: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .setNegativeButton(R.string.permission_cancel) { _, _ -> onCancel() }
            .show()
    }
}
