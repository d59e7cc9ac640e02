/*
 * Handles a loaded PresetLibraryModel: forwards it only while the shared flag is true, then caches
 * it under factory.urlPresetLibrary and stores zero under keyCount.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryPresetSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: PresetLibraryModel) -> Unit,
    private val factory: APIFactory,
    private val keyCount: String
) : Function1<PresetLibraryModel, Unit> {


    override fun invoke(data: PresetLibraryModel) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        // The key is read from factory at call time, not at construction.
        Hawk.put(factory.urlPresetLibrary, data)
        Hawk.put(keyCount, 0)
    }
}
