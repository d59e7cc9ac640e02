package g3.version2.photos.transition.entities

/** The transition library: names of the trending transition types. */
class TransitionsData(val listTrending: ArrayList<String>? = null)
