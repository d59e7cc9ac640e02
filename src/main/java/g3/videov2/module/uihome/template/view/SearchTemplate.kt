/*
 * A FrameLayout search panel that inflates its own layout and hooks an RxSearchObservable to the
 * edit text, so that typed text fills a suggestion list through onSuccess. Picking a suggestion,
 * picking a cached query or pressing Go all go through getDataSearch. That method stores the query
 * with HawkUtils, switches to a two-column result grid, rebuilds the grid's list through loadAds
 * and hides the keyboard. listSearch, listTitle and listItem are shared by these paths and are
 * changed in place. show(true) reveals the panel and builds the cached-query list, and show(false)
 * hides it.
 */
package g3.videov2.module.uihome.template.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.template.adapter.DataTemplateSearchAdapter
import g3.videov2.module.uihome.template.adapter.SearchTemplateAdapter
import g3.videov2.module.uihome.template.adapter.TitleCacheSearchAdapter
import g3.videov2.module.uihome.template.adapter.TitleSearchAdapter
import g3.videov2.module.uihome.template.cache.HawkUtils
import g3.videov2.module.uihome.template.firebase.entities.ListDatum
import g3.videov2.module.uihome.template.search.RxSearchObservable
import g3.videov2.module.uihome.utils.KeyboardUtils
import kotlinx.android.synthetic.main.search_view_tmp.view.*

