package g3.videov2.module.uihome.entities

/**
 * A saved project as home lists it: key of its record, path of its video, its name, duration text and date.
 * An entry with an empty key and path is the "more" entry of the home row.
 */
data class HomeProject(
    val key: String,
    val path: String,
    val name: String,
    val duration: String,
    val date: String
)
