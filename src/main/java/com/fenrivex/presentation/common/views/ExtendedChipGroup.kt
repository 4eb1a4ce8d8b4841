/*
 * Measures child chips left to right and starts a new row when the next chip would pass the right
 * edge. The row limit is the width from the spec, or the maxWidth attribute when the spec is
 * UNSPECIFIED. The reported width is the furthest child end plus right padding, and the reported
 * height is the bottom of the last chip placed plus bottom padding. Both are then fitted to the
 * spec by resolveSize.
 */
package com.fenrivex.presentation.common.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.chip.ChipGroup
import com.fenrivex.R
import kotlin.math.min

/**
 * Chip group whose width is limited by a maximum width when the width spec gives no bound.
 */
class ExtendedChipGroup : ChipGroup {

    /**
     * Controls maximum width used by chip group. When not defined - defaults to [Float.MAX_VALUE]
     */
    private var maxWidth = Float.MAX_VALUE.toInt()

    /**
     * Uses the chipGroupViewStyle theme attribute as the default style.
     */
    constructor(context: Context, attrs: AttributeSet) : this(
        context,
        attrs,
        R.attr.chipGroupViewStyle
    )

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ExtendedChipGroup, defStyle, 0)
        // Index 0 is the first attribute of the ExtendedChipGroup styleable. When it is absent,
        // Float.MAX_VALUE.toInt() saturates to Int.MAX_VALUE, so rows never wrap under an
        // UNSPECIFIED spec.
        maxWidth = attributes.getDimension(0, Float.MAX_VALUE).toInt()
        attributes.recycle()
    }

    /**
     * EXACTLY keeps the given size. AT_MOST caps the content size, so a limit of 300 with content
     * of 250 gives 250. Any other mode uses the content size.
     */
    private fun resolveSize(size: Int, mode: Int, childrenEdge: Int): Int {
        return when (mode) {
            MeasureSpec.EXACTLY -> size
            MeasureSpec.AT_MOST -> min(childrenEdge, size)
            else -> childrenEdge
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)

        var width = 0
        var height = paddingTop

        // Set maximum available size
        val maxSize = when (widthMode) {
            MeasureSpec.EXACTLY, MeasureSpec.AT_MOST -> widthSize
            else -> maxWidth
        }

        var childLeft = paddingLeft
        var childTop = paddingTop
        // This is the right boundary for chips in a row. With maxSize 400 and paddingRight 16, a
        // chip ending past 384 wraps.
        val childRight = maxSize - paddingRight

        val lastIndex = childCount - 1
        for (i in 0..lastIndex) {
            val child = getChildAt(i)
            if (child.visibility == GONE) {
                continue
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            var lp_leftMargin = 0
            var lp_rightMargin = 0
            val lp = child.layoutParams
            if (lp is MarginLayoutParams) {
                lp_leftMargin = lp.leftMargin
                lp_rightMargin = lp.rightMargin
            }

            val myChildLeft = childLeft + lp_leftMargin
            // With childLeft 300, a left margin of 4 and a width of 100, the chip would end at
            // 404, which is past 384, so it moves to a new row. In single-line mode chips never
            // wrap and may extend beyond childRight.
            if (myChildLeft + child.measuredWidth > childRight && !isSingleLine) {
                childLeft = paddingLeft
                // height holds the bottom of the previous chip, so the new row starts lineSpacing
                // below it.
                childTop = height + lineSpacing
            }

            val childEnd = childLeft + lp_leftMargin + child.measuredWidth
            height = childTop + child.measuredHeight

            if (childEnd > width) {
                width = childEnd
            }

            childLeft += lp_leftMargin + lp_rightMargin + child.measuredWidth + itemSpacing

            // The right margin is added only for the child at the last index. If that child is
            // GONE, the continue skips this step.
            if (i == lastIndex)
                width += lp_rightMargin
        }

        height += paddingBottom
        // width already includes paddingLeft, so adding paddingRight gives the full content width.
        val resolveWidth = resolveSize(widthSize, widthMode, width + paddingRight)
        val resolveHeight = resolveSize(heightSize, heightMode, height)
        setMeasuredDimension(resolveWidth, resolveHeight)
    }
}
