package g3.videov2.module.uihome.entities

/** A GIF or a photo of the gallery; the scan leaves the duration at 0. */
class GifModel(var nameGif: String, var pathGif: String, var durationGif: Int) {
    var isSelected: Boolean = false
}
