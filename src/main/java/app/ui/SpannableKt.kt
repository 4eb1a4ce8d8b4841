/*
 * Replaces every span on a Spannable with one background colour highlight.
 */
package app.ui

import android.text.Spannable
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import kotlin.ranges.IntRange

fun Spannable.highlightRange(range: IntRange, color: Int) {
    // Any::class.java matches all span types, so earlier highlights, styles and links are removed
    // too.
    val spans = this.getSpans(0, this.length, Any::class.java)
    for (span in spans) {
        this.removeSpan(span)
    }
    val spanColor = BackgroundColorSpan(color)
    // setSpan takes range.last as the exclusive end, so the range 2..5 colours characters 2 to 4.
    this.setSpan(spanColor, range.first, range.last, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
}
