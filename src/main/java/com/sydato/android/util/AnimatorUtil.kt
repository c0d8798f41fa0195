package com.sydato.android.util

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator

object AnimatorUtil {
    /**
     * Animates from one colour to the other; a looping one goes back and forth.
     */
    @JvmStatic
    fun createColorAnimator(duration: Long, delay: Long, loop: Boolean, from: Int, to: Int): ValueAnimator =
            ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
                this.duration = duration
                startDelay = delay
                if (loop) {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                }
            }
}
