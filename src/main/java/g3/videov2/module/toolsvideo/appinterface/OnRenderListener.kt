package g3.videov2.module.toolsvideo.appinterface

interface OnRenderListener {
    /** The user confirmed leaving the render: the running job is to be stopped. */
    fun onBack()
}
