// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.StatisticsCallback.
package com.arthenica.mobileffmpeg

fun interface StatisticsCallback {
    fun apply(newStatistics: Statistics)
}
