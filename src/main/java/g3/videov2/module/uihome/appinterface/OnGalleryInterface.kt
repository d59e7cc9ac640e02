package g3.videov2.module.uihome.appinterface

/** Handed by the home to the gallery fragments; the gallery calls nothing on it. */
interface OnGalleryInterface
