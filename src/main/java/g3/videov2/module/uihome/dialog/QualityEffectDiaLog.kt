/*
 * Bottom sheet that lets the user pick a quality of 480p, 720p or 1080p and reports the choice to
 * a registered listener. onActivityCreated initialises Hawk and reads the stored SettingModel's
 * quality label, using a fresh SettingModel when nothing is stored. listener() then checks the
 * matching radio button and wires the rows and the two buttons. Row taps change both the radio
 * buttons and mQualityString. Apply sends the label and its number to the callback, and this class
 * never writes the choice back to Hawk.
 */
package g3.videov2.module.uihome.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.hawk.Hawk

import g3.videov2.module.clickutils.LibClickAnimUtils
import g3.videov2.module.clickutils.OnCustomClickListener
import g3.videov2.module.uihome.R
import g3.videov2.module.uihome.entities.SettingModel

import java.util.regex.Pattern

class QualityEffectDiaLog : BottomSheetDialogFragment() {

    private var mQualityEffectListener: QualityEffectListener? = null
    var mQualityString: String = ""

    override fun getTheme(): Int {
        return R.style.AppBottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.setting_dialog_quality_effect, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val defaultValue = SettingModel(requireActivity())
        // Hawk must be built before Hawk.get is called.
        Hawk.init(requireContext()).build()
        // The !! throws if the stored or default model has a null mQualityText.
        mQualityString = Hawk.get("HAWK_SETTING", defaultValue).mQualityText!!
        listener()
    }

    private fun listener() {
        // Checking 480 first acts as the fallback, so a saved label that matches none of the three
        // still leaves one button checked.
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb480).isChecked = true
        // A case matches only when the saved label equals the current string resource exactly.
        when (mQualityString) {
            getString(R.string.setting_string_480p) -> {
                changeSelectedRadioButton(requireView().findViewById(R.id.uiSettingLanguageRb480))
            }
            getString(R.string.setting_string_720p) -> {
                changeSelectedRadioButton(requireView().findViewById(R.id.uiSettingLanguageRb720))
            }
            getString(R.string.setting_string_1080p) -> {
                changeSelectedRadioButton(requireView().findViewById(R.id.uiSettingLanguageRb1080))
            }
        }

        // Each row tap only updates the dialog's state; nothing is reported until Apply is tapped.
        requireView().findViewById<RelativeLayout>(R.id.uiSettingLayout480).setOnClickListener {
            changeSelectedRadioButton(requireView().findViewById(R.id.uiSettingLanguageRb480))
            mQualityString = getString(R.string.setting_string_480p)
        }
        requireView().findViewById<RelativeLayout>(R.id.uiSettingLayout720).setOnClickListener {
            changeSelectedRadioButton(requireView().findViewById(R.id.uiSettingLanguageRb720))
            mQualityString = getString(R.string.setting_string_720p)
        }
        requireView().findViewById<RelativeLayout>(R.id.uiSettingLayout1080).setOnClickListener {
            changeSelectedRadioButton(requireView().findViewById(R.id.uiSettingLanguageRb1080))
            mQualityString = getString(R.string.setting_string_1080p)
        }


        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgCloseQualityEffect),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent?) {
                    // Close dismisses the sheet without calling the listener.
                    dismiss()
                }
            })

        LibClickAnimUtils.setOnCustomTouchViewScaleNotOther(
            requireView().findViewById<ImageView>(R.id.uiSettingLanguageImgApplyQualityEffect),
            object : OnCustomClickListener {
                override fun onCustomClick(v: View, event: MotionEvent?) {
                    // Pull the numeric resolution out of the quality label
                    val numPattern = Pattern.compile("(\\d+)")
                    // find takes the first run of digits in the label. For example, "720p" gives
                    // "720", so onQualityEffect receives ("720p", 720). When the label has no
                    // digits, neither the callback nor dismiss runs and the sheet stays open.
                    val matcher = numPattern.matcher(mQualityString)
                    if (matcher.find()) {
                        mQualityEffectListener?.onQualityEffect(
                            mQualityString,
                            Integer.parseInt(matcher.group())
                        )
                    dismiss() }
                }

            })

    }

    /**
     * The three buttons are kept mutually exclusive here by hand: all are unchecked, then only the
     * target is checked.
     */
    private fun changeSelectedRadioButton(selectedRadioButton: RadioButton) {
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb480).isChecked = false
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb720).isChecked = false
        requireView().findViewById<RadioButton>(R.id.uiSettingLanguageRb1080).isChecked = false
        selectedRadioButton.isChecked = true
    }

    interface QualityEffectListener {
        /**
         * title is the selected label, and value is the number parsed from it.
         */
        fun onQualityEffect(title: String, value: Int)
    }

    fun setCallbackQualityEffect(callback: QualityEffectListener) {
        // If no callback is set, Apply still dismisses the sheet but reports nothing.
        mQualityEffectListener = callback
    }

}
