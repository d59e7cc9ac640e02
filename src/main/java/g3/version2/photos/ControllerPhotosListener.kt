/*
 * Callbacks ControllerPhotos makes on the UI thread after loading or duplicating items.
 */
package g3.version2.photos

interface ControllerPhotosListener {
    fun onLoadListPhotosCompleted(listItemPhoto: ArrayList<ItemPhoto>, isAddMore: Boolean, indexNeedAddParam: Int)
    fun onDuplicateItemPhoto(itemPhoto: ItemPhoto, indexItemPhoto: Int)
}
