/*
 * Shrinks a text view to fit its content when it is measured with AT_MOST specs. After the normal
 * measure, the width becomes the widest laid-out line plus the horizontal compound padding. The
 * height becomes the line count times lineHeight plus the vertical compound padding.
 */
package com.fenrivex.presentation.common.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

class ExtendedTextView(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatTextView(context, attrs) {

    private fun calculateLinesHeight(lines: Int): Int {
        return lines * lineHeight
    }

    private fun calculateWidthForLines(lines: Int): Int {
        // width of the widest line (`Layout#getLineMax(int)`), rounded up, plus the horizontal compound paddings
        val maxLineWidth = (0 until lines).fold(0F) { currentMax, line ->
            val lineWidth = layout.getLineMax(line)
            if (lineWidth > currentMax) lineWidth else currentMax
        }

        // For example, lines of 120.4 and 98.0 px with 8 px padding on each side give 121 + 16 =
        // 137.
        return (ceil(maxLineWidth.toDouble()).toInt() +
                compoundPaddingLeft +
                compoundPaddingRight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Reads the layout built by super.onMeasure, so this must come after that call.
        val lines = layout.lineCount
        val width = measuredWidth
        val height = measuredHeight
        val calculatedWidth = when (MeasureSpec.getMode(widthMeasureSpec)) {
            MeasureSpec.AT_MOST -> calculateWidthForLines(lines)
            else -> width
        }
        // EXACTLY and UNSPECIFIED keep the height that super.onMeasure chose.
        val calculatedHeight = when (MeasureSpec.getMode(heightMeasureSpec)) {
            MeasureSpec.AT_MOST -> calculateLinesHeight(lines) + compoundPaddingTop + compoundPaddingBottom
            else -> height
        }
        setMeasuredDimension(calculatedWidth, calculatedHeight)
    }
}
