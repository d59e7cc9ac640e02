package g3.gifphoto.view.appinterface

interface G3ListPhotoOnListenerSaveGifToVideo {
    fun onSelectSaveDone(path: String)
}
