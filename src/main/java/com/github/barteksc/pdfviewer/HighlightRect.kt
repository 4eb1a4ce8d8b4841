/*
 * Highlight rectangle paired with whether it is the selected one.
 */
package com.github.barteksc.pdfviewer

import android.graphics.RectF

data class HighlightRect(
    val rect: RectF,
    val isSelected: Boolean
)
