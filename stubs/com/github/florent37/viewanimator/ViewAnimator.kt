// Stand-in for florent37 ViewAnimator 1.1.0: builds Android ObjectAnimators for the properties called.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.view.View

class ViewAnimator {
    internal val animators = ArrayList<Animator>()
    private var duration = 3000L
    private var startListener: AnimationListener.Start? = null
    private var stopListener: AnimationListener.Stop? = null

    companion object {
        @JvmStatic
        fun animate(vararg view: View): AnimationBuilder = AnimationBuilder(ViewAnimator(), view)
    }

    fun duration(duration: Long): ViewAnimator = apply { this.duration = duration }

    fun onStart(startListener: AnimationListener.Start): ViewAnimator = apply { this.startListener = startListener }

    fun onStop(stopListener: AnimationListener.Stop): ViewAnimator = apply { this.stopListener = stopListener }

    /**
     * Plays all collected animators together, using only the duration and the two listeners; the
     * library can also apply a start delay, interpolator or repeat, and chain a following
     * animation.
     */
    fun start(): ViewAnimator {
        val set = AnimatorSet()
        set.playTogether(animators)
        set.duration = duration
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                startListener?.onStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                stopListener?.onStop()
            }
        })
        set.start()
        return this
    }
}
