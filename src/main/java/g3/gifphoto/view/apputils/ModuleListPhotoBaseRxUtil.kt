package g3.gifphoto.view.apputils

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ModuleListPhotoBaseRxUtil {
    val composite = CompositeDisposable()
    @SuppressLint("CheckResult")
    fun <T : Any> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Work runs on the io scheduler; both callbacks run on the main thread.
        composite.add(
            Observable.create(onSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        onSuccess(it)
                        // Disposing the composite ends every subscription in it, and later adds
                        // are disposed at once.
                        composite.dispose()
                    },
                    {
                        onError(it)
                    }
                )
        )
    }
}
