/*
 * Handles a loaded TextStyle: forwards it only while the shared flag is true, then caches it under
 * the key held in urlData and stores zero under keyCount.
 */
package g3.videoeditor.database

import android.util.Log
import com.orhanobut.hawk.Hawk
import g3.version2.text.entities.TextStyle
import kotlin.jvm.internal.Ref

internal class LibraryTextStyleSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: TextStyle) -> Unit,
    private val urlData: Ref.ObjectRef<String>,
    private val keyCount: String
) : Function1<TextStyle, Unit> {

    override fun invoke(it: TextStyle) {
        // listData must be non-null; otherwise !! throws before the callback or caching runs.
        Log.d("LOC_VP_S", "data, it=" + it.listData!!.size)
        if (isCallbackActive.element) onLoadDataSuccess.invoke(it)
        Hawk.put(urlData.element, it)
        Hawk.put(keyCount, 0)
    }
}
