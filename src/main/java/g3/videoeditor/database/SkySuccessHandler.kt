/*
 * Success callback that caches sky data in Hawk under url, delivering it only while the shared
 * flag is set.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

class SkySuccessHandler(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (SkyModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (SkyModel) -> Unit {
    override fun invoke(data: SkyModel) {
        if (isCallbackActive.element) onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        // keyCount is reset to 0 on each success.
        Hawk.put(keyCount, 0)
    }
}
