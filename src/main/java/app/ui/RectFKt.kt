/*
 * scale returns a new RectF with every edge multiplied by the factor. expand instead mutates the
 * receiver, moving each edge outward by its amount, and returns the same rectangle.
 */
@file:JvmName("RectFKt")

package app.ui

import android.graphics.RectF

fun RectF.scale(scale: Float = 1.0F): RectF {
    val left = left * scale
    val top = top * scale
    val right = right * scale
    val bottom = bottom * scale
    return RectF(left, top, right, bottom)
}

fun RectF.expand(left: Float = 0F, top: Float = 0F, right: Float = 0F, bottom: Float = 0F): RectF {
    this.left -= left
    this.top  -= top
    this.right  += right
    this.bottom += bottom
    return this
}
