package g3.libpermission

import android.Manifest

object MyPermission {
    /** Storage permission the GIF tools need to read the picked media and write their results. */
    const val WRITE_PHOTOS_PERMISSIONS: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
}
