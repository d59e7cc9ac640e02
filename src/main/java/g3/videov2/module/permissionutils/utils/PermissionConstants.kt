/*
 * Groups the camera permission with the external storage read and write permissions in one array.
 */
package g3.videov2.module.permissionutils.utils

import android.Manifest

object PermissionConstants {
    val listPermissionsCamera = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
