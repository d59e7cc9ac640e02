package g3.version2.text.font

class FontResponseModel(private val arrayFont: ArrayList<FontItemModel> = ArrayList()) {
    fun getArrayFont(): ArrayList<FontItemModel> = arrayFont
}

/** A font of the list; url is the font file's path on the server, relative to the host's base URL. */
class FontItemModel(val name: String? = null, val url: String? = null)
