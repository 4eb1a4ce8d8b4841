package app.pdfviewer.ui

import android.content.Context
import android.content.res.ColorStateList
import app.ui.getColorCompat
import com.github.barteksc.pdfviewer.D_2

/**
 * The first matching row wins. Checked or enabled gives enabledColor, and anything else gives
 * disabledColor, so a disabled but checked view still gets enabledColor.
 */
fun Context.tintColorStateList(
    enabledColor: Int = getColorCompat(D_2.n),
    disabledColor: Int = getColorCompat(D_2.p)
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
