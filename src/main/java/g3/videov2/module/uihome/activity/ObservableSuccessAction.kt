/*
 * Wraps a success callback so the given BaseRx composite is disposed right after the callback
 * runs.
 */
package g3.videov2.module.uihome.activity

import g3.videov2.module.uihome.utils.BaseRx

internal class ObservableSuccessAction(private val onSuccess: Function1<Any, Unit>, private val rx: BaseRx) :
    Function1<Any, Unit> {
    override fun invoke(t: Any) {
        onSuccess(t)
        rx.composite.dispose()
    }
}
