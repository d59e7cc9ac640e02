package g3.gifphoto.view.apputils

import g3.libpermission.MyPermission

/**
 * Holds the permission list and request code used both to ask and to match results.
 */
object G3GifModuleListPhotovideogifPermissionUtils {
    val PERMISSIONS = arrayOf(
        MyPermission.WRITE_PHOTOS_PERMISSIONS,
        MyPermission.WRITE_PHOTOS_PERMISSIONS,
        "android.permission.CAMERA"
    )
    const val PERMISSION_ALL = 1000
}
