/*
 * Shows a template's items in a two-column staggered grid with ad entries mixed in. newInstance
 * and updateData keep the Database and TemplateData in fields and as JSON arguments. onCreate
 * restores them from the arguments only when the fields are null. onViewCreated runs
 * initAdapterFrame, which calls loadAds to rebuild listItem from database.listData and then builds
 * a DataTemplateAdapter over that list. Ad views reach the adapter through loadAdsTmp or
 * setViewAds once both the views and the adapter exist.
 */
package g3.videov2.module.uihome.template.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.Gson

import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.adapter.DataTemplateAdapter
import g3.videov2.module.uihome.template.firebase.entities.Database
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.firebase.entities.TemplateData

class TemplateFragment : Fragment() {

    companion object {
        /**
         * The database and template data are also kept in the arguments as JSON, so a fragment the
         * system re-creates gets them back in onCreate. listTem and the ad views live only in
         * fields, so a re-created fragment starts with them empty or null.
         */
        fun newInstance(
            database: Database,
            templateData: TemplateData,
            ads1: LinearLayout?, ads2: LinearLayout?,

            listTem: List<ListDatum> = arrayListOf(),
        ): TemplateFragment {
            // The Bundle must be set before updateData, because updateData writes through
            // arguments?. and would store nothing into null arguments.
            return TemplateFragment().also {
                it.arguments = Bundle()
                it.updateData(templateData, database)
                it.listTemData = listTem
                it.viewAds1 = ads1
                it.viewAds2 = ads2
            }
        }

        private const val KEY_DATABASE = "KEY_DATABASE"
        private const val KEY_TEMPLATE_DATA = "KEY_TEMPLATE_DATA"
    }

    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null

    /**
     * If the adapter does not exist yet, loadAdsItem does nothing here. initAdapterFrame passes
     * these views on later through loadAdsTmp.
     */
    fun setViewAds(ads1: LinearLayout, ads2: LinearLayout) {
        this.viewAds1 = ads1
        this.viewAds2 = ads2
        loadAdsItem()
    }

    /**
     * viewAds2 must be non-null whenever viewAds1 is, or the !! throws. Unlike loadAdsTmp, this
     * also redraws the list.
     */
    private fun loadAdsItem() {
        if (viewAds1 != null) {
            if (adapterFrame != null)
                adapterFrame?.setViewAds(viewAds1!!, viewAds2!!)
            adapterFrame?.notifyDataSetChanged()
        }
    }


    private var databaseType: Database? = null
    private var templateData: TemplateData? = null

    private var adapterFrame: DataTemplateAdapter? = null
    private var listTemData: List<ListDatum> = arrayListOf()
    private val database: Database?
        get() = databaseType
    /**
     * The adapter receives this exact list, so loadAds refilling it changes what the adapter shows
     * once it is notified.
     */
    val listItem = arrayListOf<ListDatum>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.fragment_template_video, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Values set by newInstance before onCreate take priority. A re-created fragment has null
        // fields, so it parses them from the JSON arguments.
        if (databaseType == null) databaseType = arguments?.getString(KEY_DATABASE)?.let { Gson().fromJson(it, Database::class.java) }
        if (templateData == null) templateData = arguments?.getString(KEY_TEMPLATE_DATA)?.let { Gson().fromJson(it, TemplateData::class.java) }
    }

    /**
     * Only stores the values, in the fields and in the arguments. listItem and the adapter are
     * rebuilt on the next loadAds or initAdapterFrame.
     */
    fun updateData(templateData: TemplateData?, database: Database) {
        this.templateData = templateData
        this.databaseType = database
        // On a fragment that has no arguments Bundle, these puts are skipped and only the fields
        // hold the values.
        arguments?.putString(KEY_DATABASE, Gson().toJson(database))
        arguments?.putString(KEY_TEMPLATE_DATA, Gson().toJson(templateData))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initAdapterFrame()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun loadAdsTmp() {
        if (viewAds1 != null && adapterFrame != null)
            adapterFrame?.setViewAds(viewAds1!!, viewAds2!!)
    }

    /**
     * Worked example: with 8 data items d0 to d7, listItem becomes [d0, ad, d1 … d6, ad, d7],
     * which is 10 entries. With a single item no ad is added. indexNoAds is the position in the
     * reversed list and indexServer the position in database.listData, so d0 has indexServer 7.
     */
    fun loadAds() {
        Log.d("LOC_VP_DATA", "database?.nameFolder=${database?.listData}")


        // When there is no data, listItem keeps its previous contents.
        if (database?.listData == null)
            return

        // Clearing first keeps repeated calls from stacking duplicate items and ads.
        listItem.clear()
        var x = 0
        var isHasAds = false
        val listData: MutableList<ListDatum> = mutableListOf()
        listData.addAll(database?.listData!!)
        // Reversing puts the last entry of database.listData first in the grid.
        listData.reverse()

        // An ad goes after the first item, then after every sixth item
        for (i in listData.indices) {
            if (i == 1) {
                listItem.add(ListDatum().also { it.typeItem = ListDatum.TypeTemplate.TYPE_ADS })
                isHasAds = true
            }
            if (isHasAds)
                x++

            if (x == 7) {
                listItem.add(ListDatum().also { it.typeItem = ListDatum.TypeTemplate.TYPE_ADS })
                x = 1
            }
            // These are the ListDatum objects held by database.listData, so the indexes are
            // written onto them directly.
            listItem.add(listData[i].also {
                it.indexNoAds = i
                it.indexServer = listData.size - 1 - i
            })
        }

    }

    /**
     * loadAds runs first so the adapter starts with a filled list. loadAdsTmp runs before the
     * adapter is attached so the ad views are present for the first bind.
     */
    private fun initAdapterFrame() {
        loadAds()

        // templateData must be set before the view is created. Otherwise the !! throw is printed
        // here and the list gets no adapter.
        try {
            val staggeredGridLayoutManager =
                StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            requireView().findViewById<RecyclerView>(R.id.rcDataTemp).setHasFixedSize(true)
            requireView().findViewById<RecyclerView>(R.id.rcDataTemp).layoutManager =
                staggeredGridLayoutManager

            // When database is null, adapterFrame stays null and the RecyclerView is given no
            // adapter.
            adapterFrame = database?.let {
                DataTemplateAdapter(
                    templateData!!.startLink.toString(),
                    it,
                    listItem,
                ) { _, _ ->

                }
            }
            loadAdsTmp()
            requireView().findViewById<RecyclerView>(R.id.rcDataTemp).adapter =
                adapterFrame
            adapterFrame?.notifyDataSetChanged()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
