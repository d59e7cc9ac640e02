/*
 * The three outcomes that handleOnRequestPermissionResult sorts a system permission answer into.
 */
package g3.videov2.module.permissionutils.utils

interface PermissionResultListener {
    fun onPermissionRationaleShouldBeShown()
    fun onPermissionGranted()
    fun onPermissionPermanentlyDenied()
}
