package g3.gifphoto.view.apputils

import java.util.Locale

object G3GifModuleListPhotovideogifConvertDurationUtils {
    /** Milliseconds with hundredths: 2500 gives "00:02.50", 75000 gives "01:15.00". */
    fun convertMillisecondFormat(millis: Long): String = String.format(
        Locale.getDefault(), "%02d:%02d.%02d", millis / 60000, millis / 1000 % 60, millis % 1000 / 10
    )

    /** Seconds for display: 75 gives "01:15", 3725 gives "1:02:05". */
    fun convertDurationText(seconds: Int): CharSequence =
        if (seconds >= 3600) String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
        else String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60)

    /** Seconds as an FFmpeg time: 75 gives "00:01:15". */
    fun convertDurationFormat(seconds: Int): String =
        String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)
}
