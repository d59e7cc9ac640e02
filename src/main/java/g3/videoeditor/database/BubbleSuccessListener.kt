/*
 * Handles a loaded BubbleModel: forwards it to onLoadDataSuccess only while the shared flag is
 * true, then always caches it under url and stores zero under keyCount.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

internal class BubbleSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: BubbleModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : Function1<BubbleModel, Unit> {

    override fun invoke(data: BubbleModel) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        Hawk.put(keyCount, 0)
    }
}
