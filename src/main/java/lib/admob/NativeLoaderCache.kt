/*
 * Keeps one native ad cached in a singleton and draws it into every container registered for the
 * activity held in activityCurrent. Loading runs as a waterfall: loadWaterfallNativeForCache takes
 * the first id from a list, loadOneNativeForCache requests it through AdLoader, and each failure
 * moves on to the next id until the list is empty. A successful load stores the ad in
 * nativeAdCache. displayAll then inflates one layout per registered container, binds the ad
 * through displayNativeAd and fades the layout in. When a waterfall ends,
 * reloadTimeWaitForReloadChange schedules the next one after timeWaitForReload milliseconds.
 * Containers are kept in managerHasMapLayoutForShowAds under the activity's localClassName, so
 * activityCurrent must be set before containers are registered or drawn.
 */
package lib.admob

import android.app.Activity
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView

import g3.moduleadsmanager.AdsManager
import g3.moduleadsmanager.R

import io.reactivex.disposables.Disposable

import lib.mylibutils.MyLog
import lib.mylibutils.UtilLibKotlin

object NativeLoaderCache {
    var TAG: String = NativeLoaderCache::class.java.simpleName

    //    native ads
    var adChoicePosition: Int = NativeAdOptions.ADCHOICES_TOP_LEFT

    const val ONE_SECOND = 1000
    const val TWO_SECOND = 2 * ONE_SECOND

    /**
     * True while a waterfall is running. When the reload timer fires while this is set, it starts
     * nothing. The flag is cleared on success, after the last id fails, after a click, and by init
     * and destroy.
     */
    var isLoadingAds = false
    var isFirstLoadNative = false
    var isFirstCallBack = false

    /**
     * The single ad shared by all registered containers. Each new load destroys the previous ad
     * and replaces it. The field is null before the first load and after destroy, and every
     * display routine does nothing while it is null.
     */
    var nativeAdCache: NativeAd? = null

    /**
     * The activity whose containers are drawn and whose UI thread runs all view work. The reload
     * timer also passes it to new waterfalls, and nothing loads while it is null.
     */
    var activityCurrent: Activity? = null

    /**
     * While true, displayAds, displayAll and reDisplay skip drawing. destroy sets it to true.
     */
    var isPauseActivity = false

    /**
     * Handle of the pending reload timer. It is always disposed before a new timer is stored, so
     * this object keeps at most one timer pending.
     */
    var disposable: Disposable? = null

    /**
     * Only read by the "Total time load native" log in loadOneNativeForCache. This object never
     * assigns it, so the logged total is the time since 0 unless it is set from outside.
     */
    var saveStartTimeReload: Long = 0

    /**
     * Caller listener given to waterfalls that the reload timer starts.
     */
    var onAdListener: AdListener? = null


    /**
     * Replaces the container map with an empty one. This drops the registrations of every
     * activity.
     */
    @JvmStatic
    fun init() {
        managerHasMapLayoutForShowAds = HashMap()
        managerHasMapLayoutForShowAds.clear()
    }

    /**
     * Stores the AdChoices placement and the caller listener for timer-started waterfalls, clears
     * the loading flags and starts the reload timer. Nothing loads right away: the first waterfall
     * starts after timeWaitForReload milliseconds (60000 by default), and only if activityCurrent
     * is non-null at that moment. The parameter defaults to ADCHOICES_TOP_RIGHT, while the field
     * starts as ADCHOICES_TOP_LEFT.
     */
    @JvmStatic
    fun init(adChoicePositionParam: Int = NativeAdOptions.ADCHOICES_TOP_RIGHT, onAdListenerParam: AdListener?) {
        MyLog.d(TAG, "init")

        adChoicePosition = adChoicePositionParam
        onAdListener = onAdListenerParam

        isLoadingAds = false
        isFirstCallBack = false
        reloadTimeWaitForReloadChange()
    }

