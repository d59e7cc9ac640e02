package lib.mylibutils;

import android.view.MotionEvent;
import android.view.View;

/** Click callback of {@link UtilLibAnimKotlin}: called once the touch that pressed the view is released on it. */
public interface OnCustomClickListener {
    void OnCustomClick(View v, MotionEvent event);
}
