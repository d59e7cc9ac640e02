package g3.videov2.module.uihome.template.firebase.entities

/** A like: the ANDROID_ID of the device that gave it. */
data class Favorite(var androidId: String = "")
