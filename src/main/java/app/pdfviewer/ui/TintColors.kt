/*
 * Provides the default tint list for menu actions, giving checked or enabled views one color and
 * all others another.
 */
package app.pdfviewer.ui

import com.github.barteksc.pdfviewer.R
import android.content.Context
import android.content.res.ColorStateList
import app.ui.getColorCompat

/**
 * First matching spec wins: a checked but disabled view gets enabledColor, an enabled view gets
 * enabledColor, and anything else gets disabledColor.
 */
fun Context.tintColorStateList(
    enabledColor: Int = getColorCompat(R.color.pdf_action_enabled),
    disabledColor: Int = getColorCompat(R.color.pdf_action_disabled)
) = ColorStateList(
    arrayOf(
        intArrayOf(android.R.attr.state_checked),
        intArrayOf(android.R.attr.state_enabled),
        intArrayOf()
    ),
    intArrayOf(
        enabledColor,
        enabledColor,
        disabledColor
    )
)
