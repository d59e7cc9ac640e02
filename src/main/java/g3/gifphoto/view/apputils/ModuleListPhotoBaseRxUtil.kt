/*
 * Runs a producer on the IO scheduler and hands each emitted value to onSuccess on the Android
 * main thread. Every subscription goes into one shared composite, so the owner can cancel all
 * pending work at once.
 */
package g3.gifphoto.view.apputils

import android.annotation.SuppressLint
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ModuleListPhotoBaseRxUtil {
    /**
     * Disposing or clearing this composite cancels every subscription still held in it.
     */
    val composite = CompositeDisposable()
    @SuppressLint("CheckResult")
    fun <T : Any> observableCreate(
        onSubscribe: (ObservableEmitter<T>) -> Unit,
        onSuccess: (T) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        var disposable: Disposable? = null
        disposable = Observable.create(onSubscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // After a value is delivered, removing the subscription from the composite
                        // also disposes it.
                        onSuccess(it)
                        // Only this task's subscription ends; the others in the composite keep
                        // running and later adds still run.
                        composite.remove(disposable!!)
                    },
                    {
                        onError(it)
                    }
                )
        composite.add(disposable)
    }
}
