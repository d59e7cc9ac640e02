// Stand-in for the view properties that the kotlin-android-extensions plugin generated for layout
// search_view_tmp (the plugin no longer exists): each one looks its id up under the receiver.
package kotlinx.android.synthetic.main.search_view_tmp.view

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import g3.videov2.module.uihome.R

val View.imgCloseSearch: ImageView get() = findViewById(R.id.imgCloseSearch)
val View.edtSearchHd: EditText get() = findViewById(R.id.edtSearchHd)
val View.rlViewSearchTmp: View get() = findViewById(R.id.rlViewSearchTmp)
val View.imgBackSearchTemplate: View get() = findViewById(R.id.imgBackSearchTemplate)
val View.rcViewDataSearch: RecyclerView get() = findViewById(R.id.rcViewDataSearch)
val View.llViewSearch: View get() = findViewById(R.id.llViewSearch)
val View.llViewSearchTrending: View get() = findViewById(R.id.llViewSearchTrending)
val View.rcViewTitleSearch: RecyclerView get() = findViewById(R.id.rcViewTitleSearch)
val View.rcViewSearchCache: RecyclerView get() = findViewById(R.id.rcViewSearchCache)
