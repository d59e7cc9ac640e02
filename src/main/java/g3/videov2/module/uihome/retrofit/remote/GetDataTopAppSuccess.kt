/*
 * Wraps a non-null success handler as a function taking a nullable TopAppResponseModel, forwarding
 * it or throwing NullPointerException on null.
 */
package g3.videov2.module.uihome.retrofit.remote

import g3.videov2.module.uihome.entities.TopAppResponseModel

class GetDataTopAppSuccess(val onDataSuccess: (topAppResponseModel: TopAppResponseModel) -> Unit) :
    Function1<TopAppResponseModel?, Unit> {
    override operator fun invoke(topAppResponseModel: TopAppResponseModel?) {
        onDataSuccess(topAppResponseModel!!)
    }
}
