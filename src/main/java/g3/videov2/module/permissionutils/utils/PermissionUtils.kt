package g3.videov2.module.permissionutils.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/** Request code of the app-settings screen opened for permanently denied permissions. */
const val REQUEST_CODE_APP_SETTING = 3001
private const val PREFS = "permission_utils"

/**
 * Granted: onPermissionGranted. A denied permission with a rationale to show: the listener may ask again.
 * Asked before, denied and no rationale ("never ask again"): the listener may open the app settings.
 * Otherwise the system dialog is shown; its answer comes to handleOnRequestPermissionResult.
 */
fun requestPermissionsActivity(
    activity: Activity,
    permissions: Array<String>,
    requestCode: Int,
    listener: RequestPermissionListener
) {
    val denied = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
    val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    val request = {
        denied.forEach { prefs.edit().putBoolean(it, true).apply() }
        ActivityCompat.requestPermissions(activity, denied.toTypedArray(), requestCode)
    }
    when {
        denied.isEmpty() -> listener.onPermissionGranted()
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown(request)
        denied.any { prefs.getBoolean(it, false) } -> listener.onPermissionPermanentlyDenied {
            activity.startActivityForResult(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)),
                REQUEST_CODE_APP_SETTING
            )
        }
        else -> request()
    }
}

/** Answers the system permission dialog for expectedCode; other request codes are ignored. */
fun handleOnRequestPermissionResult(
    activity: Activity,
    expectedCode: Int,
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray,
    listener: PermissionResultListener
) {
    if (requestCode != expectedCode) return
    val denied = permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
    when {
        grantResults.isNotEmpty() && denied.isEmpty() -> listener.onPermissionGranted()
        denied.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
            listener.onPermissionRationaleShouldBeShown()
        else -> listener.onPermissionPermanentlyDenied()
    }
}
