/*
 * Watches an EditText and reports search state through an OnChangeTextSearch callback. searchText
 * attaches a TextWatcher, and it reacts only while Constants reports the keyboard visible. A blank
 * query clears listSearch, reports it and calls onCloseImage(false). Any other query calls
 * onCloseImage(true), then clears listSearch on an IO thread and passes it to onSuccess on the
 * main thread. deAccent strips accents from text.
 */
package g3.videov2.module.uihome.template.search

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.widget.EditText

import g3.videov2.module.uihome.template.firebase.entities.TemplateData
import g3.videov2.module.uihome.template.view.SearchTemplate
import g3.videov2.module.uihome.utils.Constants
import g3.videov2.module.uihome.utils.KeyboardView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.Normalizer
import java.util.regex.Pattern

class RxSearchObservable(private val context: Context, private val onChangeTextSearch: OnChangeTextSearch) {

    /**
     * The same list instance is passed to onSuccess every time, so a receiver that keeps it sees
     * later clears.
     */
    private val listSearch = arrayListOf<SearchTemplate.SearchData>()
    private val listFeature = arrayListOf<TemplateData>()

    /**
     * The context must be an Activity, or the cast throws ClassCastException.
     */
    private fun addListener() {
        KeyboardView.addKeyboardToggleListener(
            (context as Activity),
            object : KeyboardView.SoftKeyboardToggleListener {
                override fun onToggleSoftKeyboard(isVisible: Boolean) {
                    Log.d("keyboard", "keyboard visible: $isVisible")
                }
            })
    }

    /**
     * Each call adds another TextWatcher, so calling it twice on one EditText makes every change
     * report twice.
     */
    fun searchText(edtSearch: EditText) {
        listFeature.clear()
        edtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                Log.d("LOC_VP_SEARVH", "CharSequence")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text changes made while the keyboard is hidden produce no callback at all.
                if (!Constants.isVisibleKeyboard()) return

                // A null s throws here. Text of only spaces, such as "   ", trims to empty and
                // takes the clear branch.
                if (s!!.trim().isEmpty()) {
                    listSearch.clear()
                    onChangeTextSearch.onSuccess(listSearch)
                    onChangeTextSearch.onCloseImage(false)
                } else {
                    onChangeTextSearch.onCloseImage(true)
                    val observable: Observable<ArrayList<SearchTemplate.SearchData>> =
                        Observable.fromCallable {
                            try {
                                listSearch.clear()
                            } catch (e: Exception) {
                                System.out.print(e)
                            }
                            return@fromCallable listSearch
                        }

                    // The subscriber ignores the emitted value and reads the listSearch field,
                    // which is the same object.
                    observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            onChangeTextSearch.onSuccess(listSearch)
                        }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Worked example: "Đà Nẵng" becomes "da Nang". NFD splits à and ẵ into base letters plus
     * combining marks, and the pattern removes those marks. Đ has no decomposition, so the final
     * replace maps it, in lowercase, to "d".
     */
    fun deAccent(str: String): String {
        val nfdNormalizedString: String = Normalizer.normalize(str, Normalizer.Form.NFD)
        val pattern: Pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
        val strWithOutAccent = pattern.matcher(nfdNormalizedString).replaceAll("")
        return strWithOutAccent.replace("đ", "d").replace("Đ", "d")
    }

    private fun requestSearch(sb: String) {

    }

    interface OnChangeTextSearch {
        fun onSuccess(listSearch: ArrayList<SearchTemplate.SearchData>)
        fun onCloseImage(isClose: Boolean)
    }
}
