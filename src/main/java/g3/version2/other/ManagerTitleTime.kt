/*
 * Builds the time ruler above the video timeline and aligns it with the photo items. fillTitle
 * inflates two rows: one with a small tick for each 100 units of duration, and one with a large
 * label each time the formatted time changes. It then swaps both rows into the containers found in
 * init. translateToPointStart shifts the time layout so that its start sits under the centre line.
 */
package g3.version2.other

import android.graphics.Typeface
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import g3.version2.CustomTimelineVideo
import g3.videoeditor.R
import g3.videoeditor.activity.MainEditorActivity
import g3.videoeditor.util.AppUtil

class ManagerTitleTime(private val mainEditorActivity: MainEditorActivity) {
    val tag = "ManagerTitleTime"
    private var layoutContainerTitleTime: LinearLayout? = null
    private var layoutContainerTitleTime1: LinearLayout? = null
    private var llViewTime: LinearLayout? = null
    private var textParams: String = ""
    fun fillTitle(durationVideo: Int) {
        Log.d("LOC_VP_TIME_1", "fillTitle")
        val layoutTitleTime = View.inflate(mainEditorActivity, R.layout.list_title_time, null) as LinearLayout?
        val layoutTitleTime1 = View.inflate(mainEditorActivity, R.layout.list_title_time, null) as LinearLayout?
        val qtyTimes = durationVideo / 100
        textParams = ""
        // Ten small ticks span the width of one photo item, so one large label lines up with each
        // photo item.
        val widthItemTimeSmall = CustomTimelineVideo.defineWidthItemPhoto / 10
        val widthItemTimeLarge = CustomTimelineVideo.defineWidthItemPhoto
        for (second in 0..qtyTimes) {
            val itemTimeSmall = View.inflate(mainEditorActivity, R.layout.layout_item_title_time, null) as LinearLayout
            itemTimeSmall.layoutParams = LinearLayout.LayoutParams(widthItemTimeSmall, ViewGroup.LayoutParams.WRAP_CONTENT)
            val timeParams = AppUtil.formatSeconds(second * 100L)
            val txtMsTime: TextView = itemTimeSmall.findViewById(R.id.txtMsTime)
            Log.d("LOC_VP_TIME", "second=$second")
            // textParams holds the last label of this call. A large label is added only when the
            // formatted text changes.
            if (timeParams != textParams) {
                val itemTimeLarge = View.inflate(mainEditorActivity, R.layout.layout_item_title_time1, null) as LinearLayout
                itemTimeLarge.layoutParams = LinearLayout.LayoutParams(widthItemTimeLarge, ViewGroup.LayoutParams.WRAP_CONTENT)
                itemTimeLarge.findViewById<TextView>(R.id.txtTime).text = timeParams
                textParams = timeParams
                // The small tick under a new label is drawn bold at 14sp; the others are plain at
                // 8sp.
                txtMsTime.setTypeface(txtMsTime.typeface, Typeface.BOLD)
                txtMsTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                layoutTitleTime1?.addView(itemTimeLarge)
            } else {
                txtMsTime.setTypeface(txtMsTime.typeface, Typeface.NORMAL)
                txtMsTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8f)
            }
            layoutTitleTime?.addView(itemTimeSmall)
        }
        // This centres the first small tick under the centre of the first photo item. For example,
        // a photo width of 200 gives a tick width of 20 and a shift of 100 - 10 = 90.
        layoutContainerTitleTime?.translationX = CustomTimelineVideo.defineWidthItemPhoto / 2f - widthItemTimeSmall / 2
        // Each container's old row is removed before the new one is added, so repeated calls
        // replace the ruler instead of stacking rows.
        layoutContainerTitleTime?.post {
            layoutContainerTitleTime?.removeAllViews()
            layoutContainerTitleTime?.addView(layoutTitleTime)
            layoutContainerTitleTime?.requestLayout()
            layoutContainerTitleTime?.invalidate()
        }
        layoutContainerTitleTime1?.post {
            layoutContainerTitleTime1?.removeAllViews()
            layoutContainerTitleTime1?.addView(layoutTitleTime1)
            layoutContainerTitleTime1?.requestLayout()
            layoutContainerTitleTime1?.invalidate()
        }
    }

    /**
     * Any of these lookups may give null; every later use is null-safe.
     */
    init {
        layoutContainerTitleTime = mainEditorActivity.findViewById<LinearLayout>(R.id.layoutContainerTitleTime)
        layoutContainerTitleTime1 = mainEditorActivity.findViewById<LinearLayout>(R.id.layoutContainerTitleTime1)
        llViewTime = mainEditorActivity.findViewById<LinearLayout>(R.id.llViewTime)
    }

    fun translateToPointStart() {
        val viewLineTime = mainEditorActivity.findViewById<View>(R.id.viewLineTime)
        // This is the x position of the centre line within the timeline. For example, widthView
        // 1080 and a line width of 4 give 538; a photo width of 200 then gives a translationX of
        // 438.
        val marginStart =
                mainEditorActivity.customTimelineVideo!!.widthView / 2f - viewLineTime!!.layoutParams.width / 2f
        llViewTime?.translationX = marginStart - (CustomTimelineVideo.defineWidthItemPhoto / 2)
    }

}
