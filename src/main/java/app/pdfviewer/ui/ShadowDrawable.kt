package app.pdfviewer.ui

import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable

/**
 * Drawable that represents shadow (fading gradient on borders).
 *
 * @property startX start x coordinate of a view where shadow will be drawn.
 * @property startY start y coordinate of a view where shadow will be drawn.
 * @property width width of a view where shadow will be drawn.
 * @property height height of a view where shadow will be drawn.
 * @property shadowLength length of the shadow in pixels.
 */
class ShadowDrawable(
    private val startX: Int,
    private val startY: Int,
    private val width: Int,
    private val height: Int,
    private val shadowLength: Int,
    startColor: Int,
    endColor: Int
) : GradientDrawable() {
    /**
     * Each side's orientation starts at the view edge, so startColor touches the view and endColor
     * sits at the outer edge of the shadow.
     */
    init {
        colors = intArrayOf(startColor, endColor)
    }

    /**
     * Draws bottom shadow.
     *
     * @param c Canvas on which shadow gets drawn.
     */
    private fun drawBottomShadow(c: Canvas) {
        // Example: startX=10, startY=20, width=100, height=50, shadowLength=8 gives the band
        // (10,70)-(110,78).
        setBounds(startX, startY + height, startX + width, startY + height + shadowLength)
        orientation = Orientation.TOP_BOTTOM
        draw(c)
    }

    /**
     * Draws left shadow.
     *
     * @param c Canvas on which shadow gets drawn.
     */
    private fun drawLeftShadow(c: Canvas) {
        setBounds(startX - shadowLength, startY, startX, startY + height)
        orientation = Orientation.RIGHT_LEFT
        draw(c)
    }

    /**
     * Draws right shadow.
     *
     * @param c Canvas on which shadow gets drawn.
     */
    private fun drawRightShadow(c: Canvas) {
        setBounds(startX + width, startY, startX + width + shadowLength, startY + height)
        orientation = Orientation.LEFT_RIGHT
        draw(c)
    }

    /**
     * Draws top shadow.
     *
     * @param c Canvas on which shadow gets drawn.
     */
    private fun drawTopShadow(c: Canvas) {
        setBounds(startX, startY - shadowLength, startX + width, startY)
        orientation = Orientation.BOTTOM_TOP
        draw(c)
    }

    /**
     * Draws shadows on borders of a view.
     *
     * @param c Canvas on which shadow gets drawn.
     */
    fun drawShadows(c: Canvas) {
        // One drawable is reused for all four sides, and each call resets its bounds and
        // orientation before drawing. The bands span only the view's width or height, so the
        // corners stay undrawn.
        drawBottomShadow(c)
        drawRightShadow(c)
        drawTopShadow(c)
        drawLeftShadow(c)
    }
}
