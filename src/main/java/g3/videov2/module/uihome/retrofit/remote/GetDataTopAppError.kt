/*
 * Adapts a nullable-Throwable callback to a non-null error handler; a null argument throws
 * NullPointerException.
 */
package g3.videov2.module.uihome.retrofit.remote

class GetDataTopAppError(val onDataError: (throwable: Throwable) -> Unit) :
    Function1<Throwable?, Unit> {
    override operator fun invoke(throwable: Throwable?) {
        onDataError(throwable!!)
    }
}
