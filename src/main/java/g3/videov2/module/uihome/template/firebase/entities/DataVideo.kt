/*
 * Bundles the state passed along with a video item in mutable, mostly nullable fields: its
 * database and template data, search mode and results, story type, ad container and list
 * positions.
 */
package g3.videov2.module.uihome.template.firebase.entities

import android.widget.LinearLayout

import g3.videov2.module.uihome.template.adapter.StoriesPagerVideoAdapter
import g3.videov2.module.uihome.template.view.SearchTemplate

class DataVideo(
    var database: Database?,

    var positionItem:Int,

    var templateData: TemplateData?,

    var isSearch:Boolean,

    var listData:ArrayList<SearchTemplate.SearchData>?,

    var type:StoriesPagerVideoAdapter.TypeStory?,

    var viewAds:LinearLayout?,

    var positionClick:Int?,

    var indexList:Int?
)
