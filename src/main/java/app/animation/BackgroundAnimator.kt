/*
 * Ties one endless ValueAnimator to the top view's alpha; start, pause and stop only steer that
 * animator and the two background views.
 */
package app.animation

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Animates a loading overlay's background: the top view fades in and out over the bottom one
 * until stopped. Built with [Builder]; nothing runs until [start] unless auto start is set.
 */
class BackgroundAnimator private constructor(
    private val overlay: View,
    private val bottomView: View,
    private val topView: View,
    duration: Long,
) {
    /**
     * Runs from 0 to 1 and back forever, linearly. With a duration of 1500 ms the top view is
     * fully opaque at 1500 ms and transparent again at 3000 ms.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        this.duration = duration
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        interpolator = LinearInterpolator()
        addUpdateListener { topView.alpha = it.animatedValue as Float }
    }

    fun start() {
        bottomView.visibility = View.VISIBLE
        topView.visibility = View.VISIBLE
        // Resumes a paused animation and starts only one that has not started, so a repeated start
        // call does not restart the fade.
        if (animator.isPaused) animator.resume() else if (!animator.isStarted) animator.start()
    }

    fun pause() {
        animator.pause()
    }

    fun stop() {
        animator.cancel()
        // cancel leaves the last animated alpha on the view, so the alpha is reset here to hide
        // the top view.
        topView.alpha = 0f
    }

    class Builder(
        private val context: Context,
        private val overlay: View,
        private val bottomView: View,
        private val topView: View,
    ) {
        private var autoStart = true
        private var duration = context.resources.getInteger(android.R.integer.config_longAnimTime).toLong() * 3

        fun setAutoStart(autoStart: Boolean) = apply { this.autoStart = autoStart }

        fun build(): BackgroundAnimator =
            BackgroundAnimator(overlay, bottomView, topView, duration).also { if (autoStart) it.start() }
    }
}
