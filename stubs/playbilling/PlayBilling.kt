// Stand-in for Google Play Billing (the store's purchase service, not available here).
// It always answers unpaid; only test code may set isPurchased. InApp, AdsManager.isPremium and Constants.isVip read it.
package playbilling

object PlayBilling {
    var isPurchased = false

    fun startConnection(onReady: () -> Unit) = onReady()

    fun launchPurchase(sku: String, onResult: (paid: Boolean) -> Unit) = onResult(isPurchased)
}
