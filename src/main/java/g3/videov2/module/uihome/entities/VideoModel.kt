/*
 * A gallery video: its name, path, duration and pick state, and typeItem, which marks the row as
 * an item or an ad slot.
 */
package g3.videov2.module.uihome.entities

import g3.videov2.module.uihome.template.firebase.entities.ListDatum

class VideoModel(var nameVideo: String?, var pathVideo: String?, var durationVideo: Long) {
    var typeItem: ListDatum.TypeTemplate = ListDatum.TypeTemplate.TYPE_ITEM
    var isSelected: Boolean = false
}
