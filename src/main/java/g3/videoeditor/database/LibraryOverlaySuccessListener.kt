/*
 * Handles a loaded OverlayModel: forwards it only while the shared flag is true, then always
 * caches it under factory.urlOverlayLibrary and stores zero under keyCount.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryOverlaySuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: OverlayModel) -> Unit,
    private val factory: APIFactory,
    private val keyCount: String
) : Function1<OverlayModel, Unit> {

    override fun invoke(data: OverlayModel) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        // The cache key is read from factory at call time, not at construction.
        Hawk.put(factory.urlOverlayLibrary, data)
        Hawk.put(keyCount, 0)
    }
}
