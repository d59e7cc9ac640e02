/*
 * Wraps a non-null IpLocation handler as a function taking a nullable IpLocation, throwing
 * NullPointerException on null.
 */
package g3.videov2.module.uihome.retrofit.remote

import g3.videov2.module.uihome.template.location.entities.IpLocation

class GetLocationIpSuccess(val onDataSuccess: (ipLocation: IpLocation) -> Unit) :
    Function1<IpLocation?, Unit> {
    override operator fun invoke(ipLocation: IpLocation?) {
        onDataSuccess(ipLocation!!)
    }
}
