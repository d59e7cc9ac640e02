// Stand-in for florent37 ViewAnimator 1.1.0 AnimationListener: start/stop callbacks.
package com.github.florent37.viewanimator

interface AnimationListener {
    fun interface Start {
        fun onStart()
    }

    fun interface Stop {
        fun onStop()
    }
}
