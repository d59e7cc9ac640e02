package g3.videov2.module.toolsvideo.appinterface

interface OnSuccessFFMPEGListener {
    /** The output video at pathOut is complete. */
    fun onSuccessFFMPEG(pathOut: String)

    /** The frames of the chosen range are in pathFolderOut, numbered in order; only the frame tools use it. */
    fun onSuccessSplitPhoto(pathFolderOut: String) {}
}
