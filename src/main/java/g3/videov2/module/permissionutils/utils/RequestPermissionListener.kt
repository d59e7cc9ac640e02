/*
 * Outcomes of requestPermissionsActivity; both refusal callbacks receive the action to run next.
 */
package g3.videov2.module.permissionutils.utils

interface RequestPermissionListener {
    fun onPermissionRationaleShouldBeShown(requestPermission: () -> Unit)
    fun onPermissionPermanentlyDenied(openAppSetting: () -> Unit)
    fun onPermissionGranted()
}
