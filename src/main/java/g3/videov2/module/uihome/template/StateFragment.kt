/*
 * Lifecycle states plus a buffering state, kept together as one enum.
 */
package g3.videov2.module.uihome.template

enum class StateFragment {
    CREATE, PAUSE, RESUME, STOP, DESTROY, BUFFERING
}
