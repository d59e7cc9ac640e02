/*
 * Declares the two kinds a video project can be: NORMAL or TEMPLATE.
 */
package g3.videoeditor.myenum

enum class TypeProjectVideo {
    NORMAL, TEMPLATE
}
