/*
 * Shows and hides the soft keyboard through the system input method service, which each call looks
 * up from the context it is given.
 */
package g3.videov2.module.uihome.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    /**
     * Flips the keyboard: it opens if hidden and closes if shown.
     */
    fun toggleKeyboardVisibility(context: Context) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * Hides the keyboard using the window token of editText.
     */
    fun forceCloseKeyboard(editText: EditText) {
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
    }
}
