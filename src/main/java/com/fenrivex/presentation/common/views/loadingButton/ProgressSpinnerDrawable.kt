/*
 * Draws a stroked arc, either as a fixed percentage or as an endless spinner that rotates while it
 * grows and shrinks. In spinner mode two infinite ValueAnimators play together: rotation (0–360
 * over 2000 ms) writes sweepAngle, and sweep (0–260 over 700 ms) writes arcLength, invalidates the
 * host view and flips growing on each repeat. draw turns those fields into angles through
 * getArcAngles. The host must set bounds, call drawOrStart from its onDraw and call
 * disposeAnimators when it is done.
 */
package com.fenrivex.presentation.common.views.loadingButton

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt

class ProgressSpinnerDrawable(private val hostView: View,
                              private val borderWidth: Float,
                              @ColorInt color: Int,
                              var progressType: ProgressType = ProgressType.INDETERMINATE) : Drawable(), Animatable {

    /**
     * Degrees subtracted from the rotation; grows by 100 per growth phase and stays below 360.
     */
    private var startAngleOffset = 0.0f
    /**
     * True while the arc lengthens; false while its tail advances and shortens it.
     */
    private var growing = false
    /**
     * Gates host invalidation from the sweep animator; it is cleared on each repeat and set again
     * by the next update with arcLength below 5.
     */
    private var needsInvalidate = true
    /**
     * Percentage 0–100 used only in DETERMINATE mode.
     */
    private var progressValue = 0.0f
    private var sweepAngle = 0f
    private var arcLength = 0.0f

    /**
     * Insets the bounds by half the stroke so the stroke stays inside them; bounds 0..72 with
     * width 4 give 2..70. A new RectF is built on each read.
     */
    private val arcBounds get() = run {
        RectF().apply {
            left = bounds.left + borderWidth / 2f
            right = bounds.right - borderWidth / 2f
            top = bounds.top + borderWidth / 2f
            bottom = bounds.bottom - borderWidth / 2f
        }
    }

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = borderWidth
        // this. selects Paint.color; the bare name refers to the constructor parameter.
        this.color = color
    }

    private val animators = AnimatorSet().apply {
        playTogether(
                createRotationAnimator(LinearInterpolator()),
                createSweepAnimator(AccelerateDecelerateInterpolator())
        )
    }

    /**
     * Rotation only stores sweepAngle; redraws are triggered by the sweep animator's listener.
     */
    private fun createRotationAnimator(interpolator: TimeInterpolator) =
            ValueAnimator.ofFloat(0f, 360f).apply {
                this.interpolator = interpolator
                duration = 2000L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener { sweepAngle = it.animatedValue as Float }
            }

    private fun disposeAnimator(animator: Animator) {
        animator.end()
        animator.removeAllListeners()
        animator.cancel()
    }

    // Start angle and sweep of the arc to draw
    private fun getArcAngles(): Pair<Float, Float> = when (progressType) {
        // Starts at -90°, the top, and sweeps 3.6° per percent, so 25 gives 90°.
        ProgressType.DETERMINATE -> Pair(-90f, progressValue * 3.6f)
        // While growing, the tail stays put and the sweep runs 50→310; while shrinking, the tail
        // moves forward by arcLength and the sweep runs 310→50, so the head stays 310° past the
        // tail-start in both phases.
        ProgressType.INDETERMINATE -> when (growing) {
            true -> Pair(sweepAngle - startAngleOffset, arcLength + 50f)
            false -> Pair(sweepAngle - startAngleOffset + arcLength, 360f - arcLength - 50f)
        }
    }

    /**
     * Gives this function a JVM name distinct from the getter of the arcBounds property.
     */
    @JvmName("arcBoundsRect")
    private fun getArcBounds() = arcBounds

    private fun createSweepAnimator(interpolator: TimeInterpolator) =
            ValueAnimator.ofFloat(0f, 260f).apply {
                this.interpolator = interpolator
                duration = 700L
                repeatCount = ValueAnimator.INFINITE
                addUpdateListener {
                    arcLength = it.animatedValue as Float
                    // Early in each cycle arcLength is below 5, which turns invalidation back on
                    // after onAnimationRepeat cleared it.
                    if (arcLength < 5f) {
                        needsInvalidate = true
                    }
                    if (needsInvalidate) {
                        hostView.invalidate()
                    }
                }

                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationRepeat(animation: Animator) {
                        toggleDirection()
                        needsInvalidate = false
                    }
                })
            }

    // Alternates between growing and shrinking the arc, shifting the start on each growth
    private fun toggleDirection() {
        growing = !growing
        if (growing) {
            // Adding 100 keeps the arc continuous: shrinking ends with its tail 260° past rotation
            // minus offset, and 260 + 100 is a full turn.
            startAngleOffset += 100f
            startAngleOffset %= 360f
        }
    }

    override fun draw(canvas: Canvas) {
        val angles = getArcAngles()
        canvas.drawArc(getArcBounds(), angles.first, angles.second, false, paint)
    }

    override fun getOpacity() = PixelFormat.TRANSPARENT

    /**
     * Ends the whole animator set and removes its listeners; the host calls this on ON_DESTROY.
     */
    fun disposeAnimators() {
        disposeAnimator(animators)
    }

    override fun isRunning() = animators.isRunning

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun start() {
        if (isRunning) {
            return
        }
        animators.start()
    }

    override fun stop() {
        if (!isRunning) {
            return
        }
        animators.end()
    }

    fun drawOrStart(canvas: Canvas) {
        // Indeterminate mode draws only once the animators run; the first call starts them, and
        // their updates invalidate the host for later frames.
        if (isRunning || progressType == ProgressType.DETERMINATE) {
            draw(canvas)
        } else {
            start()
        }
    }

    fun setDeterminateProgress(progress: Float) {
        // Leaving indeterminate mode ends the animators.
        if (progressType == ProgressType.INDETERMINATE) {
            stop()
            progressType = ProgressType.DETERMINATE
        }

        if (progressValue == progress) {
            return
        }

        // Clamps the value, so 120 becomes 100 and -5 becomes 0, then asks the host to redraw.
        progressValue = when {
            progress > 100f -> 100f
            progress < 0f -> 0f
            else -> progress
        }

        hostView.invalidate()
    }

    /**
     * Centres a square on the shorter side, then insets it by paddingProgress (truncated to int)
     * and bgPadding; width 120, height 80 and padding 4 give (24, 4, 96, 76).
     */
    fun computeBounds(width: Int, height: Int, paddingProgress: Float, bgPadding: Rect): Rect {
        val isLandscapeOrientation = width > height
        val l = if (isLandscapeOrientation) (width - height) / 2 else 0
        val t = if (isLandscapeOrientation) 0 else (height - width) / 2
        return Rect(l + paddingProgress.toInt() + bgPadding.left,
                t + paddingProgress.toInt() + bgPadding.top,
                width - l - paddingProgress.toInt() - bgPadding.right,
                height - t - paddingProgress.toInt() - bgPadding.bottom)
    }
}
