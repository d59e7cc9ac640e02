package g3.videov2.module.uihome.template.firebase.entities

/** One template item as stored on the server; typeItem and the index fields are set by the lists. */
class ListDatum {
    var typeItem: TypeTemplate = TypeTemplate.TYPE_ITEM
    var indexNoAds: Int = 0
    var indexServer: Int = 0
    var indexAmazon: Int = 0
    var indexCate: Int? = null
    var nameFolder: String? = null
    var description: String? = null
    var hashtag: List<Hashtag>? = arrayListOf()
    var favorite: List<Favorite>? = arrayListOf()
    var view: Int? = 0
    var download: Int? = 0
    /** "ADS", "FREE" or "VIP". */
    var type: String? = null
    /** Width over height, "w/h". */
    var ratio: String? = null

    enum class TypeTemplate {
        TYPE_ITEM, TYPE_ADS
    }
}
