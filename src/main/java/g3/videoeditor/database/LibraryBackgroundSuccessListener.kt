/*
 * Handles a loaded BackgroundModel: forwards it only while the shared flag is true, then caches it
 * under the factory's urlBackgroundLibrary key and stores zero under keyCount.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryBackgroundSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: BackgroundModel) -> Unit,
    private val factory: APIFactory,
    private val keyCount: String
) : Function1<BackgroundModel, Unit> {

    override fun invoke(data: BackgroundModel) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        // The key is read from factory at call time, not at construction.
        Hawk.put(factory.urlBackgroundLibrary, data)
        Hawk.put(keyCount, 0)
    }
}
