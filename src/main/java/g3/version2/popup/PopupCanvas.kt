/*
 * Lets the user pick the video canvas aspect ratio from a row of seven buttons in the editor.
 * onCreate finds the buttons, fills two parallel drawable arrays and sends every ratio button's
 * touch to OnCustomClick. OnCustomClick highlights the chosen entry through setColorRatio and asks
 * Video.changeRatio to switch the format. Only when that call reports a change does the activity
 * run updateFollowRatio. A ratio takes effect on tap, so apply and close both just hide the popup.
 */
package g3.version2.popup

import android.graphics.Color
import android.graphics.Typeface
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import g3.version2.BaseUI
import g3.videoeditor.R
import g3.videoeditor.Video
import g3.videoeditor.VideoFormat
import g3.videoeditor.activity.MainEditorActivity

import lib.mylibutils.OnCustomClickListener
import lib.mylibutils.UtilLibAnimKotlin

class PopupCanvas(private val mainEditorActivity: MainEditorActivity, private val layoutParent: FrameLayout?, private val idTitle:Int, private val idLayout:Int) :
    BaseUI(mainEditorActivity,layoutParent,idTitle,idLayout), OnCustomClickListener {
    val tag: String = "PopupBackgroundColor"

    override fun fillData() {

    }


    /**
     * Must run before setColorRatio or OnCustomClick, since it sets llRatio and both drawable
     * arrays that they dereference with !!.
     */
    override fun onCreate() {

        // INVISIBLE rather than GONE, so the button still keeps its space in the layout.
        super.btnApplyForAll?.visibility=View.INVISIBLE
        val btnCanvasOrigin: LinearLayout =layout!!.findViewById(R.id.btnCanvasOrigin)
        val btnCanvas9_16: LinearLayout =layout!!.findViewById(R.id.btnCanvas9_16)
        val btnCanvas16_9: LinearLayout =layout!!.findViewById(R.id.btnCanvas16_9)
        val btnCanvas1_1: LinearLayout =layout!!.findViewById(R.id.btnCanvas1_1)
        val btnCanvas2_1: LinearLayout =layout!!.findViewById(R.id.btnCanvas2_1)
        val btnCanvas3_4: LinearLayout =layout!!.findViewById(R.id.btnCanvas3_4)
        val btnCanvas4_3: LinearLayout =layout!!.findViewById(R.id.btnCanvas4_3)
        val ivApplyCanvas: ImageView=layout!!.findViewById(R.id.ivApplyCanvas)
        val ivCloseCanvas: ImageView=layout!!.findViewById(R.id.ivCloseCanvas)
        llRatio = layout!!.findViewById(R.id.llRatio)

        // Entries are read by child position in llRatio, not by button id, so child i of llRatio
        // must be the ratio at index i here: none, 9:16, 16:9, 2:1, 1:1, 4:3, 3:4. More than seven
        // children would index past the end.
        listImageRatioUnSelect = arrayOf( R.drawable.custom_ratio_none,R.drawable.custom_ratio_9_16, R.drawable.custom_ratio_16_9,
            R.drawable.custom_ratio_2_1,R.drawable.custom_ratio_1_1 , R.drawable.custom_ratio_4_3,R.drawable.custom_ratio_3_4)
        listImageRatioSelect = arrayOf(R.drawable.custom_ratio_none_selected,R.drawable.custom_ratio_9_16_seleted, R.drawable.custom_ratio_16_9_selected,
            R.drawable.custom_ratio_2_1_seleted,R.drawable.custom_ratio_1_1_selected , R.drawable.custom_ratio_4_3_selected,R.drawable.custom_ratio_3_4_selected)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvasOrigin, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas9_16, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas16_9, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas1_1, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas2_1, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas3_4, this)
        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(btnCanvas4_3, this)

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(ivApplyCanvas, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                hide()
            }

        })

        UtilLibAnimKotlin.setOnCustomTouchViewScaleNotOther(ivCloseCanvas, object :
            OnCustomClickListener {
            override fun OnCustomClick(v: View?, event: MotionEvent?) {
                hide()
            }
        })

        // Starts with the original ratio highlighted; the drawables change only when the posted
        // updates run.
        setColorRatio(R.id.btnCanvasOrigin)
    }

    /**
     * fillData runs first so content is refreshed before the base class shows the popup; here
     * fillData is empty.
     */
    override fun show() {
        fillData()
        super.show()
    }

    /**
     * Expects a non-null view; an id not listed here leaves isChanged false and does nothing. For
     * example, a tap on btnCanvas1_1 highlights it and calls changeRatio with RATIO_1_1; if that
     * returns true, updateFollowRatio is called with an empty callback.
     */
    override fun OnCustomClick(v: View?, event: MotionEvent?) {
        var isChanged = false
        when (v!!.id) {
            R.id.btnCanvas16_9-> {
                setColorRatio(R.id.btnCanvas16_9)
                isChanged=Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_16_9)
            }


            R.id.btnCanvas1_1-> {
                setColorRatio(R.id.btnCanvas1_1)
                isChanged=Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_1_1)
            }

            R.id.btnCanvas2_1-> {
                setColorRatio(R.id.btnCanvas2_1)
                isChanged=Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_2_1)
            }




            R.id.btnCanvas3_4-> {
                setColorRatio(R.id.btnCanvas3_4)
                isChanged=Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_3_4)
            }

            R.id.btnCanvas4_3-> {
                setColorRatio(R.id.btnCanvas4_3)
                isChanged= Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_4_3)
            }

            R.id.btnCanvas9_16-> {
                setColorRatio(R.id.btnCanvas9_16)
                isChanged=Video.changeRatio(mainEditorActivity, VideoFormat.RATIO_9_16)
            }


            R.id.btnCanvasOrigin-> {
                // Without a stored default ratio, the origin button only moves the highlight and
                // reports no change.
                isChanged= if (Video.ratioDefault != null) Video.changeRatio(mainEditorActivity, Video.ratioDefault!!) else false
                setColorRatio(R.id.btnCanvasOrigin)
            }

        }
        // updateFollowRatio runs only after a reported change, so a tap for which changeRatio
        // returns false leaves the editor untouched.
        if (isChanged){
            mainEditorActivity.updateFollowRatio({ })
        }
    }

    private var llRatio: LinearLayout? = null

    // Highlights the chosen ratio button and resets all the others
    private fun setColorRatio(idSelect: Int) {
        // Example: with idSelect = R.id.btnCanvas16_9 at child 2, that child shows
        // listImageRatioSelect[2] with white bold text, and every other child i shows
        // listImageRatioUnSelect[i].
        val n = llRatio!!.childCount
        for (i in 0 until n) {
            val view = llRatio!!.getChildAt(i)
            // post queues each change on the UI thread to run after the current work instead of
            // during this call. Each child needs an imgRatio and a tvRatio, or the lookup returns
            // null and the update throws.
            view.post {
                if (idSelect==view.id){

                    val imgRatio = view.findViewById<ImageView>(R.id.imgRatio)
                    imgRatio.setImageResource( listImageRatioSelect!![i])
                    val tvRatio = view.findViewById<TextView>(R.id.tvRatio)
                    tvRatio.setTextColor(Color.parseColor("#FFFFFF"))
                    tvRatio.setTypeface(Typeface.DEFAULT, Typeface.BOLD)
                }else{
                    val tvRatio = view.findViewById<TextView>(R.id.tvRatio)
                    val imgRatio = view.findViewById<ImageView>(R.id.imgRatio)
                    imgRatio.setImageResource( listImageRatioUnSelect!![i])
                    tvRatio.setTypeface(Typeface.DEFAULT, Typeface.NORMAL)
                    tvRatio.setTextColor(Color.parseColor("#A1A1D5"))
                }
            }

        }
    }

    /**
     * Both arrays are parallel and indexed by child position in llRatio; both stay null until
     * onCreate.
     */
    private var listImageRatioSelect: Array<Int>?=null
    private var listImageRatioUnSelect: Array<Int>?=null



}
