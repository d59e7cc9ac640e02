// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.ExecuteCallback.
package com.arthenica.mobileffmpeg

fun interface ExecuteCallback {
    fun apply(executionId: Long, returnCode: Int)
}
