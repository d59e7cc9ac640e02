package g3.videoeditor

import android.app.Activity
import android.widget.Toast
import playbilling.PlayBilling

/** The app's VIP purchase, asked of the store's billing service. */
class InApp {
    /** Once billing is ready: onReady, then onNotVip or onVip by what the store says. */
    fun init(activity: Activity, onReady: () -> Unit, onNotVip: () -> Unit, onVip: () -> Unit) {
        PlayBilling.startConnection {
            onReady()
            if (PlayBilling.isPurchased) onVip() else onNotVip()
        }
    }

    /** Buys VIP; onVip runs only when the store reports it paid. */
    fun buyVip(activity: Activity, onVip: () -> Unit) {
        PlayBilling.launchPurchase(SKU_VIP) { paid ->
            if (paid) onVip() else Toast.makeText(activity, R.string.home_vip_not_bought, Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        const val SKU_VIP = "vip_lifetime"
    }
}
