/*
 * Only onClickItemProject carries data, the tapped HomeProject. Every other method takes no
 * arguments and returns nothing, so the host learns only which action was picked and must look up
 * any other state itself.
 */
package g3.videov2.module.uihome.appinterface

import g3.videov2.module.uihome.entities.HomeProject

/** What the home screen asks its host to do for each button. */
interface OnHomeListener {
    fun onClickItemProject(homeProject: HomeProject)
    fun onClickBtnSetting()
    fun onClickViewAllProject()
    fun onClickBtnVip()
    fun onClickCreateNow()
    fun onClickBtnTrimmer()
    fun onClickBtnJoiner()
    fun onClickBtnVideoMp3()
    fun onClickBtnCropVideo()
    fun onClickBtnFilterVideo()
    fun onClickBtnRotateVideo()
    fun onClickBtnAddAudio()
    fun onClickBtnAdjustVideo()
    fun onClickBtnFormatVideo()
    fun onClickBtnReverseVideo()
    fun onClickBtnVideoToGif()
    fun onClickBtnFastAndSlow()
    fun onClickBtnSnapVideo()
    fun onClickBtnResizeVideo()
    fun onClickBtnRemoveAudioVideo()
    fun onClickBtnRateUs()
    fun onPhotoToGif()
    fun onVideoToGif()
    fun onEditGif()
    fun onGifToPhoto()
    fun onGifToVideo()
    fun onCameraGif()
    fun onRecorderGif()
    fun onCompressGif()
    fun onCropGif()
    fun onClickVipTmp()
    fun onCheckInterstitialAds()
}
