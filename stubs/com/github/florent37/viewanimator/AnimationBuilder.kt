// Stand-in for florent37 ViewAnimator 1.1.0 AnimationBuilder: one ObjectAnimator per view and property.
package com.github.florent37.viewanimator

import android.animation.ObjectAnimator
import android.view.View

class AnimationBuilder(private val viewAnimator: ViewAnimator, private val views: Array<out View>) {

    private fun property(name: String, values: FloatArray): AnimationBuilder {
        for (view in views) viewAnimator.animators.add(ObjectAnimator.ofFloat(view, name, *values))
        return this
    }

    fun translationY(vararg y: Float) = property("translationY", y)

    fun translationX(vararg x: Float) = property("translationX", x)

    fun alpha(vararg alpha: Float) = property("alpha", alpha)

    fun scale(vararg scale: Float) = property("scaleX", scale).property("scaleY", scale)

    fun fadeIn() = alpha(0f, 1f)

    fun duration(duration: Long): AnimationBuilder = apply { viewAnimator.duration(duration) }

    fun onStart(startListener: AnimationListener.Start): AnimationBuilder = apply { viewAnimator.onStart(startListener) }

    fun onStop(stopListener: AnimationListener.Stop): AnimationBuilder = apply { viewAnimator.onStop(stopListener) }

    fun start(): ViewAnimator = viewAnimator.start()
}
