/*
 * Success callback that forwards music data while the shared flag is set and caches it in Hawk.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

class MusicSuccessHandler(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (MusicModel) -> Unit,
    private val apiFactory: APIFactory,
    private val keyCount: String
) : (MusicModel) -> Unit {
    override fun invoke(data: MusicModel) {
        if (isCallbackActive.element) onLoadDataSuccess.invoke(data)
        // The cache key comes from apiFactory.urlMusic, not from a passed-in url.
        Hawk.put(apiFactory.urlMusic, data)
        Hawk.put(keyCount, 0)
    }
}
