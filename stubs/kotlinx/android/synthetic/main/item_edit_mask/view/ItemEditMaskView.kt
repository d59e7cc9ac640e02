// Stands in for what the removed kotlin-android-extensions plugin generated for layout item_edit_mask:
// View extension properties that find the layout's views by id.
package kotlinx.android.synthetic.main.item_edit_mask.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import g3.videoeditor.R

val View.txtNameFilter: TextView get() = findViewById(R.id.txtNameFilter)
val View.btnViewNone: View get() = findViewById(R.id.btnViewNone)
val View.viewItemData: View get() = findViewById(R.id.viewItemData)
val View.imgItemMask: ImageView get() = findViewById(R.id.imgItemMask)
val View.viewImgItemSelectNone: View get() = findViewById(R.id.viewImgItemSelectNone)
val View.imgNoneItem: ImageView get() = findViewById(R.id.imgNoneItem)
val View.viewImgItemSelect: View get() = findViewById(R.id.viewImgItemSelect)
val View.rvBackGroundNone: View get() = findViewById(R.id.rvBackGroundNone)
val View.txtTitleFilterNone: TextView get() = findViewById(R.id.txtTitleFilterNone)
val View.rvBackGround: View get() = findViewById(R.id.rvBackGround)
