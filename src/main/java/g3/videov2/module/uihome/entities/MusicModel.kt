/*
 * An audio file listed in the gallery, with its name, path, duration and whether it is picked.
 */
package g3.videov2.module.uihome.entities

class MusicModel(var nameMusic: String, var pathMusic: String, var durationMusic: Long) {
    var isSelected: Boolean = false
}
