package g3.videov2.module.uihome.entities

/** The "more apps" JSON: `{"listApp": [ {"name", "packageName", "icon"}, ... ]}`. */
data class TopAppResponseModel(val listApp: List<TopAppDataModel>? = null)
