/*
 * Handles a loaded DispersionModel: forwards it to onLoadDataSuccess only while the shared flag
 * holds true, then caches it in Hawk under url and stores zero under keyCount.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class DispersionSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: DispersionModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : Function1<DispersionModel, Unit> {

    override fun invoke(data: DispersionModel) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        Hawk.put(keyCount, 0)
    }
}
