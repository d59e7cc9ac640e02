package lib.admob

object MyAdMob {
    const val nativeLager = 0
    const val nativeSmall = 1
    const val native50dp = 2
    const val native180 = 3
    const val nativeLagerItem = 4
    const val nativeLagerStrory = 5

    /** Call-to-action colours of the native ads ("#RRGGBB"); empty keeps the layout's own. */
    var colorBackgroundNative = ""
    var colorTextNative = ""

    /** Outside release every load asks for the test ad unit instead of the listed ids. */
    var release = false

    /** Interstitial and rewarded ad units. */
    @JvmStatic
    var idInterstitial = "ca-app-pub-3940256099942544/1033173712"
    @JvmStatic
    var idRewarded = "ca-app-pub-3940256099942544/5224354917"

    /** The native waterfall, best eCPM first. */
    var listIdNative = arrayListOf(
        IdAdsModel("ca-app-pub-3940256099942544/2247696110", 30000, "ALL_PRICES_ECPM")
    )

    @JvmStatic
    fun isRelease(): Boolean = release

    /** A fresh copy each time: the waterfall consumes the list it is given. */
    @JvmStatic
    fun getIdAdsInListIdFullHasTime(): ArrayList<IdAdsModel> = ArrayList(listIdNative.map { it.copy() })
}
