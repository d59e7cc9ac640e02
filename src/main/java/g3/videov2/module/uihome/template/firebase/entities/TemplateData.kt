package g3.videov2.module.uihome.template.firebase.entities

/** Template catalogue root: item files live under startLink + folder + "/" + slot + "/". */
class TemplateData(var startLink: String? = null)
