package lib.admob

/** One ad unit of a waterfall: its id, the reload delay used when the whole waterfall fails, and its eCPM tier. */
data class IdAdsModel(var idAds: String, var timeDelayForLoad: Int, var typeECPM: String?)
