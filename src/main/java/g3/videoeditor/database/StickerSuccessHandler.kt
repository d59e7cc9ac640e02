/*
 * Success callback that forwards sticker data while the shared flag is set and caches it in Hawk.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import kotlin.jvm.internal.Ref

class StickerSuccessHandler(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (StickerModel) -> Unit,
    private val url: String,
    private val keyCount: String
) : (StickerModel) -> Unit {
    override fun invoke(data: StickerModel) {
        if (isCallbackActive.element) onLoadDataSuccess.invoke(data)
        // Storing runs even when delivery was skipped by a cleared flag.
        Hawk.put(url, data)
        Hawk.put(keyCount, 0)
    }
}