    /**
     * Both the success path and the final-failure path of a waterfall call this method, so loading
     * repeats as a loop: waterfall, wait, waterfall. The id list comes fresh from
     * MyAdMob.getIdAdsInListIdFullHasTime() each time the timer fires.
     */
    private fun reloadTimeWaitForReloadChange() {
        disposable?.dispose()
        // The delay is read when the timer is scheduled. A later change to timeWaitForReload only
        // takes effect after the timer is rescheduled.
        disposable = AdsAdMobUtils.startTimer(timeWaitForReload) {
            MyLog.d(TAG, "reloadTimeWaitForReloadChange isLoadingAds = $isLoadingAds")

            // A timer that fires during a waterfall does nothing and schedules nothing. The next
            // reload then comes only from that waterfall's own end.
            if (!isLoadingAds) {
                activityCurrent?.let { loadWaterfallNativeForCache(it, MyAdMob.getIdAdsInListIdFullHasTime(), adChoicePosition, onAdListener) }
            } else {
                MyLog.e(TAG, "reloadTimeWaitForReloadChange ads is loading isLoadingAds = $isLoadingAds")
            }
        }
    }

    /**
     * Every assignment after the first passes through this setter. While
     * isOverrideTimeWaitForReload is true, the assigned value is discarded. For example, a
     * HIGH_ECPM success assigning 30000 with the override on stores 120000.
     */
    var timeWaitForReload = 60000
        set(value) {
            field = value

            if (isOverrideTimeWaitForReload) {
                field = timeOverrideTimeWaitForReload

                MyLog.d(TAG, "isOverrideTimeWaitForReload = true")
            }

            MyLog.d(TAG, "timeWaitForReload = $field")
        }

    /**
     * Tries the head of listIdAds, keeping its id, its timeDelayForLoad and its eCPM tier. For a
     * list [A, B, C]: A is requested first. If A fails, the method calls itself with [B, C]. If B
     * loads, the next wait follows B's tier. If C also fails, the wait becomes C's
     * timeDelayForLoad and only C's error reaches the caller.
     */
    @JvmStatic
    fun loadWaterfallNativeForCache(activity: Activity?, listIdAds: ArrayList<IdAdsModel>, adChoicePosition: Int, onAdListenerParam: AdListener?) {
        MyLog.d(TAG, "loadWaterfallNativeForCache")

        var timeWaitForReloadTmp = 0
        var listIdAdsNew = ArrayList<IdAdsModel>()
        var strIdAdsTmp = ""
        var typeECPMTmp: String? = ""

        // An empty list or a null activity fails at once with a bare code-0 LoadAdError. This path
        // leaves isLoadingAds unchanged and schedules no reload timer.
        if (listIdAds.size == 0 || activity == null) {
            MyLog.e(TAG, "loadWaterfallNativeForCache fail")
            onAdListenerParam?.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
            return
        } else {
            // Cleared when the waterfall ends, on a load or after its last id fails.
            isLoadingAds = true
            timeWaitForReloadTmp = listIdAds.get(0).timeDelayForLoad
            strIdAdsTmp = listIdAds.get(0).idAds
            typeECPMTmp = listIdAds.get(0).typeECPM

            // The caller's own list loses its first element here. The remaining ids are then
            // copied, so the listener below recurses on its own list.
            listIdAds.removeAt(0)
            listIdAdsNew.addAll(listIdAds)

            MyLog.d(TAG, "listIdAds = $listIdAds")
            MyLog.d(TAG, "listIdAdsNew = $listIdAdsNew")
            MyLog.d(TAG, "timeWaitForReloadTmp = $timeWaitForReloadTmp")
            MyLog.d(TAG, "_______")

            // Loads the next id of the waterfall when the current one fails
            val onAdListenerLocal = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    MyLog.d(TAG, "loadWaterfallNativeForCache onAdLoaded idAds = $strIdAdsTmp")

                    isLoadingAds = false
                    // A null tier becomes "", which getTimeWaitForReloadByTypeEcpm treats like
                    // HIGH_ECPM.
                    timeWaitForReload = getTimeWaitForReloadByTypeEcpm(typeECPMTmp ?: "")
                    reloadTimeWaitForReloadChange()

                    displayAll()
                    onAdListenerParam?.onAdLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    // isLoadingAds stays true across the whole chain of recursive calls. Errors
                    // from intermediate ids are not passed to the caller.
                    if (listIdAdsNew.size > 0) {
                        loadWaterfallNativeForCache(activity, listIdAdsNew, adChoicePosition, onAdListenerParam)
                    } else {
                        isLoadingAds = false
                        // After the last id fails, the next attempt waits for the delay configured
                        // on that last id.
                        timeWaitForReload = timeWaitForReloadTmp
                        reloadTimeWaitForReloadChange()

                        onAdListenerParam?.onAdFailedToLoad(loadAdError)
                    }
                }
            }

