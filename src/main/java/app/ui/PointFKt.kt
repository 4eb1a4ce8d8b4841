/*
 * Divides both coordinates in place by zoom and returns the same point.
 */
package app.ui

import android.graphics.PointF

fun PointF.divAssign(zoom: Float): PointF {
    this.x /= zoom
    this.y /= zoom
    return this
}
