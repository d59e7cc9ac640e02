/*
 * Turns every asset library into one call to the generic load. That call reads the Hawk cache and,
 * when there is none or a refresh is due, issues a Retrofit GET whose raw JsonElement Gson then
 * maps onto the library's model class. Each public loader only picks the URL, the model class and
 * the pair of listener types that receive the result. load hands those listeners a shared
 * Ref.BooleanRef flag and the COUNT_ key, so they share the cache state with it. Network work runs
 * on the io scheduler, and both callbacks come back on the Android main thread.
 */
package g3.videoeditor.database

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.orhanobut.hawk.Hawk
import g3.version2.effects.entities.EffectData
import g3.version2.photos.transition.entities.TransitionsData
import g3.version2.text.entities.TextStyle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Loads the asset libraries. A library is cached in Hawk under its URL; "COUNT_" + URL counts the
 * loads served from that cache since the last download. A load with a cache gives the cached data at
 * once and downloads again only when the count reaches MAX_COUNT_USE_CACHE; that download is then
 * cancelled for the callback (the caller already has data) and only refreshes the cache and resets
 * the count. Without a cache the download gives its data, or the failure, to the caller.
 */
class APIFactory(baseUrl: String) {
    /**
     * The URLs are mutable, and load keys both the cache and the COUNT_ entry by the exact string.
     * Changing one after construction therefore starts that library with no cache and a count of
     * zero. Each URL is the base plus library/<name>.json.
     */
    var urlBubble = baseUrl + "library/bubble.json"
    var urlDispersion = baseUrl + "library/dispersion.json"
    var urlEffect = baseUrl + "library/effect.json"
    var urlFrame = baseUrl + "library/frame.json"
    var urlBackgroundLibrary = baseUrl + "library/background.json"
    var urlEffectMusic = baseUrl + "library/effect_music.json"
    var urlExposure = baseUrl + "library/exposure.json"
    var urlListExposure = baseUrl + "library/list_exposure.json"
    var urlLibraryMusic = baseUrl + "library/library_music.json"
    var urlMusic = baseUrl + "library/music.json"
    var urlOverlayLibrary = baseUrl + "library/overlay.json"
    var urlPreset = baseUrl + "library/preset.json"
    var urlPresetLibrary = baseUrl + "library/preset_library.json"
    var urlSky = baseUrl + "library/sky.json"
    var urlSticker = baseUrl + "library/sticker.json"
    var urlTextStyle = baseUrl + "library/text_style.json"
    var urlTransition = baseUrl + "library/transition.json"

    /**
     * Second parse step: Retrofit only yields a JsonElement, and this instance converts it to the
     * model class the caller chose.
     */
    private val gson = Gson()
    private val api = Retrofit.Builder().baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build().create(LibraryApi::class.java)

    interface LibraryApi {
        @GET
        fun getData(@Url url: String): Observable<JsonElement>
    }

