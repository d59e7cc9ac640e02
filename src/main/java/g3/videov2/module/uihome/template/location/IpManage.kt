/*
 * Looks up the device's first non-loopback IPv4 address on an IO thread and hands it, or a
 * failure, to callbacks on the Android main thread. getLocationIp forwards to getIp, which wraps
 * the network interface scan in an Observable and keeps the subscription in a BaseRx composite.
 */
package g3.videov2.module.uihome.template.location

import g3.videov2.module.uihome.utils.BaseRx
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.Inet4Address
import java.net.NetworkInterface

class IpManage {
    fun getLocationIp(onSuccess: (String) -> Unit, onErrorLocation: () -> Unit) {
        getIp(onSuccess = { onSuccess(it) }, onError = { onErrorLocation() })
    }

    private fun getIp(onSuccess: (String) -> Unit, onError: () -> Unit) {
        // Each call makes its own BaseRx, so subscriptions from separate calls never share a
        // composite.
        val rx = BaseRx()
        // Emits the first non-loopback IPv4 address of the device
        val fetchIp: (ObservableEmitter<String>) -> Unit = { emitter ->
            val address = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
            if (address != null) emitter.onNext(address.hostAddress)
            else emitter.onError(IllegalStateException("No IP address"))
        }
        val observable = Observable.create<String> { emitter -> fetchIp(emitter) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        rx.composite.add(observable.subscribe({ ip ->
            onSuccess(ip)
            // The composite is disposed only after onSuccess has run. The error path leaves it as
            // it is.
            rx.composite.dispose()
        }, {
            onError()
        }))
    }
}
