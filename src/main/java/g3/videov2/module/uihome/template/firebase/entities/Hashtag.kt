/*
 * A hashtag of a template item, known only by its name.
 */
package g3.videov2.module.uihome.template.firebase.entities

class Hashtag(var name: String = "")
