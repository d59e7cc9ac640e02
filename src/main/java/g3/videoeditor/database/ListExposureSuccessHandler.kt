/*
 * Success callback that caches exposure data in Hawk under url, forwarding it only while the
 * shared flag is set.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

class ListExposureSuccessHandler(private val isCallbackActive: Ref.BooleanRef,
                                 private val onLoadDataSuccess: (ExposureModel) -> Unit,
                                 private val url: String,
                                 private val keyCount: String): (ExposureModel) -> Unit   {
    override fun invoke(data: ExposureModel) {

            // Clearing the shared flag stops delivery but not the caching below.
            if(isCallbackActive.element ) onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        Hawk.put(keyCount, 0)

    }
}
