// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Statistics: time (ms) reached by the running command.
package com.arthenica.mobileffmpeg

class Statistics(val time: Int)