class SearchTemplate @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    // Holds the latest suggestions from onSuccess, and loadAds later replaces its contents with
    // the ad-interleaved sequence from listItem.
    private val listSearch = arrayListOf<SearchData>()
    // Snapshot of listSearch taken at the start of loadAds, before any ad entries are inserted.
    private val listSearchDefault = arrayListOf<SearchData>()
    // TitleSearchAdapter is built once over this list, so it is always refilled with clear/addAll,
    // never replaced, for notifyDataSetChanged to pick up the new rows.
    private val listTitle = arrayListOf<SearchData>()
    private var titleSearchAdapter: TitleSearchAdapter? = null
    private var titleCacheSearchAdapter: TitleCacheSearchAdapter? = null
    private var rxSearchObservable: RxSearchObservable? = null
    private var dataTemplateAdapter: DataTemplateSearchAdapter? = null
    private var searchTemplateAdapter: SearchTemplateAdapter? = null
    // Stores past queries under the CACHE_SEARCH_TITLE key and feeds the cached-query list.
    private var hawkUtils = HawkUtils<String>(CACHE_SEARCH_TITLE)
    var viewAds1: LinearLayout? = null
    var viewAds2: LinearLayout? = null
    // The layout must be inflated and attached before onCreate and listener run, because both
    // reach the synthetic views from search_view_tmp.
    init {
        LayoutInflater.from(context).inflate(R.layout.search_view_tmp, this, true)
        onCreate()
        listener()
    }

    private fun listener() {
        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(imgCloseSearch, object : OnCustomClickListener {
            override fun onCustomClick(v: View?, event: MotionEvent?) {
                edtSearchHd.setText("")
                imgCloseSearch.visibility = View.GONE
            }
        })
        // Consumes taps on the panel background; the handler itself only prints.
        rlViewSearchTmp.setOnClickListener {
            System.out.print(false)
        }
        // Back hides the panel and also empties the result list, so the next search starts from
        // nothing.
        imgBackSearchTemplate.setOnClickListener {
            show(false)
            listSearch.clear()
            titleSearchAdapter?.notifyDataSetChanged()
            dataTemplateAdapter?.notifyDataSetChanged()
        }
        edtSearchHd.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the Go action starts a search; returning false leaves the event to the
                // default handling.
                if (actionId == (EditorInfo.IME_ACTION_GO)) {
                    try {
                        getDataSearch(edtSearchHd.text.toString())
                    } catch (e: Exception) {
                        System.out.print(e)
                    }
                }
                return false
            }
        })
    }

    // Shared entry for the Go key, suggestion taps and cached-query taps; a blank trimmed title is
    // not cached but still runs the rest of the steps.
    private fun getDataSearch(title: String) {
        if (title.trim().isNotEmpty()) {
            hawkUtils.addCacheItemIsExist(title.trim())
        }
        imgCloseSearch.visibility = View.VISIBLE
        // Writes the title back into the field after 400 ms, through a post on the edit text;
        // Handler() binds to the calling thread's looper.
        Handler().postDelayed(Runnable {
            edtSearchHd.post {
                edtSearchHd.setText(title)
            }
        }, 400)
        // Switches from the suggestion list to the result grid.
        showViewTitle(false)
        listSearch.clear()
        listTitle.clear()
        listTitle.addAll(listSearch)
        rcViewDataSearch.scrollTo(0, 0)
        initAdapterFrame()
        hideSoftKeyboard(edtSearchHd)
    }

    private fun hideSoftKeyboard(editText: EditText) {
        // Calls hideKeyboard on the edit text, the focused view, the decor view and the content
        // root, one window token each; a context that is not an Activity throws
        // ClassCastException.
        val view = (context as Activity).currentFocus
        editText.hideKeyboard()
        view?.hideKeyboard()
        (context as Activity).window!!.decorView.hideKeyboard()
        (context as Activity).findViewById<View>(android.R.id.content).hideKeyboard()
    }

    // Resolves InputMethodManager through the outer view's context and hides the IME for the
    // window token of whichever view receives the call.
    private fun View.hideKeyboard() {
        val imm = (this@SearchTemplate.context as Activity).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

    // Showing also toggles the keyboard, focuses the field and builds the cached-query adapter;
    // hiding force-closes the keyboard and clears the text.
    fun show(isShow: Boolean) {
        if (isShow) {
            llViewSearch.visibility = View.VISIBLE
            llViewSearchTrending.visibility = View.VISIBLE
            KeyboardUtils.toggleKeyboardVisibility(context)
            edtSearchHd.isFocusable = true
            edtSearchHd.isFocusableInTouchMode = true
            edtSearchHd.requestFocus()
            initAdapterSearchCache()
            getData()
        } else {
            llViewSearch.visibility = View.GONE
            KeyboardUtils.forceCloseKeyboard(edtSearchHd)
            edtSearchHd.setText("")
        }
    }

    // Visibility of llViewSearch is the only state that decides whether the panel counts as open.
    fun isShow(): Boolean {
        return llViewSearch.visibility == View.VISIBLE
    }

    private fun getData() {
    }

    private fun onCreate() {
        searchView()
    }

    // listItem is a field reused across calls, so it is cleared first. For 10 items the result has
    // 12 entries: item0, ad, item1 to item6, ad, item7 to item9. Each real item gets indexNoAds
    // set to its position in the ad-free list; the objects are shared, not copied.
    fun loadAds() {
        listSearchDefault.clear()
        listSearchDefault.addAll(listSearch)
        listItem.clear()
        val list = arrayListOf<SearchData>()
        list.addAll(listSearch)
        val listItemSize = list.size
        var isAdsAdded = false
        var indexAd1 = 0
        // Ad slots go before item 1 and then before every sixth item after it
        for (i in 0 until listItemSize) {
            if (i == 1) {
                val item = SearchData()
                item.also {
                    it.typeItem = ListDatum.TypeTemplate.TYPE_ADS
                    listItem.add(it)
                }
                isAdsAdded = true
            }
            if (isAdsAdded) {
                ++indexAd1
            }
            // indexAd1 starts counting at 1 on the iteration where the first ad goes in, so it
            // reaches 7 six items later; resetting it to 1 repeats that spacing.
            if (indexAd1 == 7) {
                val item = SearchData()
                item.also {
                    it.typeItem = ListDatum.TypeTemplate.TYPE_ADS
                    listItem.add(it)
                }
                indexAd1 = 1
            }
            list.get(i).indexNoAds = i
            Log.d("LOC_VP_INDEX", "index=${list.get(i).indexNoAds}")
            Log.d("LOC_VP_INDEX", "i=${i}")
            listItem.add(list.get(i))
        }
        listSearch.clear()
        listSearch.addAll(listItem)
    }

    private fun initAdapterFrame() {
        // Two columns, vertical scrolling.
        val gridLayoutManager = StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL)
        rcViewDataSearch.setHasFixedSize(true)
        rcViewDataSearch.layoutManager = gridLayoutManager
        loadAds()
        val listAds = arrayListOf<SearchData>()
        listAds.addAll(listSearch)
        if (viewAds2 != null && dataTemplateAdapter != null) {
            dataTemplateAdapter?.setViewAds(viewAds1!!, viewAds2!!)
        }
        // Drops cached view holders so none from an earlier binding are reused by the adapter set
        // next.
        rcViewDataSearch.recycledViewPool.clear()
        rcViewDataSearch.adapter = dataTemplateAdapter
    }

    // Both arguments are cast to LinearLayout, so any other ViewGroup throws ClassCastException.
    fun setViewAds(viewAds1: ViewGroup, viewAds2: ViewGroup) {
        this.viewAds1 = viewAds1 as LinearLayout?
        this.viewAds2 = viewAds2 as LinearLayout?
    }

    // Keeps the first entry for each nameTitle; for titles A, B, A the list becomes A, B. The
    // adapter is created on the first call only, and later calls just notify it.
    private fun initAdapterSearch() {
        val distinctListTitle = listTitle.distinctBy {
            it.nameTitle
        }
        listTitle.clear()
        listTitle.addAll(distinctListTitle)
        if (titleSearchAdapter == null) {
            titleSearchAdapter = TitleSearchAdapter(listTitle) {
                try {
                    getDataSearch(it)
                } catch (e: Exception) {
                    System.out.print(e)
                }
            }
            rcViewTitleSearch?.adapter = titleSearchAdapter
            rcViewTitleSearch?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            titleSearchAdapter?.notifyDataSetChanged()
        }
    }

    // Built once from the cache contents at that moment; later calls only notify. The third
    // callback deletes the tapped entry from storage.
    private fun initAdapterSearchCache() {
        if (titleCacheSearchAdapter == null) {
            titleCacheSearchAdapter = TitleCacheSearchAdapter(hawkUtils.getListAllDataCache(), {
                try {
                    getDataSearch(it)
                } catch (e: Exception) {
                    System.out.print(e)
                }
            }, {
                hawkUtils.removeItem(it)
            })
            rcViewSearchCache?.adapter = titleCacheSearchAdapter
            rcViewSearchCache?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        } else {
            titleCacheSearchAdapter?.notifyDataSetChanged()
        }
    }

    // true shows suggestions, false shows the result grid; the trending block is hidden in both
    // cases.
    private fun showViewTitle(isSearch: Boolean) {
        if (isSearch) {
            rcViewTitleSearch.visibility = View.VISIBLE
            rcViewDataSearch.visibility = View.GONE
            llViewSearchTrending.visibility = View.GONE
        } else {
            rcViewTitleSearch.visibility = View.GONE
            rcViewDataSearch.visibility = View.VISIBLE
            llViewSearchTrending.visibility = View.GONE
        }
    }

    // RxSearchObservable watches edtSearchHd and reports back through the two callbacks below.
    private fun searchView() {
        val onChangeTextSearch = object : RxSearchObservable.OnChangeTextSearch {
            override fun onSuccess(listData: ArrayList<SearchData>) {
                showViewTitle(true)
                listSearch.clear()
                listSearch.addAll(listData)
                listTitle.clear()
                listTitle.addAll(listSearch)
                Log.d("LOC_VP_SEARCH", "size=${listSearch.size}")
                initAdapterSearch()
            }

            // false resets the panel to the trending view with no suggestions or results; true
            // only shows the clear button.
            override fun onCloseImage(isVisibility: Boolean) {
                if (!isVisibility) {
                    imgCloseSearch.visibility = View.GONE
                    rcViewTitleSearch.visibility = View.GONE
                    rcViewDataSearch.visibility = View.GONE
                    llViewSearchTrending.visibility = View.VISIBLE
                } else {
                    imgCloseSearch.visibility = View.VISIBLE
                }
            }
        }
        rxSearchObservable = RxSearchObservable(context, onChangeTextSearch)
        rxSearchObservable!!.searchText(edtSearchHd)
    }

    // One row: a title suggestion, a grid item or, with typeItem TYPE_ADS and all other fields at
    // their defaults, an ad placeholder.
    data class SearchData(
        val nameFolder: String = "",
        val catePosition: Int = 0,
        val positionListData: Int = 0,
        val nameTitle: String = "",
        var indexNoAds: Int = 0,
        var typeItem: ListDatum.TypeTemplate = ListDatum.TypeTemplate.TYPE_ITEM,
        var listDatum: ListDatum? = null,
    )

    // Declared after the init block, so it is initialised only after init has run; code reached
    // from init must not use it.
    val listItem: ArrayList<SearchData> = arrayListOf<SearchData>()

    companion object{
        const val CACHE_SEARCH_TITLE = "CACHE_SEARCH_TITLE"
    }
}
