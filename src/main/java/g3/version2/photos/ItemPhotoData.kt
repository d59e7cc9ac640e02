package g3.version2.photos

import java.util.UUID

/** The saved state of one timeline item (a photo or a video); frames are 1/30 s, [endIndexFrame] is exclusive. */
class ItemPhotoData {
    var idItemPhoto: String = UUID.randomUUID().toString()
    var pathPhoto: String = ""
    var durationPhoto: Int = 3000
    var startIndexFrame: Int = 0
    var endIndexFrame: Int = 0
    var isCalledCutBody: Boolean = false
    /** Transition into the next item; empty for none. */
    var typeTransition: String = ""
    /** Position in the mask list; 0 is "none". */
    var indexMask: Int = 0

    val qtyFrame: Int
        get() = maxOf(1, Math.round(durationPhoto * 30f / 1000f))

    fun copy(): ItemPhotoData = ItemPhotoData().also {
        it.pathPhoto = pathPhoto
        it.durationPhoto = durationPhoto
        it.indexMask = indexMask
    }
}
