package g3.videov2.module.clickutils;

import android.view.MotionEvent;
import android.view.View;

/** Click callback of {@link LibClickAnimUtils}: called once the touch that pressed the view is released on it. */
public interface OnCustomClickListener {
    void onCustomClick(View v, MotionEvent event);
}
