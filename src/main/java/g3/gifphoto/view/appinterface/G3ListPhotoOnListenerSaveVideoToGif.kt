package g3.gifphoto.view.appinterface

interface G3ListPhotoOnListenerSaveVideoToGif {
    fun onSelectSaveDone(path: String)
}