    /**
     * Every loader follows this template: the lambda gets the shared active flag, the COUNT_ key
     * and a fail wrapper from load, and must return the success and failure handlers, in that
     * order, as a Pair.
     */
    fun loadBubble(onLoadDataSuccess: (BubbleModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlBubble, BubbleModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            BubbleSuccessListener(flag, onLoadDataSuccess, urlBubble, key) to BubbleFailListener(fail) }

    fun loadDispersion(onLoadDataSuccess: (DispersionModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlDispersion, DispersionModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            DispersionSuccessListener(flag, onLoadDataSuccess, urlDispersion, key) to DispersionFailListener(fail) }

    fun loadEffect(onLoadDataSuccess: (EffectData) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlEffect, EffectData::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            EffectDataSuccessListener(flag, onLoadDataSuccess, urlEffect, key) to EffectDataFailListener(fail) }

    fun loadFrame(onLoadDataSuccess: (FrameModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlFrame, FrameModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            FrameSuccessListener(flag, onLoadDataSuccess, urlFrame, key) to FrameFailListener(fail) }

    /**
     * This loader hands its success listener the factory itself instead of the URL string;
     * loadMusic, loadOverlayLibrary and loadPresetLibrary do the same.
     */
    fun loadBackgroundLibrary(onLoadDataSuccess: (BackgroundModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlBackgroundLibrary, BackgroundModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryBackgroundSuccessListener(flag, onLoadDataSuccess, this, key) to LibraryBackgroundFailListener(fail) }

    fun loadEffectMusic(onLoadDataSuccess: (LibraryMusicModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlEffectMusic, LibraryMusicModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryEffectMusicSuccessListener(flag, onLoadDataSuccess, urlEffectMusic, key) to LibraryEffectMusicFailListener(fail) }

    fun loadExposure(onLoadDataSuccess: (ExposureModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlExposure, ExposureModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryExposureSuccessHandler(flag, onLoadDataSuccess, urlExposure, key) to LibraryExposureErrorHandler(fail) }

    /**
     * Uses the same model class as loadExposure but a different URL, so the two keep separate
     * cache entries and separate counts.
     */
    fun loadListExposure(onLoadDataSuccess: (ExposureModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlListExposure, ExposureModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            ListExposureSuccessHandler(flag, onLoadDataSuccess, urlListExposure, key) to ListExposureErrorHandler(fail) }

    fun loadLibraryMusic(onLoadDataSuccess: (LibraryMusicModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlLibraryMusic, LibraryMusicModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryMusicSuccessListener(flag, onLoadDataSuccess, urlLibraryMusic, key) to LibraryMusicFailListener(fail) }

    fun loadMusic(onLoadDataSuccess: (MusicModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlMusic, MusicModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            MusicSuccessHandler(flag, onLoadDataSuccess, this, key) to MusicErrorHandler(fail) }

    fun loadOverlayLibrary(onLoadDataSuccess: (OverlayModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlOverlayLibrary, OverlayModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryOverlaySuccessListener(flag, onLoadDataSuccess, this, key) to LibraryOverlayFailListener(fail) }

    fun loadPreset(onLoadDataSuccess: (PresetModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlPreset, PresetModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            PresetSuccessHandler(flag, onLoadDataSuccess, urlPreset, key) to PresetErrorHandler(fail) }

    fun loadPresetLibrary(onLoadDataSuccess: (PresetLibraryModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlPresetLibrary, PresetLibraryModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryPresetSuccessListener(flag, onLoadDataSuccess, this, key) to LibraryPresetFailListener(fail) }

    fun loadSky(onLoadDataSuccess: (SkyModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlSky, SkyModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            SkySuccessHandler(flag, onLoadDataSuccess, urlSky, key) to SkyErrorHandler(fail) }

    fun loadSticker(onLoadDataSuccess: (StickerModel) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlSticker, StickerModel::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            StickerSuccessHandler(flag, onLoadDataSuccess, urlSticker, key) to StickerErrorHandler(fail) }

    /**
     * Here and in loadTransition the URL is handed over boxed in a Ref.ObjectRef, which is what
     * these two listener types take.
     */
    fun loadTextStyle(onLoadDataSuccess: (TextStyle) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlTextStyle, TextStyle::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryTextStyleSuccessListener(flag, onLoadDataSuccess, Ref.ObjectRef<String>().apply { element = urlTextStyle }, key) to
                LibraryTextStyleFailListener(fail) }

    fun loadTransition(onLoadDataSuccess: (TransitionsData) -> Unit, onLoadDataFail: () -> Unit) =
        load(urlTransition, TransitionsData::class.java, onLoadDataSuccess, onLoadDataFail) { flag, key, fail ->
            LibraryTransitionSuccessListener(flag, onLoadDataSuccess, Ref.ObjectRef<String>().apply { element = urlTransition }, key) to
                LibraryTransitionErrorHandler(fail) }

    /**
     * The listeners factory is called only when a download is about to start, so a pure cache hit
     * builds no listeners.
     */
    private fun <T : Any> load(
        url: String, type: Class<T>, onLoadDataSuccess: (T) -> Unit, onLoadDataFail: () -> Unit,
        listeners: (isCallbackActive: Ref.BooleanRef, keyCount: String, onFail: () -> Unit) -> Pair<(T) -> Unit, (Throwable) -> Unit>
    ) {
        val keyCount = "COUNT_$url"
        // A mutable box rather than a local Boolean, so the listeners and the fail wrapper, which
        // run later on the main thread, see the value set below.
        val isCallbackActive = Ref.BooleanRef().apply { element = true }
        val cache: T? = Hawk.get(url, null)
        if (cache != null) {
            // Cached data reaches the caller synchronously, before any network work. The flag is
            // then cleared, so the fail wrapper stays silent and the listeners receive it as
            // inactive.
            onLoadDataSuccess(cache)
            isCallbackActive.element = false
            // Worked count with MAX_COUNT_USE_CACHE at 5: stored counts 0 to 3 become 1 to 4, are
            // saved, and return at once. A stored 4 becomes 5, is not saved, and falls through to
            // a download.
            val count = Hawk.get(keyCount, 0) + 1
            if (count < MAX_COUNT_USE_CACHE) {
                Hawk.put(keyCount, count)
                return
            }
        }
        // The wrapper checks the flag when the failure arrives, not now, so it calls
        // onLoadDataFail only when no cached data was given. The count 5 is never stored, so
        // unless the refresh resets the key, every later cached load downloads again.
        val (onSuccess, onFail) = listeners(isCallbackActive, keyCount) { if (isCallbackActive.element) onLoadDataFail() }
        // Parsing runs inside map on the io thread, so a network error and a body Gson cannot map
        // both reach onFail as a Throwable, on the main thread.
        api.getData(url).map { gson.fromJson(it, type) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onFail(it) })
    }

    companion object {
        /**
         * The number of cached loads that triggers a refresh: the first four consecutive cached
         * loads stay offline and the fifth also downloads.
         */
        const val MAX_COUNT_USE_CACHE = 5
    }
}
