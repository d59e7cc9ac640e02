/*
 * Shared callback object; invoking it does nothing.
 */
package g3.version2.photos

internal object ItemPhotoOnTouch : () -> Unit {
    override fun invoke() {
        //noop
    }
}
