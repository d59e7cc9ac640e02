package g3.videov2.module.uihome.entities

/** One app of the "more apps" list: its name, store package and icon address. */
data class TopAppDataModel(
    val name: String? = null,
    val packageName: String? = null,
    val icon: String? = null
)
