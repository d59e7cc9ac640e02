/*
 * Handles loaded EffectData by calling onLoadDataSuccess only if the caller's shared flag is still
 * true. Caching under url and zeroing keyCount happen whether or not the callback ran.
 */
package g3.videoeditor.database

import com.orhanobut.hawk.Hawk
import g3.version2.effects.entities.EffectData
import kotlin.jvm.internal.Ref

internal class EffectDataSuccessListener(
    private val isCallbackActive: Ref.BooleanRef,
    private val onLoadDataSuccess: (data: EffectData) -> Unit,
    private val url: String,
    private val keyCount: String
) : Function1<EffectData, Unit> {

    override fun invoke(data: EffectData) {
        if (isCallbackActive.element)
            onLoadDataSuccess.invoke(data)
        Hawk.put(url, data)
        Hawk.put(keyCount, 0)
    }
}