            loadOneNativeForCache(
                activity = activity,
                idAd = strIdAdsTmp,
                adChoicePosition = adChoicePosition,
                onAdListener = onAdListenerLocal)
        }
    }


    /**
     * After a click, schedules a reload in 60000 ms (or the override value) so the clicked ad gets
     * replaced. It clears isLoadingAds even if a waterfall is still running.
     */
    private fun reloadWhenClickOnAds() {
        isLoadingAds = false
        timeWaitForReload = 60000
        isFirstCallBack = false
        reloadTimeWaitForReloadChange()
    }

    @JvmStatic
    fun loadOneNativeForCache(activity: Activity, idAd: String, adChoicePosition: Int, onAdListener: AdListener) {
        MyLog.d(TAG, "loadOneNativeForCache")

        if (!UtilLibKotlin.isConnectedToNetwork(activity)) {
            MyLog.e(TAG, "loadOneNativeForCache not internet connection")
            onAdListener.onAdFailedToLoad(LoadAdError(0, "", "", null, null))
            return
        }

        var idAdLoad = idAd
        // In non-release builds, this fixed id replaces every requested id, so every step of a
        // waterfall asks for the same unit.
        if (!MyAdMob.isRelease()) {
            idAdLoad = "ca-app-pub-3940256099942544/2247696110"
        }

        // Immutable copy that the listeners capture for their log lines.
        val strIdAds = idAdLoad
        val startTime = System.currentTimeMillis()

        val adLoader: AdLoader = AdLoader.Builder(activity, idAdLoad)
            .withAdListener(object : AdListener() {
                override fun onAdLoaded() {
                    MyLog.d(TAG, "loadOneNativeCache onAdLoaded strIdAds = $strIdAds \nTime loaded one ID = ${System.currentTimeMillis() - startTime} \nTotal time load native = ${System.currentTimeMillis() - saveStartTimeReload}")
                    onAdListener.onAdLoaded()
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)

                    MyLog.e(TAG, "loadOneNativeCache onAdFailedToLoad strIdAds = $strIdAds \nTime load fail one ID = ${System.currentTimeMillis() - startTime}")
                    onAdListener.onAdFailedToLoad(loadAdError)
                }

                // A click schedules a reload through reloadWhenClickOnAds. It does not otherwise
                // change the shown ad.
                override fun onAdClicked() {
                    super.onAdClicked()
                    MyLog.e(TAG, "loadOneNativeCache onAdClicked")

                    reloadWhenClickOnAds()
                }
            })
            .forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                override fun onNativeAdLoaded(nativeAd: NativeAd) {
                    // The ad it replaces is released; displayAll binds the new one next.
                    nativeAdCache?.destroy()
                    // Stored in the shared field, so later displayAds, displayAll and reDisplay
                    // calls draw this ad.
                    nativeAdCache = nativeAd
                    MyLog.d(TAG, "loadOneNativeForCache nativeAdCache = $nativeAdCache")
                }
            })
            .withNativeAdOptions(
                NativeAdOptions.Builder().setAdChoicesPlacement(adChoicePosition)
                    .build()
            )
            .build()

        adLoader.loadAd(AdRequest.Builder().build())
    }

    /**
     * Shows a placeholder in rootView, registers the container under the current activity, and
     * draws the cached ad at once if one exists. When isAds or isNativeAdmob is false, it returns
     * without registering anything. A null adsControl passes both of these checks. Premium users
     * get an emptied, zero-height container and no registration. layoutSubscribe, when given,
     * replaces the loading placeholder.
     */
    fun displayAds(idLayoutUnifiedCustom: Int?, rootView: ViewGroup?, adsSize: Int?, idLayoutCustomLoading: Int?, layoutSubscribe: ViewGroup? = null) {
        MyLog.d(TAG, "displayAds")

        if (AdsManager.getInstance1().adsControl?.isAds == false) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        if (AdsManager.getInstance1().adsControl?.isNativeAdmob == false) {
            MyLog.e(TAG, "displayAds isNativeAdmob = false")
            return
        }

        if (activityCurrent == null || rootView == null) {
            MyLog.e(TAG, "displayAds nativeAdCache = $nativeAdCache \n activity = $activityCurrent \n rootView = $rootView \n idLayoutUnifiedCustom = $idLayoutUnifiedCustom")
            return
        }

        if (AdsManager.getInstance1().isPremium()) {
            MyLog.e(TAG, "AdsManager.getInstance().isPremium == true")

            activityCurrent?.let {
                it.runOnUiThread {
                    rootView.removeAllViews()
                    // rootView must already have layout params here, i.e. it must be inside a
                    // parent.
                    rootView.layoutParams.height = 0
                }
            }

            return
        }

        // This block is posted before the ad-drawing block at the end of the method, so the
        // placeholder is set first and the ad replaces it afterwards.
        activityCurrent?.let {
            it.runOnUiThread {
                if (layoutSubscribe != null) {
                    rootView?.removeAllViews()
                    rootView?.addView(layoutSubscribe)
                } else {
                    // The loading layout is chosen by adsSize unless idLayoutCustomLoading is
                    // given, in which case that layout is inflated instead.
                    var layoutLoadingAds: ViewGroup = getLayoutLoadingAdsBySize(activityCurrent!!, adsSize)

                    idLayoutCustomLoading?.let {
                        layoutLoadingAds = LayoutInflater.from(activityCurrent!!).inflate(it, null) as ViewGroup

                        MyLog.d(TAG, "displayAds custom layout loading with idLayoutCustomLoading = $idLayoutCustomLoading")
                    }

                    rootView?.removeAllViews()
                    rootView?.addView(layoutLoadingAds)
                }
            }
        }

        var list = ArrayList<ItemAds>()
        // The list taken from the map is the stored object itself, so adding to it updates the map
        // entry. The put call below matters only when the list is new.
        if (managerHasMapLayoutForShowAds.containsKey(activityCurrent?.localClassName)) {
            list = managerHasMapLayoutForShowAds.get(activityCurrent!!.localClassName)!!
        }

        val item = ItemAds()
        item.idLayoutUnifiedCustom = idLayoutUnifiedCustom
        item.rootView = rootView
        item.adsSize = adsSize
        if (!list.contains(item)) {
            list.add(item)

            MyLog.d(TAG, "Add layout to list idLayoutUnifiedCustom = $idLayoutUnifiedCustom rootView = $rootView activityCurrent!!.localClassName = ${activityCurrent?.localClassName}")
        }

        managerHasMapLayoutForShowAds.put(activityCurrent!!.localClassName, list)

        // The state is checked here to avoid posting, and checked again inside the block. destroy
        // or a pause can happen before the posted block runs.
        if (nativeAdCache != null && activityCurrent != null && !isPauseActivity) {
            activityCurrent?.let {
                it.runOnUiThread {
                    if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
                        return@runOnUiThread
                    }

                    // A custom layout replaces the size-based layout entirely. Its root must be a
                    // NativeAdView, or the cast fails.
                    var layoutAds: NativeAdView = getLayoutAdsBySize(activityCurrent!!, adsSize)
                    idLayoutUnifiedCustom?.let {
                        layoutAds = LayoutInflater.from(activityCurrent!!).inflate(it, null) as NativeAdView
                    }

                    // Each container gets its own inflated view, while the same NativeAd is bound
                    // to all of them.
                    nativeAdCache?.let { displayNativeAd(it, layoutAds) }

                    rootView?.removeAllViews()
                    rootView?.addView(layoutAds)

                    animShowView(layoutAds)
                }
            }
        }
    }

    /**
     * Does the placeholder work and registration of displayAds, but skips the ads, premium and
     * native checks and never draws the ad. The container stays on its placeholder until the next
     * displayAll or reDisplay. While activityCurrent is null, nothing is shown and nothing is
     * stored.
     */
    fun addLayoutToList(idLayoutUnifiedCustom: Int?, rootView: ViewGroup?, adsSize: Int?, idLayoutCustomLoading: Int?, layoutSubscribe: ViewGroup? = null) {
        MyLog.d(TAG, "addLayoutToList")

        activityCurrent?.let {
            it.runOnUiThread {
                if (layoutSubscribe != null) {
                    rootView?.removeAllViews()
                    rootView?.addView(layoutSubscribe)
                } else {
                    var layoutLoadingAds: ViewGroup = getLayoutLoadingAdsBySize(activityCurrent!!, adsSize)

                    idLayoutCustomLoading?.let {
                        layoutLoadingAds = LayoutInflater.from(activityCurrent!!).inflate(it, null) as ViewGroup

                        MyLog.d(TAG, "addLayoutToList displayAds custom layout loading with idLayoutCustomLoading = $idLayoutCustomLoading")
                    }

                    rootView?.removeAllViews()
                    rootView?.addView(layoutLoadingAds)
                }
            }
        }

        var list = ArrayList<ItemAds>()
        if (managerHasMapLayoutForShowAds.containsKey(activityCurrent?.localClassName)) {
            list = managerHasMapLayoutForShowAds.get(activityCurrent!!.localClassName)!!
        }

        val item = ItemAds()
        item.idLayoutUnifiedCustom = idLayoutUnifiedCustom
        item.rootView = rootView
        item.adsSize = adsSize
        if (!list.contains(item)) {
            list.add(item)

            MyLog.d(TAG, "addLayoutToList Add layout to list idLayoutUnifiedCustom = $idLayoutUnifiedCustom rootView = $rootView activityCurrent!!.localClassName = ${activityCurrent?.localClassName}")
        }

        activityCurrent?.let {
            managerHasMapLayoutForShowAds.put(activityCurrent!!.localClassName, list)
        }
    }

    /**
     * Hook called at the end of each displayAll that passes its checks. The posted UI work may not
     * have run yet when it is called. The default does nothing.
     */
    var onCallDisplayAll: () -> Unit = {}

    /**
     * Runs after every successful load. It redraws each container registered under the current
     * activity's class name with the cached ad. If the ad or activity is null, the activity is
     * paused, ads or native ads are off, or the user is premium, it returns without drawing or
     * calling onCallDisplayAll.
     */
    fun displayAll() {
        if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
            return
        }

        if (AdsManager.getInstance1().adsControl?.isAds == false) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        if (AdsManager.getInstance1().isPremium()) {
            MyLog.e(TAG, "displayAds isAds = false")
            return
        }

        if (AdsManager.getInstance1().adsControl?.isNativeAdmob == false) {
            MyLog.e(TAG, "displayAds isNativeAdmob = false")
            return
        }

        MyLog.d(TAG, "displayAll")

        // Only the entry whose key equals the current activity's class name is drawn. Containers
        // of other activities wait until their activity is current again.
        for (item in managerHasMapLayoutForShowAds) {
            MyLog.d(TAG, "displayAll item.key = ${item.key} activityCurrent!!.localClassName = ${activityCurrent!!.localClassName}")

            if (item.key == activityCurrent?.localClassName) {
                val list = item.value
                MyLog.d(TAG, "displayAll activity = ${activityCurrent!!.localClassName} total view ads = ${list.size}")

                for (entry in list) {
                    val idLayoutUnifiedCustom = entry.idLayoutUnifiedCustom
                    val rootView = entry.rootView
                    val adsSize = entry.adsSize

                    MyLog.d(TAG, "displayAll idLayoutUnifiedCustom = ${idLayoutUnifiedCustom}")

                    activityCurrent?.let {
                        // The label lets the checks below leave only this posted block.
                        it.runOnUiThread call@{
                            if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
                                return@call
                            }

                            // Premium status is checked again on the UI thread. If the user became
                            // premium, the container is collapsed instead of filled.
                            if (AdsManager.getInstance1().isPremium()) {
                                MyLog.e(TAG, "displayAll AdsManager.getInstance().isPremium == true")

                                activityCurrent?.let {
                                    it.runOnUiThread {
                                        rootView?.removeAllViews()
                                        rootView?.layoutParams?.height = 0
                                    }
                                }

                                return@call
                            }

                            var layoutAds: NativeAdView = getLayoutAdsBySize(activityCurrent!!, adsSize)
                            idLayoutUnifiedCustom?.let {
                                layoutAds = LayoutInflater.from(activityCurrent!!).inflate(it, null) as NativeAdView
                            }

                            nativeAdCache?.let { displayNativeAd(it, layoutAds) }

                            rootView?.removeAllViews()
                            rootView?.addView(layoutAds)

                            animShowView(layoutAds)
                        }
                    }
                }
            }
        }

        onCallDisplayAll()
    }


    /**
     * Redraws a single registered container: the first entry of activity's class whose rootView is
     * rootViewParam. Because of the check below, an ad whose media content is null still proceeds.
     * The drawing itself runs on activityCurrent's UI thread.
     */
    fun reDisplay(activity: Activity, rootViewParam: ViewGroup) {
        // Ads whose media has no video are not redisplayed
        if (nativeAdCache?.mediaContent != null && !nativeAdCache?.mediaContent!!.hasVideoContent()) {
            return
        }

        for (item in managerHasMapLayoutForShowAds) {
            if (item.key == activity.localClassName) {
                val list = item.value
                for (entry in list) {
                    if (rootViewParam == entry.rootView) {
                        val idLayoutUnifiedCustom = entry.idLayoutUnifiedCustom
                        // Non-null here, because it equals the non-null rootViewParam.
                        val rootView = entry.rootView!!
                        val adsSize = entry.adsSize

                        MyLog.d(TAG, "reDisplay idLayoutUnifiedCustom = ${idLayoutUnifiedCustom}")

                        activityCurrent?.let {
                            it.runOnUiThread {
                                if (nativeAdCache == null || activityCurrent == null || isPauseActivity) {
                                    return@runOnUiThread
                                }

                                var layoutAds: NativeAdView = getLayoutAdsBySize(activityCurrent!!, adsSize)
                                idLayoutUnifiedCustom?.let {
                                    layoutAds = LayoutInflater.from(activityCurrent!!).inflate(it, null) as NativeAdView
                                }

                                nativeAdCache?.let { displayNativeAd(it, layoutAds) }

                                rootView.removeAllViews()
                                rootView.addView(layoutAds)

                                animShowView(layoutAds)
                            }
                        }
                        // Only the first matching entry is redrawn. The outer break stops after
                        // the activity's key, since map keys are unique.
                        break
                    }
                }
                break
            }
        }
    }

    /**
     * Unregisters the first entry for rootViewParam under activity's class name. The view's
     * current content and the cached ad are left as they are. An emptied list stays in the map.
     */
    fun removeLayoutAds(activity: Activity, rootViewParam: ViewGroup) {
        for (item in managerHasMapLayoutForShowAds) {
            if (item.key == activity.localClassName) {
                val list: ArrayList<ItemAds> = item.value
                val indexFill = list.indexOfFirst {
                    rootViewParam == it.rootView
                }
                if (indexFill != -1) {
                    try {
                        list.removeAt(indexFill)
                    } catch (e: Exception) {
                    }
                }
                break
            }
        }
    }

    /**
     * Binds the ad's assets to the views in adView that carry the fixed ad_* ids. Any layout used
     * here must use those ids. Views that are missing are skipped. Views that are found are cast
     * to TextView, ImageView or RatingBar, so they must be of those types. All asset views are
     * registered before setNativeAd is called.
     */
    private fun displayNativeAd(nativeAd: NativeAd, adView: NativeAdView) {
        adView.mediaView = adView.findViewById<View>(R.id.ad_media) as MediaView?

        adView.headlineView = adView.findViewById<View>(R.id.ad_headline)
        adView.bodyView = adView.findViewById<View>(R.id.ad_body)
        adView.callToActionView = adView.findViewById<View>(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById<View>(R.id.ad_app_icon)
        adView.priceView = adView.findViewById<View>(R.id.ad_price)
        adView.starRatingView = adView.findViewById<View>(R.id.ad_stars)
        adView.storeView = adView.findViewById<View>(R.id.ad_store)
        adView.advertiserView = adView.findViewById<View>(R.id.ad_advertiser)

        if (adView.headlineView != null) {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        // If the layout has no ad_media view, the media content is not set.
        if (nativeAd.mediaContent != null) {
            adView.mediaView?.setMediaContent(nativeAd.mediaContent!!)

            MyLog.d("displayNativeAd", "nativeAd.mediaContent?.hasVideoContent = ${nativeAd.mediaContent?.hasVideoContent()}")
        }

        if (adView.bodyView != null) {
            if (nativeAd.body == null) {
                (adView.bodyView as TextView).text = ""
            } else {
                (adView.bodyView as TextView).text = nativeAd.body
            }
        }

        if (adView.callToActionView != null) {
            val leftButton = adView.callToActionView as TextView
            // Colors are applied only when colorBackgroundNative is non-empty. Both it and
            // colorTextNative must then be strings Color.parseColor accepts, or it throws
            // IllegalArgumentException.
            if (MyAdMob.colorBackgroundNative.isNotEmpty()) {
                leftButton.setBackgroundColor(Color.parseColor(MyAdMob.colorBackgroundNative))
                leftButton.setTextColor(Color.parseColor(MyAdMob.colorTextNative))
            }

            if (nativeAd.callToAction != null) {
                leftButton.text = nativeAd.callToAction
            }
        }

        if (adView.iconView != null) {
            val iconView = adView.iconView as ImageView
            // A missing icon hides the icon view rather than leaving an empty image.
            if (nativeAd.icon == null) {
                iconView.visibility = View.GONE
            } else {
                iconView.setImageDrawable(nativeAd.icon?.drawable)
                iconView.visibility = View.VISIBLE
            }
        }

        // For price, store and stars, a null asset leaves the text or rating that came from the
        // layout.
        if (adView.priceView != null) {
            if (nativeAd.price != null) {
                (adView.priceView as TextView).text = nativeAd.price
            }
        }

        if (adView.storeView != null) {
            if (nativeAd.store != null) {
                (adView.storeView as TextView).text = nativeAd.store
            }
        }

        if (adView.starRatingView != null) {
            if (nativeAd.starRating != null) {
                (adView.starRatingView as RatingBar).rating = nativeAd.starRating!!.toFloat()
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Starts with the large layout, and each matching size check below replaces it. A null or
     * unmatched size keeps the large layout. If two size constants are equal, the later check
     * wins.
     */
    private fun getLayoutAdsBySize(activity: Activity, nativeSize: Int?): NativeAdView {
        var layoutAds: NativeAdView

        layoutAds = LayoutInflater.from(activity!!).inflate(R.layout.admob_native_ad_lager_layout, null) as NativeAdView

        if (nativeSize == MyAdMob.nativeSmall) {
            layoutAds = LayoutInflater.from(activity!!).inflate(R.layout.admob_native_ad_small_layout, null) as NativeAdView
        }

        if (nativeSize == MyAdMob.native50dp) {
            layoutAds = LayoutInflater.from(activity!!).inflate(R.layout.admob_native_ad_50dp_layout, null) as NativeAdView
        }
        
        if (nativeSize == MyAdMob.native180) {
            layoutAds = LayoutInflater.from(activity!!).inflate(R.layout.admob_native_ad_180_layout, null) as NativeAdView
        }
        
        if (nativeSize == MyAdMob.nativeLagerItem) {
            layoutAds = LayoutInflater.from(activity!!).inflate(R.layout.admob_native_ad_item_layout, null) as NativeAdView
        }
        
        if (nativeSize == MyAdMob.nativeLagerStrory) {
            layoutAds = LayoutInflater.from(activity!!).inflate(R.layout.admob_native_ad_story_layout, null) as NativeAdView
        }

        return layoutAds
    }

    /**
     * Starts with the 50dp loading layout. nativeLager and nativeLagerItem both map to the large
     * loading layout. Sizes not checked here, such as nativeLagerStrory, keep the 50dp layout.
     */
    private fun getLayoutLoadingAdsBySize(activity: Activity, nativeSize: Int?): ViewGroup {
        var layoutLoadingAds: ViewGroup

        layoutLoadingAds = LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_ads_small_50dp, null) as ViewGroup

        if (nativeSize == MyAdMob.nativeSmall) {
            layoutLoadingAds = LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_ads_small_90dp, null) as ViewGroup
        }

        if (nativeSize == MyAdMob.native50dp) {
            layoutLoadingAds = LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_ads_small_50dp, null) as ViewGroup
        }
        
        if (nativeSize == MyAdMob.native180) {
            layoutLoadingAds = LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_ads_180dp, null) as ViewGroup
        }
        
        if (nativeSize == MyAdMob.nativeLagerItem) {
            layoutLoadingAds = LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_ads_lager, null) as ViewGroup
        }

        if (nativeSize == MyAdMob.nativeLager) {
            layoutLoadingAds = LayoutInflater.from(activity!!).inflate(R.layout.layout_loading_ads_lager, null) as ViewGroup
        }

        return layoutLoadingAds
    }

    /**
     * Waits for the view's first layout pass, then animates alpha to 1 over 1000 ms. The listener
     * removes itself so the fade runs once. The fade is visible only if the inflated layout starts
     * with alpha below 1.
     */
    private fun animShowView(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.animate()
                    .alpha(1f)
                    .setInterpolator(AccelerateInterpolator())
                    .setDuration(1000)
                    .start()

                UtilLibKotlin.removeGlobalOnLayoutListener(view.viewTreeObserver, this)
            }
        })
    }

    /**
     * Registered containers, keyed by activity localClassName. Two live instances of the same
     * activity class share one list. The lists are changed in place by displayAds, addLayoutToList
     * and removeLayoutAds.
     */
    var managerHasMapLayoutForShowAds: HashMap<String, ArrayList<ItemAds>> = HashMap<String, ArrayList<ItemAds>>()

    /**
     * One registered container: the ViewGroup to fill, an optional custom ad layout id, and the
     * size code that picks the built-in layouts.
     */
    class ItemAds {
        var rootView: ViewGroup? = null
        var idLayoutUnifiedCustom: Int? = 0
        var adsSize: Int? = 0
    }

    /**
     * Drops every registration under activity's class name, including those made by another
     * instance of the same class.
     */
    fun activityDestroy(activity: Activity) {
        managerHasMapLayoutForShowAds.remove(activity.localClassName)
    }

    /**
     * Releases the cached ad, cancels the reload timer, clears the activity, marks drawing as
     * paused and clears the loading flag. Registrations and the listener stay. Loading starts
     * again only after init restarts the timer, and drawing resumes only once isPauseActivity is
     * reset.
     */
    fun destroy() {
        MyLog.d(TAG, "destroy")

        nativeAdCache?.destroy()
        nativeAdCache = null

        disposable?.dispose()
        disposable = null

        activityCurrent = null

        isPauseActivity = true

        isLoadingAds = false
    }


    /**
     * Maps an eCPM tier to a wait in milliseconds from adsControl. Unknown tiers and "" use the
     * high-tier wait. If adsControl or its adMobID is null, the wait is 30000. A null value in the
     * chosen time field throws. The result still goes through the timeWaitForReload setter, so the
     * override applies.
     */
    private fun getTimeWaitForReloadByTypeEcpm(typeECPM: String): Int {
        if (AdsManager.getInstance1().adsControl != null && AdsManager.getInstance1().adsControl?.adMobID != null) {
            when (typeECPM) {
                "HIGH_ECPM" -> {
                    return AdsManager.getInstance1().adsControl?.timeWaitEcpmHigh!!
                }

                "MEDIUM_ECPM" -> {
                    return AdsManager.getInstance1().adsControl?.timeWaitEcpmMedium!!
                }

                "ALL_PRICES_ECPM" -> {
                    return AdsManager.getInstance1().adsControl?.timeWaitEcpmAllPrices!!
                }

                else -> {
                    return AdsManager.getInstance1().adsControl?.timeWaitEcpmHigh!!
                }
            }
        } else {
            MyLog.e(TAG, "getTimeWaitForReloadByTypeEcpm AdsManager.getInstance().adsControl == null || AdsManager.getInstance().adsControl!!.admob_id == null")
            return 30000
        }
    }

    /**
     * Read only by the timeWaitForReload setter. Turning it on affects the next assignment, not
     * the value already stored.
     */
    var isOverrideTimeWaitForReload = false
    /**
     * The wait stored in place of any assigned value while isOverrideTimeWaitForReload is true.
     */
    var timeOverrideTimeWaitForReload = 120000
}
