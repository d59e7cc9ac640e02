/*
 * Builds a Retrofit service that fetches font, bubble and text-template lists as JSON from a given
 * host. Every call is a GET of a name resolved against the base URL. Gson parses the reply into
 * the matching model, which comes back as an RxJava2 Observable, so no request is sent until it is
 * subscribed.
 */
package g3.version2.text.api

import g3.version2.text.entities.ModelTextBubble
import g3.version2.text.entities.TextTemplate
import g3.version2.text.font.FontResponseModel
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Each call to getClient builds a new Retrofit instance and service for the given host.
 */
object StickerAndTextDataClient {
    /** urlApi is the data host's base URL (ending with "/"); each call names the JSON file under it. */
    fun getClient(urlApi: String): StickerAndTextDataApi = Retrofit.Builder()
        .baseUrl(urlApi)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(StickerAndTextDataApi::class.java)
}

interface StickerAndTextDataApi {
    /**
     * encoded = true keeps slashes in the name as path separators, so a name with folders reaches
     * the nested file instead of being escaped.
     */
    @GET("{name}")
    fun getApiDataFont(@Path("name", encoded = true) parameterName: String): Observable<FontResponseModel>

    @GET("{name}")
    fun getApiDataBubble(@Path("name", encoded = true) parameterName: String): Observable<ModelTextBubble>

    @GET("{name}")
    fun getApiDataTextTemplate(@Path("name", encoded = true) parameterName: String): Observable<TextTemplate>
}
