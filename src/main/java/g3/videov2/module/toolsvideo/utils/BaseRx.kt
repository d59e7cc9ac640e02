/*
 * Owns one CompositeDisposable for grouping Rx subscriptions so they can be disposed together.
 */
package g3.videov2.module.toolsvideo.utils

import io.reactivex.disposables.CompositeDisposable

class BaseRx {
    val composite = CompositeDisposable()
}
