/*
 * Starts body cutting for every listed photo and calls back once when the number of finished items
 * reaches the target count.
 */
package g3.version2.photos

import java.util.ArrayList
import kotlin.jvm.internal.Ref

internal fun cutBodyAll(
    listItemPhotoIsNeedCutBody: ArrayList<ItemPhoto>,
    photos: ControllerPhotos,
    maxItemNeedCutBody: Ref.IntRef,
    callBackOnDone: () -> Unit
) {
    // The target is read again at each finish. If the list is empty, callBackOnDone never runs.
    val qtyPhotoCutBody = Ref.IntRef()
    // Counts finished items and reports once all of them are done
    val callBack: () -> Unit = {
        qtyPhotoCutBody.element++
        if (qtyPhotoCutBody.element == maxItemNeedCutBody.element) {
            callBackOnDone()
        }
    }
    listItemPhotoIsNeedCutBody.forEach { itemPhoto ->

        if (itemPhoto.itemPhotoData.isCalledCutBody) {
            callBack()
        } else {
            itemPhoto.cutBody { ->
                callBack()
            }
        }
    }
}
