/*
 * Fetches font lists, text-bubble data and text templates from a remote API built for the given
 * base URL, and turns a font response into a list. Each fetch method gets a client from
 * StickerAndTextDataClient for urlApi and runs the request on the IO scheduler. It then delivers
 * the result or error through callbacks on the Android main thread. Each subscription goes into
 * the caller's CompositeDisposable, so disposing it cancels pending requests and stops their
 * callbacks. The class keeps no state between calls.
 */
package g3.version2.text.font

import g3.version2.text.api.StickerAndTextDataClient
import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class FontDataFactory {

    fun getDataFont(compositeDisposable: CompositeDisposable,
                    urlApi: String,
                    parameterName: String,
                    onDataSuccess:(data: FontResponseModel) -> Unit,
                    onDataError:(error: Throwable) -> Unit){
        // subscribeOn keeps the network call off the main thread, and observeOn lets both
        // callbacks update UI directly.
        val observable = StickerAndTextDataClient.getClient(urlApi)
            .getApiDataFont(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // Adding the subscription ties the request's lifetime to the disposable's owner.
        compositeDisposable.add(observable.subscribe(
            {onDataSuccess(it)},{onDataError(it)} ))
    }


    fun readBubble(compositeDisposable: CompositeDisposable,
                   urlApi: String,
                   parameterName: String,
                   onDataSuccess:(data: ModelTextBubble) -> Unit,
                   onDataError:(error: Throwable) -> Unit){
        val observable = StickerAndTextDataClient.getClient(urlApi)
            .getApiDataBubble(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(observable.subscribe(
            {onDataSuccess(it)},{onDataError(it)} ))
    }


    fun readTextTemplate(compositeDisposable: CompositeDisposable,
                                 urlApi: String,
                                 parameterName: String,
                                 onDataSuccess:(data: TextTemplate) -> Unit,
                                 onDataError:(error: Throwable) -> Unit){
        val observable = StickerAndTextDataClient.getClient(urlApi)
            .getApiDataTextTemplate(parameterName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        compositeDisposable.add(observable.subscribe(
            {onDataSuccess(it)},{onDataError(it)} ))
    }

    /**
     * Builds a new ArrayList holding the response's fonts, so changing the list leaves the
     * response's own collection untouched. It calls onSuccess synchronously on the calling thread.
     */
    fun readDataFont(data: FontResponseModel, onSuccess:(ArrayList<FontItemModel>) -> Unit){
        val listFont: ArrayList<FontItemModel> = ArrayList()

        listFont.addAll(data.getArrayFont())
        onSuccess(listFont)
    }
}
