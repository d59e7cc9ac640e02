package g3.version2.photos.transition.objectdata

import android.graphics.Bitmap
import android.graphics.Canvas
import g3.version2.photos.ItemPhoto

/**
 * Data a transition prepares from the two photos it joins; a transition with nothing to prepare
 * keeps the empty init.
 */
open class BaseObjectDataTransition {
    open fun init(itemPhoto: ItemPhoto, typeTransition: String, bitmapFirst: Bitmap?, bitmapSecond: Bitmap?,
                  canvasTransition: Canvas?, isBitmapDrawChange: Boolean) {
    }
}
