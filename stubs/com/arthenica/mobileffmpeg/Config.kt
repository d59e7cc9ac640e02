// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config: return codes, statistics callback, last output.
package com.arthenica.mobileffmpeg

import android.util.Log

object Config {
    const val RETURN_CODE_SUCCESS = 0
    const val RETURN_CODE_CANCEL = 255

    @Volatile
    internal var statisticsCallback: StatisticsCallback? = null

    @Volatile
    internal var lastCommandOutput = ""

    @JvmStatic
    fun enableStatisticsCallback(statisticsCallback: StatisticsCallback?) {
        this.statisticsCallback = statisticsCallback
    }

    /**
     * Logs this stub's stored lastCommandOutput in one call, while the library logs the output of
     * its last native ffmpeg run.
     */
    @JvmStatic
    fun printLastCommandOutput(logPriority: Int) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput)
    }
}
