package g3.version2.editor.customview.mask

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import g3.videoeditor.R

/**
 * One mask of the list: its name and its image, a white shape on a transparent ground whose alpha
 * keeps the part of the photo it covers.
 */
class DataMask(@StringRes val title: Int, @DrawableRes val idImg: Int) {
    companion object {
        /** Entry 0 is "none": no mask. */
        val listMask = listOf(
            DataMask(R.string.mask_none, R.drawable.ic_none),
            DataMask(R.string.mask_circle, R.drawable.mask_circle),
            DataMask(R.string.mask_oval, R.drawable.mask_oval)
        )
    }
}
