package lib.admob

import android.os.Handler
import android.os.Looper
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables

object AdsAdMobUtils {
    /** Calls onTick once on the main thread after millis; disposing the result cancels it. */
    @JvmStatic
    fun startTimer(millis: Int, onTick: () -> Unit): Disposable {
        val handler = Handler(Looper.getMainLooper())
        val tick = Runnable { onTick() }
        handler.postDelayed(tick, millis.toLong())
        return Disposables.fromAction { handler.removeCallbacks(tick) }
    }
}
