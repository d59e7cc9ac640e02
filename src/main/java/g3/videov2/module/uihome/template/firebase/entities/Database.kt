package g3.videov2.module.uihome.template.firebase.entities

/** One template folder: its name on the server, its category index and its items. */
class Database(
    var nameFolder: String? = null,
    var index: Int? = null,
    var listData: List<ListDatum>? = null
)
