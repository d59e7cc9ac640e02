/*
 * Handles loaded TransitionsData: forwards it to onLoadDataSuccess only while the shared flag is
 * true, then caches it under urlData's current key and stores zero under keyCount.
 */
package g3.videoeditor.database

import android.util.Log
import com.orhanobut.hawk.Hawk
import g3.version2.photos.transition.entities.TransitionsData
import kotlin.jvm.internal.Ref

internal class LibraryTransitionSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: TransitionsData) -> Unit,
    private val urlData: Ref.ObjectRef<String>,
    private val keyCount: String
) : Function1<TransitionsData, Unit> {

    override fun invoke(it: TransitionsData) {
        // listTrending must be non-null here; otherwise !! throws, and neither the callback nor
        // the Hawk writes happen.
        Log.d("LOC_VP_DATA", "size=" + it.listTrending!!.size)
        if (isCallbackActive.element) {
            onLoadDataSuccess.invoke(it)
        }
        // urlData is read when invoked, so the key set last by the caller is used.
        Hawk.put(urlData.element, it)
        Hawk.put(keyCount, 0)
    }
}
