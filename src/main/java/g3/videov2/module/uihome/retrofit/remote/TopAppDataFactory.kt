/*
 * Fetches the "more apps" list over HTTP with Retrofit, RxJava and Gson, then hands the parsed
 * response or the error to callbacks. The caller owns the CompositeDisposable, and disposing it
 * cancels a request that is still running. readDataTopApp then turns a response into a plain list.
 */
package g3.videov2.module.uihome.retrofit.remote

import g3.videov2.module.uihome.entities.TopAppDataModel
import g3.videov2.module.uihome.entities.TopAppResponseModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/** Loads the "more apps" list (JSON, see TopAppResponseModel) from baseUrl + path. */
class TopAppDataFactory {
    interface TopAppApi {
        @GET
        fun getTopApp(@Url path: String): Observable<TopAppResponseModel>
    }

    fun getDataTopApp(
        compositeDisposable: CompositeDisposable,
        baseUrl: String,
        path: String,
        onSuccess: (TopAppResponseModel) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // A new client is built on each call. Retrofit rejects a baseUrl that does not end with
        // "/".
        val api = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(TopAppApi::class.java)
        // The request runs on the io scheduler and both callbacks run on the main thread. Adding
        // the subscription to the composite ties its life to the caller.
        compositeDisposable.add(
            api.getTopApp(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(GetDataTopAppSuccess(onSuccess)::invoke, GetDataTopAppError(onError)::invoke)
        )
    }

    fun readDataTopApp(data: TopAppResponseModel, onList: (ArrayList<TopAppDataModel>) -> Unit) {
        // A missing listApp gives an empty list, never null, and the list passed on is a new
        // ArrayList.
        onList(ArrayList(data.listApp.orEmpty()))
    }
}
