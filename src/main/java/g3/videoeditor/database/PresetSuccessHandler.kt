/*
 * Success callback that forwards preset data while the shared flag is set, then caches it in Hawk.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

class PresetSuccessHandler(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (PresetModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (PresetModel) -> Unit {
    override fun invoke(data: PresetModel) {
        if (isCallbackActive.element) onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        // Every success resets the keyCount entry to 0.
        Hawk.put(keyCount, 0)
    }
}
