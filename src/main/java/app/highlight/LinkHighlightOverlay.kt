/*
 * Blinks a tinted rectangle over each link on one PDF page. Builder makes one drawable per link at
 * the current zoom and a ValueAnimator whose updates rescale the drawables, set their alpha and
 * invalidate PDFView; start and cancel drive that animator while draw2 paints the rectangles.
 */
package app.highlight

import com.github.barteksc.pdfviewer.R
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile

class LinkHighlightOverlay private constructor(
        private val links: List<DrawableLink>,
        private val animator: ValueAnimator) {

    fun draw2(canvas: Canvas) = links.forEach { it.drawable.draw(canvas) }

    fun isAnimating() = animator.isRunning || animator.isRunning

    fun start() = animator.start()

    fun cancel() = animator.cancel()

    class Builder(
            private val pageIndex: Int,
            private val pdfFile: PdfFile,
            private val pdfView: PDFView) {

        // Fill color comes from the link_highlight resource, and the 1000 ms duration spans the
        // whole two-blink sequence.
        private var color = ContextCompat.getColor(pdfView.context, R.color.link_highlight)
        private var duration = 1000L

        fun setOptions(options: HighlightOptions?): Builder {
            return this
        }

        // Scales the link bounds by the current zoom and rounds outward, so 10.2..20.7 becomes the
        // integer range 10..21, which covers the whole link.
        private fun createDrawable(linkBounds: RectF): GradientDrawable {
            val drawable = GradientDrawable()
            val bounds = pdfFile.scaleRect(
                    pdfView.zoom,
                    linkBounds)
            val rect = Rect()
            bounds.roundOut(rect)
            drawable.bounds = rect
            drawable.shape = GradientDrawable.RECTANGLE
            drawable.setColor(color)
            return drawable
        }

        // Alpha walks 0→204→0→204→0 over the duration, so each of the four ramps takes about 250
        // ms; 204 of 255 is 80% opacity at the peak.
        private fun createAnimator(drawableLinks: List<DrawableLink>): ValueAnimator {
            // Fades the highlights in and out twice
            return ValueAnimator.ofInt(0, 204, 0, 204, 0).apply {
                duration = this@Builder.duration
                addUpdateListener { updateLinks(it, drawableLinks) }
            }
        }

        private fun updateLinks(animator: ValueAnimator, drawableLinks: List<DrawableLink>) {
            for (drawableLink in drawableLinks) {
                // Bounds are recomputed on every frame so the rectangles follow zoom changes made
                // while the animation runs.
                val bounds = pdfFile.scaleRect(pdfView.zoom, drawableLink.link.bounds)
                val rect = Rect()
                bounds.roundOut(rect)
                drawableLink.drawable.bounds = rect
                val value = animator.animatedValue as Int
                drawableLink.drawable.alpha = value
            }
            pdfView.invalidate()
        }

        fun build(): LinkHighlightOverlay {
            // A page without links yields an empty list; the animator still runs and only
            // invalidates the view.
            val drawableLinks = pdfFile.getPageLinks(pageIndex)
                    .map { DrawableLink(it, createDrawable(it.bounds)) }

            val animator = createAnimator(drawableLinks)
            return LinkHighlightOverlay(drawableLinks, animator)
        }
    }

    companion object
}
