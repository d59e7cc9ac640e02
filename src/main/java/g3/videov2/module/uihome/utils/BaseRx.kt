package g3.videov2.module.uihome.utils

import io.reactivex.disposables.CompositeDisposable

/** One Rx job: its subscriptions go into composite, which the job disposes when done. */
class BaseRx {
    val composite = CompositeDisposable()
}
