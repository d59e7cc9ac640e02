/*
 * Holds one snap's bitmap, null until set; SnapVideoListAdapter shows it.
 */
package g3.videov2.module.toolsvideo.entities

import android.graphics.Bitmap

class SnapVideoModel {
    var bitmap: Bitmap? = null
}
