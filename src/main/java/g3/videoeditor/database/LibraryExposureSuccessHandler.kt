/*
 * Success callback that passes exposure data on while the shared flag is set, then caches it in
 * Hawk.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

class LibraryExposureSuccessHandler(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (ExposureModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (ExposureModel) -> Unit {
    override fun invoke(data: ExposureModel) {
        if (isCallbackActive.element) onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        // Each success resets the keyCount entry to 0.
        Hawk.put(keyCount, 0)
    }
}
