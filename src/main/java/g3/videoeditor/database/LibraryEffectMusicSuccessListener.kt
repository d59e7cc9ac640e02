/*
 * Handles a loaded LibraryMusicModel by calling onLoadDataSuccess only if the shared flag is still
 * true. Caching under url and zeroing keyCount happen either way.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryEffectMusicSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: LibraryMusicModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : Function1<LibraryMusicModel, Unit> {

    override fun invoke(data: LibraryMusicModel) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        Hawk.put(keyCount, 0)
    }
}
