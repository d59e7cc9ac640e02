/*
 * Requests one shared set of permissions and runs the success callback once all of them are held.
 * requestPermission checks the current grants. It either calls the callback at once or opens the
 * system dialog with request code PERMISSION_ALL. The host activity must pass its result to
 * onRequestPermissionsResult, which runs the callback only when no entry was denied. A denial with
 * no rationale to show sets the companion flag, which every instance shares.
 */
package g3.gifphoto.view.apputils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat

class G3GifModuleListPhotovideogifPermissionApp(
    context: Context,
    private var permissionSuccessMenu: (() -> Unit),
) {
    /**
     * Reset at the start of each PERMISSION_ALL result, so it reflects only the latest dialog.
     */
    private var mIsNotGranted:Boolean = false;
    companion object {
        /**
         * This class only ever sets it to true, so once set it stays set for the process.
         */
        var mIsDoNotShowClicked =false
    }

    /**
     * Other request codes are ignored. grantResults is read by the index into permissions; for
     * example, grants [GRANTED, DENIED] set the flag and skip the callback.
     */
    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
        context : Context
    ) {
        when (requestCode) {
            G3GifModuleListPhotovideogifPermissionUtils.PERMISSION_ALL -> {
                mIsNotGranted = false
                for ((i, permission) in permissions.withIndex()) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        mIsNotGranted = true
                        // Denied with no rationale to show: the user chose "don't ask again"
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(context as Activity, permission!!)) {
                            mIsDoNotShowClicked = true
                        }
                    }else{
                        Log.d("SSSSSSSSSSA","1="+mIsNotGranted)

                    }
                }
                // The flag is set when any entry is denied; an empty result counts as granted.
                if (mIsNotGranted == false){
                    Log.d("SSSSSSSSSSA","2="+mIsNotGranted)

                    permissionSuccessMenu()

                }
            }


        }
    }
    fun requestPermission(context: Context) {
        // If even one permission is missing, the whole array is requested again, including those
        // already held.
        if (!hasPermissions(context, *G3GifModuleListPhotovideogifPermissionUtils.PERMISSIONS)) {
            ActivityCompat.requestPermissions(
                context as Activity,
                G3GifModuleListPhotovideogifPermissionUtils.PERMISSIONS,
                G3GifModuleListPhotovideogifPermissionUtils.PERMISSION_ALL
            )
        }else{
            permissionSuccessMenu()
        }
    }
    /**
     * Returns false at the first permission not granted; a null context or an empty list gives
     * true.
     */
    private fun  hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (context != null && permissions != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }
}
