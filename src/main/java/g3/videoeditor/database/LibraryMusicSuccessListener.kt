/*
 * Handles a loaded LibraryMusicModel: forwards it while the shared flag is true, then always
 * caches it in Hawk under url and stores zero under keyCount.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class LibraryMusicSuccessListener(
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
