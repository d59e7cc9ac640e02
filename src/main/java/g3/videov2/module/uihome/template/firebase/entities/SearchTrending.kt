/*
 * A trending search term, known only by its name.
 */
package g3.videov2.module.uihome.template.firebase.entities

class SearchTrending(var name: String = "")
